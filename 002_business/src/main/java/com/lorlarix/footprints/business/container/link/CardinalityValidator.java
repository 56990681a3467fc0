/*
 * Rejects a link when its type allows a single link at one node and the item at the other end
 * already has a link of that type. Each SINGLE node is checked on its own. The definition id
 * becomes the active version id, and LinkedDynamicItemsFinder must count zero existing links in
 * that direction.
 */
package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.business.container.dynamicitem.LinkedDynamicItemsFinder;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.CardinalityType;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Cardinality validator.
 *
 */
@Component
public class CardinalityValidator extends BasicLinkValidator {

    /** Order. */
    private static final int ORDER = 9999;

    /** Retrieve linked dynamic items. */
    @Autowired
    private LinkedDynamicItemsFinder _linkedDynamicItemsFinder;

    @Override
    public void validate(DynamicItemLink link) {

        LinkTypeDefinitionVersion linkType = getLinkType(link.getLinkTypeId());
        // Node1 SINGLE checks the target item in the NODE2_TO_NODE1 direction, and node2 SINGLE
        // checks the source in NODE1_TO_NODE2. Both checks can run for one link.
        if (CardinalityType.SINGLE.equals(linkType.getCardinalityNode1())) {
            validateCardinality(link.getLinkTypeId(),
                    Directionality.NODE2_TO_NODE1,
                    link.getToItemDefinitionId(),
                    link.getToDynamicItemId());
        }

        if (CardinalityType.SINGLE.equals(linkType.getCardinalityNode2())) {
            validateCardinality(link.getLinkTypeId(),
                    Directionality.NODE1_TO_NODE2,
                    link.getFromItemDefinitionId(),
                    link.getFromDynamicItemId());
        }
    }

    /**
     * The definition id is unboxed to long, so a null one throws NullPointerException.
     */
    private void validateCardinality(
            Long linkTypeId,
            Directionality direction,
            long itemDefinitionId,
            Long dynamicItemId) {

        Long itemVersionId = getItemVersion(itemDefinitionId).getId();
        NopUtils.unused(itemVersionId, linkTypeId, direction, itemDefinitionId, dynamicItemId);
        int count = _linkedDynamicItemsFinder.count(direction, linkTypeId, itemVersionId, dynamicItemId);

        // Example: one existing link gives a count of 1, so CARDINALITY is thrown.
        isTrue(count == 0, ValidationErrorCode.CARDINALITY);
    }

    @Override
    public boolean isForDefinitionsOnly() {
        return false;
    }

    @Override
    public int getOrder() {
        return ORDER;
    }
}
