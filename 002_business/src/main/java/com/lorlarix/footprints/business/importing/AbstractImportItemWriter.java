/*
 * Writes processed import items to the database as the write step of an import job. For a null
 * wrapper, doWrite returns UNCHANGED at once. Otherwise it waits for publishing to finish for the
 * record and returns UNCHANGED in validation mode. In a real run it dispatches on the operation
 * type to createDynamicItem or updateDynamicItem. Those call the container dynamic item service
 * with import rule scope and the no-dependencies filter, inside a definition-version cache access
 * bracket, and return the matching WriteResultType.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractImportItemWriter<X extends ImportOperation> extends
        AbstractImportWriter<X, ImportDynamicItemWrapper> {

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private ImportPublishingHelper _importPublishingHelper;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    @Autowired
    private ImportBusinessHelper _importBusinessHelper;

    @Override
    public WriteResultType doWrite(ImportDynamicItemWrapper itemWrapper) throws Exception {
        // If null was passed, then there is nothing to be done in the write step.
        if (itemWrapper == null) {
            _importLoggingHelper
                    .debug("Write step is being executed with a null ImportDynamicItemWrapper, results remain unchanged.");
            return WriteResultType.UNCHANGED;
        }

        // The publishing wait comes before the validation check, so dry runs also wait for
        // publishing.
        ImportOperation importOperation = getImportOperation();
        // Before being written, wait until publishing has completed.
        _importPublishingHelper.waitForPublishingToComplete(importOperation, getImportDataRecord(itemWrapper));

        // Log that the write step has started.
        DefinitionSubtype itemType = itemWrapper.getDefinitionVersion().getDefinition().getDefinitionSubtype();
        ImportDataRecord dataRecord  = itemWrapper.getOriginalImportDataRecord();
        // The subtype name is only used in the log message; a null subtype skips that line.
        if (itemType != null) {
            _importLoggingHelper.debug(importOperation, dataRecord, "Write step has started for a {0} item.", itemType.getName());
        }
        // If this execution is a dry run (validation mode), then skip writing to the database.
        if (isValidation()) {
            _importLoggingHelper.debug(importOperation, dataRecord, "Write step is being executed in validation mode, results remain unchanged.");
            return WriteResultType.UNCHANGED;
        }

        // Use the operation type to make the appropriate database call and return the WriteResultType accordingly.
        switch (itemWrapper.getOperationType()) {
        // Any operation type other than CREATE and UPDATE writes nothing and reports UNCHANGED.
        case CREATE:
            _importLoggingHelper.debug(importOperation, dataRecord, "Writing item to DB. Operation type: CREATE");
            return createDynamicItem(itemWrapper);
        case UPDATE:
            _importLoggingHelper.debug(importOperation, dataRecord, "Writing item to DB. Operation type: UPDATE");
            // When several records share a primary key, only the record the helper reports as its
            // last occurrence is written. Earlier records are counted as UPDATED without a
            // database call, so only the last record's values are written.
            if (!_importBusinessHelper.isLastOccurrenceOfPrimaryKey(importOperation, dataRecord)) {
                return WriteResultType.UPDATED;
            }
            return updateDynamicItem(itemWrapper);
        default:
            return WriteResultType.UNCHANGED;
        }
    }

    /**
     * Turns off contact primary-key validation on the service's processing context, then adds the
     * item under import rule scope with the DynamicItemDependencies.NO filter. An exception from
     * addFromImports propagates after the cache access has ended; otherwise the method returns
     * CREATED.
     */
    protected WriteResultType createDynamicItem(ImportDynamicItemWrapper itemWrapper) {

        ItemDefinitionVersion itemDefinitionVersion = itemWrapper.getDefinitionVersion();
        _containerDynamicItemService.getProcessingContext().setDoValidateContactPrimaryKey(false);
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            AggregateDynamicItem newDynamicItem = _containerDynamicItemService.addFromImports(
                itemDefinitionVersion.getId(), itemWrapper.getAggregateDynamicItem(), RuleExecutionScope.IMPORTS,
                    false, DynamicItemDependencies.NO.getFilter());
            _importLoggingHelper
                    .debug(getImportOperation(), itemWrapper.getOriginalImportDataRecord(),
                            "Write step is over, dynamicItem with id={0} has been created for itemDefinitionVersionId={1}.",
                            newDynamicItem.getId(), itemDefinitionVersion.getId());
        } finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }

        return WriteResultType.CREATED;
        
    }

    /**
     * Follows the same sequence as createDynamicItem, but calls updateFromImports with only the
     * ON_UPDATE trigger and returns UPDATED.
     */
    protected WriteResultType updateDynamicItem(ImportDynamicItemWrapper itemWrapper) {
        ItemDefinitionVersion itemDefinitionVersion = itemWrapper.getDefinitionVersion();
        _containerDynamicItemService.getProcessingContext().setDoValidateContactPrimaryKey(false);
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            AggregateDynamicItem updatedDynamicItem = _containerDynamicItemService.updateFromImports(
                itemDefinitionVersion.getId(), itemWrapper.getAggregateDynamicItem(), RuleExecutionScope.IMPORTS, Sets
                    .newHashSet(RuleTrigger.ON_UPDATE), false, DynamicItemDependencies.NO.getFilter());
            _importLoggingHelper
                    .debug(getImportOperation(), itemWrapper.getOriginalImportDataRecord(),
                            "Write step is over, dynamicItem with id={0} has been updated for itemDefinitionVersionId={1}.",
                            updatedDynamicItem.getId(), itemDefinitionVersion.getId());
        } finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }

        return WriteResultType.UPDATED;
    }
}
