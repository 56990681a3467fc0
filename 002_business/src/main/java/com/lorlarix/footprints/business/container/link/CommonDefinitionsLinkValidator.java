package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Validates that both link definitions exist and are item definitions.
 *
 */
@Component
public class CommonDefinitionsLinkValidator implements LinkValidator {

    /** Definitions DAO. */
    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Override
    public void validate(DynamicItemLink link) {
        // The target is checked before the source, so when both are invalid the target error is
        // reported.
        getAndValidateItemDefinition(link.getToItemDefinitionId(), "target");
        getAndValidateItemDefinition(link.getFromItemDefinitionId(), "source");
    }

    /**
     * Validate item definition. The item definition should exist and be of type {@link DefinitionType#ITEM}.
     *
     * @param itemDefinitionId
     *            the item definition
     * @param directionName
     *            the direction name (target or source)
     */
    private void getAndValidateItemDefinition(Long itemDefinitionId, String directionName) {
        // Only the active version is looked up, so a definition with no active version counts as
        // not found.
        DefinitionVersion definitionVersion = _definitionVersionDao.findActiveVersionByDefinitionId(itemDefinitionId);
        Validate.notNull(definitionVersion, "Link " + directionName + " definition is not found by id " + itemDefinitionId);
        DefinitionType definitionType = definitionVersion.getDefinition().getDefinitionType();
        // Validate.isTrue throws IllegalArgumentException. The ids are concatenated into the
        // messages as they are, so a null id reads as "null".
        Validate.isTrue(DefinitionType.ITEM == definitionType, "Link " + directionName + " object definition is not of type " + DefinitionType.ITEM + " but " + definitionType);
    }

    @Override
    public int getOrder() {
        // This is the lowest order among the validators here.
        return 0;
    }

    @Override
    public boolean isForDefinitionsOnly() {
        // The checks read only definitions, never dynamic item data.
        return true;
    }
}
