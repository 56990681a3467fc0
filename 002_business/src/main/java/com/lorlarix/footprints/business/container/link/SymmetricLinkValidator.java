/*
 * For link types marked symmetric, rejects a link when the same link type already joins the two
 * items in the reverse direction. It builds an example link with source and target swapped and
 * counts the stored links that match it through DynamicItemLinkDao.
 */
package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Symmetric link validator.
 *
 */
@Component
public class SymmetricLinkValidator extends BasicLinkValidator {

    /** Order. */
    private static final int ORDER = 888;

    /** DAO for links. */
    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;

    @Override
    public void validate(DynamicItemLink link) {

        LinkTypeDefinitionVersion linkType = getLinkType(link.getLinkTypeId());
        if (linkType.getSymmetricLink()) {
            DynamicItemLink qbe = prepareQueryExampleLink(link);
            long count = _dynamicItemLinkDao.countResultsQueriedByExample(qbe);
            // Any match, a count of 1 or more, throws DUPLICATED_SYMMETRIC_LINK.
            isTrue(count == 0, ValidationErrorCode.DUPLICATED_SYMMETRIC_LINK);
        }
    }

    /**
     * Example: a link from item 7 (definition 3) to item 9 (definition 4) yields an example from
     * item 9 (definition 4) to item 7 (definition 3) with the same link type.
     */
    private DynamicItemLink prepareQueryExampleLink(DynamicItemLink link) {

        DynamicItemLink copy = new DynamicItemLink();
        copy.setFromDynamicItemId(link.getToDynamicItemId());
        copy.setFromItemDefinitionId(link.getToItemDefinitionId());
        copy.setToDynamicItemId(link.getFromDynamicItemId());
        copy.setToItemDefinitionId(link.getFromItemDefinitionId());
        copy.setLinkTypeId(link.getLinkTypeId());
        return copy;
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
