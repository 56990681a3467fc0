/*
 * Runs an operation on dynamic items together with their dependencies. Subclasses implement the
 * three-argument perform for a single item. The other perform overloads look up the item
 * definition version when it is not supplied, then pass each item to that single-item method.
 * Lookups go through the injected DefinitionVersionDao. It must be set, either by injection or
 * through the setter, before any overload that looks up a definition runs.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceErrorCode;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AggregateDynamicItemDaoAction {

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    public void setDefinitionVersionDao(final DefinitionVersionDao definitionVersionDao) {
        _definitionVersionDao = definitionVersionDao;
    }

    public abstract AggregateDynamicItem perform(
            final ItemDefinitionVersion element, final DependencyFilter filter,
            final DynamicItem dynamicItem);

    /**
     * Looks up the active definition version from the item's definition id and delegates to the
     * subclass. A null item returns null without touching the DAO.
     */
    public AggregateDynamicItem perform(final DependencyFilter filter,
            final DynamicItem dynamicItem) {
        if (dynamicItem == null) {
            return null;
        }
        final ItemDefinitionVersion definitionVersion =
                getItemDefinitionVersion(dynamicItem.getDefinitionId());
        return perform(definitionVersion, filter, dynamicItem);
    }

    /**
     * Applies the single-item action to each element with the same definition version and keeps
     * the input order. Null elements are still passed to the subclass, so the result always has
     * one entry per input element.
     */
    public List<AggregateDynamicItem> perform(final ItemDefinitionVersion element,
            final DependencyFilter filter, final List<DynamicItem> dynamicItems) {
        if (dynamicItems == null) {
            return null;
        }
        final List<AggregateDynamicItem> aggregateDynamicItems = Lists.newArrayList();
        for (final DynamicItem dynamicItem : dynamicItems) {
            aggregateDynamicItems.add(perform(element, filter, dynamicItem));
        }
        return aggregateDynamicItems;
    }

    /**
     * The definition is looked up once, from the first item, so every item in the list is treated
     * as having that item's definition. A null list returns null, and an empty list returns a new
     * empty list without calling the DAO.
     */
    public List<AggregateDynamicItem> perform(final DependencyFilter filter,
            final List<DynamicItem> dynamicItems) {
        if (dynamicItems == null) {
            return null;
        }
        if (CollectionUtils.isEmpty(dynamicItems)) {
            return Lists.newArrayList();
        }
        final ItemDefinitionVersion definitionVersion =
                getItemDefinitionVersion(dynamicItems.get(0).getDefinitionId());
        return perform(definitionVersion, filter, dynamicItems);
    }

    /**
     * Accepts only an object whose class is exactly ItemDefinitionVersion, so a subclass instance
     * fails this check. Both that case and a missing version raise DataAccessServiceException with
     * INVALID_ARGUMENT.
     */
    public ItemDefinitionVersion getItemDefinitionVersion(final Long definitionId) {
        final DefinitionVersion definitionVersion =
                _definitionVersionDao.findActiveVersionByDefinitionId(definitionId);
        if (definitionVersion != null
                        && definitionVersion.getClass().equals(ItemDefinitionVersion.class)) {
            return (ItemDefinitionVersion) definitionVersion;
        }
        throw new DataAccessServiceException(DataAccessServiceErrorCode.INVALID_ARGUMENT,
                "ItemDefinitionVersion is not found by definition id = " + definitionId);
    }

    /**
     * Fills the two maps supplied by the caller from the definition's fields. A field with a role
     * goes into the role map, where a later field with the same role replaces an earlier one.
     * Every field goes into the type multimap under its type, so several fields can share one
     * type.
     */
    protected void groupFieldForBatchProcessing(
            final ItemDefinitionVersion definitionVersion,
            final Map<FieldRole, 
            FieldDefinitionVersion> fieldsByFieldRole,
            final Multimap<FieldType, FieldDefinitionVersion> fieldByFieldType) {
        for (final FieldDefinitionVersion originalField : definitionVersion
                .findFieldDefinitionVersions()) {
            final FieldRole fieldRole = originalField.getFieldRole();
            if (fieldRole != null) {
                fieldsByFieldRole.put(fieldRole, originalField);
            }
            final FieldType fieldType = originalField.getFieldType();
            fieldByFieldType.put(fieldType, originalField);
        }
    }

}
