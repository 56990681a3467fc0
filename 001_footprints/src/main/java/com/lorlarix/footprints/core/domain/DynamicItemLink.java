/*
 * Represents a directed link from one aggregate dynamic item to another. It holds both item ids,
 * both item definition ids and an optional link type id, plus the names of the named queries that
 * load, count and delete links. A link can be built from raw ids or from the two items; in the
 * second case the ids are copied from the items and the items are kept for later reads. Equality
 * and hashing use only the two item ids, the two definition ids and the link type id. A rule
 * definition id can be attached and then read back once, since reading it clears it.
 */
package com.lorlarix.footprints.core.domain;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class DynamicItemLink implements DomainObject {

    /**
     * Seeds for HashCodeBuilder, which requires both numbers to be odd; changing either to an even
     * number makes hashCode throw IllegalArgumentException.
     */
    private static final int HASH_CODE_NUMBER_ONE = 979;
    private static final int HASH_CODE_NUMBER_TWO = 11345;

    // Named query names used by the DAO
    public static final String COUNT_SOURCES_BY_TARGET = "DynamicItemLink.countSourcesByTarget";
    public static final String COUNT_TARGETS_BY_SOURCE = "DynamicItemLink.countTargetsBySource";
    public static final String FIND_ALL_LINKS_RELATED = "DynamicItemLink.findAllLinksRelated";
    public static final String FIND_ALL_LINKS_RELATED_TO_SOURCE = "DynamicItemLink.findAllLinksRelatedToSource";
    public static final String FIND_ALL_LINKS_BY_RELAION_TYPE = "DynamicItemLink.findAllByRelationType";
    public static final String FIND_ALL_CONNECTED = "DynamicItemLink.findAllConnected";
    public static final String COUNT_ALL_CONNECTED = "DynamicItemLink.countAllConnected";
    public static final String DELETE_ALL_CONNECTED = "DynamicItemLink.deleteAllConnected";
    public static final String FIND_BY_CONTENT = "DynamicItemLink.findByContent";
    public static final String FIND_ALL_LINKS_RELATED_TO_SOURCE_WITH_LINK_TYPE = "DynamicItemLink.findAllLinksRelatedToSourceWithLinkType";
    public static final String COUNT_ALL_LINKS_RELATED_TO_SOURCE_WITH_LINK_TYPE = "DynamicItemLink.countAllLinksRelatedToSourceWithLinkType";
    public static final String FIND_ALL_LINKS_RELATED_TO_TARGET_WITH_LINK_TYPE = "DynamicItemLink.findAllLinksRelatedToTargetWithLinkType";
    public static final String COUNT_ALL_LINKS_RELATED_TO_TARGET_WITH_LINK_TYPE = "DynamicItemLink.countAllLinksRelatedToTargetWithLinkType";

    private static final long serialVersionUID = 4158427283352920627L;

    private Long _id;
    private Long _fromDynamicItemId;
    private Long _toDynamicItemId;
    /**
     * Primitive, unlike the item ids, so a link made with the no-argument constructor reports
     * definition id 0 rather than null until a setter runs.
     */
    private long _fromItemDefinitionId;
    private long _toItemDefinitionId;
    private Long _linkTypeId;
    private AggregateDynamicItem _fromDynamicItem;
    private AggregateDynamicItem _toDynamicItem;
    /**
     * Plain flags that default to false; equals and hashCode ignore them, so toggling a flag never
     * moves a link within a hash set.
     */
    private boolean _linkedItemJustCreated;
    private boolean _isProcessed;

    // transient: not serialized with the link
    private transient Long _ruleDefinitionId;

    public DynamicItemLink() {}

    /**
     * Builds a link from raw ids only; the item references and the link type stay null, so the id
     * getters just return the ids given here.
     */
    public DynamicItemLink(Long fromDynamicItemId, Long toDynamicItemId, long fromItemDefinitionId,
            long toItemDefinitionId) {
        this._fromDynamicItemId = fromDynamicItemId;
        this._toDynamicItemId = toDynamicItemId;
        this._toItemDefinitionId = toItemDefinitionId;
        this._fromItemDefinitionId = fromItemDefinitionId;
    }

    public DynamicItemLink(Long fromDynamicItemId, Long toDynamicItemId, long fromItemDefinitionId,
            long toItemDefinitionId, Long linkTypeId) {
        this._fromDynamicItemId = fromDynamicItemId;
        this._toDynamicItemId = toDynamicItemId;
        this._toItemDefinitionId = toItemDefinitionId;
        this._fromItemDefinitionId = fromItemDefinitionId;
        this._linkTypeId = linkTypeId;
    }

    /**
     * Copies ids and definition ids from the items at construction time. If an item has no id yet,
     * the stored id is null and the getter fills it on first read once the item has one. A null
     * item makes Validate.notNull throw NullPointerException with the given message.
     */
    public DynamicItemLink(AggregateDynamicItem fromDynamicItem, AggregateDynamicItem toDynamicItem,
            Long linkTypeId) {
        Validate.notNull(fromDynamicItem, "from dynamic item cannot be null");
        Validate.notNull(toDynamicItem, "to dynamic item cannot be null");
        this._fromDynamicItemId = fromDynamicItem.getId();
        this._toDynamicItemId = toDynamicItem.getId();
        this._toItemDefinitionId = toDynamicItem.getDefinitionId();
        this._fromItemDefinitionId = fromDynamicItem.getDefinitionId();
        this._linkTypeId = linkTypeId;
        this._fromDynamicItem = fromDynamicItem;
        this._toDynamicItem = toDynamicItem;
    }

    /**
     * One-shot read: returns the attached rule definition id and clears it, so a second call
     * returns null until seRuleDefinitionId runs again; the field is transient, so it is also null
     * after deserialization.
     */
    public Long getAndClearRuleDefinitionId() {
        Long ruleDefinitionId = this._ruleDefinitionId;
        this._ruleDefinitionId = null;
        return ruleDefinitionId;
    }

    public void seRuleDefinitionId(Long ruleDefinitionId) {
        this._ruleDefinitionId = ruleDefinitionId;
    }

    @Override
    public Long getId() {
        return this._id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public AggregateDynamicItem getFromDynamicItem() {
        return this._fromDynamicItem;
    }

    public AggregateDynamicItem getToDynamicItem() {
        return this._toDynamicItem;
    }

    /**
     * Caches the item's id into the field on the first successful read; if the item's id is still
     * null, the field stays null and the lookup repeats on the next call. equals and hashCode read
     * the field directly, so they see this id only after a getter has filled it.
     */
    public Long getFromDynamicItemId() {
        // fall back to the id of the linked item when only the item is set
        if (this._fromDynamicItemId == null && this._fromDynamicItem != null) {
            this._fromDynamicItemId = this._fromDynamicItem.getId();
        }
        return this._fromDynamicItemId;
    }

    public void setFromDynamicItemId(Long fromDynamicItemId) {
        this._fromDynamicItemId = fromDynamicItemId;
    }

    /**
     * Same lazy fill as getFromDynamicItemId, for the target side.
     */
    public Long getToDynamicItemId() {
        // fall back to the id of the linked item when only the item is set
        if (this._toDynamicItemId == null && this._toDynamicItem != null) {
            this._toDynamicItemId = this._toDynamicItem.getId();
        }
        return this._toDynamicItemId;
    }

    public void setToDynamicItemId(Long toDynamicItemId) {
        this._toDynamicItemId = toDynamicItemId;
    }

    public long getFromItemDefinitionId() {
        return this._fromItemDefinitionId;
    }

    public void setFromItemDefinitionId(long fromItemDefinitionId) {
        this._fromItemDefinitionId = fromItemDefinitionId;
    }

    public long getToItemDefinitionId() {
        return this._toItemDefinitionId;
    }

    public void setToItemDefinitionId(long toItemDefinitionId) {
        this._toItemDefinitionId = toItemDefinitionId;
    }

    public Long getLinkTypeId() {
        return this._linkTypeId;
    }

    public void setLinkTypeId(Long linkTypeDefinitionVersionId) {
        this._linkTypeId = linkTypeDefinitionVersionId;
    }

    public boolean getLinkedItemJustCreated() {
        return this._linkedItemJustCreated;
    }

    public void setLinkedItemJustCreated(boolean linkedItemJustCreated) {
        this._linkedItemJustCreated = linkedItemJustCreated;
    }

    public boolean getIsProcessed() {
        return this._isProcessed;
    }

    public void setIsProcessed(boolean isProcessed) {
        this._isProcessed = isProcessed;
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps equal links at equal hash codes;
     * the id, the items, the flags and the rule definition id are excluded.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(HASH_CODE_NUMBER_ONE, HASH_CODE_NUMBER_TWO).append(this._fromDynamicItemId)
                .append(this._toDynamicItemId).append(this._fromItemDefinitionId).append(this._toItemDefinitionId)
                .append(this._linkTypeId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // DynamicItemLink, even when its fields match.
        return (this == obj) || ((obj.getClass() == this.getClass()) && this.equals((DynamicItemLink) obj));
    }

    /**
     * Example: links (from 5, to 9, definitions 1 and 2, no type) with database ids 10 and 11 are
     * equal, because EqualsBuilder treats two null link types as equal and the id is not compared.
     */
    private boolean equals(DynamicItemLink model) {
        return (new EqualsBuilder().append(this._fromDynamicItemId, model._fromDynamicItemId)
                .append(this._toDynamicItemId, model._toDynamicItemId)
                .append(this._toItemDefinitionId, model._toItemDefinitionId)
                .append(this._fromItemDefinitionId, model._fromItemDefinitionId)
                .append(this._linkTypeId, model._linkTypeId)).isEquals();
    }

    /**
     * The transient rule definition id is not printed, because the reflection builder skips
     * transient fields by default.
     */
    @Override
    public String toString() {
        return new ReflectionToStringBuilder(this).append(this._fromDynamicItemId).append(this._toDynamicItemId)
                .append(this._fromItemDefinitionId).append(this._toItemDefinitionId).append(this._linkTypeId)
                .toString();
    }

}
