/*
 * Rejects a link whose source and target are the same item, that is, equal dynamic item ids under
 * equal definition ids.
 */
package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.core.domain.DynamicItemLink;

import org.springframework.stereotype.Component;

/**
 * Prevents linking an item to itself.
 *
 */
@Component
public class RecursiveLinkValidator extends BasicLinkValidator {

    /**
     * Validate recursive link.
     *
     * @param link
     *            the link data
     */
    @Override
    public void validate(DynamicItemLink link) {

        // With either item id null, as when the source is not yet persisted, equalsDynamic stays
        // false and the link passes.
        boolean equalsDynamic = false;
        if (link.getFromDynamicItemId() != null && link.getToDynamicItemId() != null) {
            equalsDynamic = link.getFromDynamicItemId().equals(link.getToDynamicItemId());
        }
        boolean equalsDefinition = link.getFromItemDefinitionId() == link.getToItemDefinitionId();

        // Example: a link from item 7 in definition 3 to item 7 in definition 4 passes, since the
        // definitions differ.
        boolean equal = equalsDynamic && equalsDefinition;
        isTrue(!equal, ValidationErrorCode.CAN_NOT_LINK_TO_ITSELF);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public boolean isForDefinitionsOnly() {
        return false;
    }
}
