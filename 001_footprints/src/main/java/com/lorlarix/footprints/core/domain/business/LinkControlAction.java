/*
 * Holds four nullable ids as one serializable key, with equals and hashCode built from all four,
 * so actions carrying the same ids match in sets and maps. The setters make the ids mutable, so an
 * instance must not be changed while it is stored in a hashed collection.
 */
package com.lorlarix.footprints.core.domain.business;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * An action on a link, identified by the link control, the linked item definition, the linked dynamic item and the link type.
 *
 */
public class LinkControlAction implements Serializable {

        private static final long serialVersionUID = -244561441844745667L;

        private Long _linkControlDefinitionId;

        private Long _linkedItemDefinitionId;

        private Long _linkedDynamicItemId;

        private Long _linkTypeId;

        /**
         * The arguments run control, dynamic item, item definition, link type, which differs from
         * the field order. Swapping the two middle ids still compiles because both are Long.
         */
        public LinkControlAction(Long linkControlDefinitionId, Long linkedDynamicItemId, Long linkedItemDefinitionId, Long linkTypeId) {
            this._linkControlDefinitionId = linkControlDefinitionId;
            this._linkedDynamicItemId = linkedDynamicItemId;
            this._linkedItemDefinitionId = linkedItemDefinitionId;
            this._linkTypeId = linkTypeId;
        }

        public Long getLinkControlDefinitionId() {
            return this._linkControlDefinitionId;
        }

        public void setLinkControlDefinitionId(Long linkControlDefinitionId) {
            this._linkControlDefinitionId = linkControlDefinitionId;
        }

        public Long getLinkedItemDefinitionId() {
            return _linkedItemDefinitionId;
        }

        public void setLinkedItemDefinitionId(Long linkedItemDefinitionId) {
            this._linkedItemDefinitionId = linkedItemDefinitionId;
        }

        public Long getLinkedDynamicItemId() {
            return this._linkedDynamicItemId;
        }

        public void setLinkedDynamicItemId(Long linkedDynamicItemId) {
            this._linkedDynamicItemId = linkedDynamicItemId;
        }

        public Long getLinkTypeId() {
            return _linkTypeId;
        }

        public void setLinkTypeId(Long linkTypeId) {
            this._linkTypeId = linkTypeId;
        }

        /**
         * The two seeds are odd constants, as HashCodeBuilder requires. Changing them alters every
         * hash but not equality.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(979, 99345).append(this._linkControlDefinitionId).append(this._linkedItemDefinitionId).append(this._linkedDynamicItemId).append(this._linkTypeId).toHashCode();
        }

        /**
         * Uses instanceof, so an instance of a subclass can compare equal to a LinkControlAction;
         * the field comparison is delegated to the private overload.
         */
        @Override
        public boolean equals(Object obj) {
            return obj == this || obj instanceof LinkControlAction && equals((LinkControlAction) obj);
        }

        /**
         * Through EqualsBuilder, a null id compares equal only to another null id.
         */
        private boolean equals(LinkControlAction model) {
            return new EqualsBuilder().append(this._linkControlDefinitionId, model._linkControlDefinitionId).append(this._linkedItemDefinitionId, model._linkedItemDefinitionId).append(
                    this._linkedDynamicItemId, model._linkedDynamicItemId).append(this._linkTypeId, model._linkTypeId).isEquals();
        }

        @Override
        public String toString() {
            return new ReflectionToStringBuilder(this).append(this._linkControlDefinitionId).append(this._linkedItemDefinitionId).append(this._linkedDynamicItemId).append(this._linkTypeId)
                    .toString();
        }
    }
