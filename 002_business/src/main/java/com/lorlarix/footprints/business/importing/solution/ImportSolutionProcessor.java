/*
 * Turns one import data record into a new solution item, ready for the writer. It resolves the
 * active version of the operation's item definition and builds the item as a CREATE. It then fires
 * ON_CREATE rules inside a cache-access window and attaches any journal notes built from the item.
 * Next it sets the assignments map and wraps the item with its definition version and source
 * record. Step scope gives each step execution its own processor, so getImportOperation refers to
 * that step's operation.
 */
package com.lorlarix.footprints.business.importing.solution;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.business.importing.AbstractImportItemProcessor;
import com.lorlarix.footprints.business.importing.ImportDefinitionHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemWrapper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportSolutionOperation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component ("importSolutionProcessor")
@Scope ("step")
public class ImportSolutionProcessor extends AbstractImportItemProcessor<ImportSolutionOperation>
{
	
	@Autowired 
	private ImportDefinitionHelper _definitionHelper;
	
	@Autowired
	private ImportDynamicItemHelper _dynamicItemHelper;
	
	@Autowired
	private ImportLoggingHelper _importLoggingHelper;
	
	@Autowired
    @Qualifier ("importSolutionAssignmentHelper")
	private AbstractImportAssignmentHelper _importAssignmentHelper;

	@Override
	protected ImportDynamicItemWrapper doProcess(ImportDataRecord dataRecord) throws Exception
	{
		// get definition version
		ImportSolutionOperation importSolutionOperation = getImportOperation();
		_importLoggingHelper.debug(importSolutionOperation,dataRecord, "Started processing Solution");
		// The same version object is used both to build the item and to evaluate its rules, and it
		// is stored on the wrapper, so all three stay consistent.
		ItemDefinitionVersion itemDefinitionVersion =
				_definitionHelper.getActiveItemDefinitionVersion(importSolutionOperation.getItemDefinition().getId());

		// build item
		AggregateDynamicItem dynamicItem =
				buildDynamicItem(dataRecord, itemDefinitionVersion,	ImportResultOperationType.CREATE);

		// execute the rules
		_importLoggingHelper.debug(importSolutionOperation, dataRecord, "Firing rules for the Solution");
		// endCacheAccess sits in finally, so a failing rule still closes the cache access before
		// the exception leaves doProcess.
		ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
		try
		{
			_dynamicItemHelper.evaluateRules(dynamicItem, RuleTrigger.ON_CREATE, itemDefinitionVersion,
											 importSolutionOperation, dataRecord);
		}
		finally
		{
			ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
		}

		//build the journal notes content
		_importLoggingHelper.debug(importSolutionOperation, dataRecord, "Building the journal notes");
		Collection<JournalNote> journalNotes = _dynamicItemHelper.buildJournalDependency(dynamicItem);
		// An empty or null collection leaves the item's journal notes unset rather than setting an
		// empty list.
		if (CollectionUtils.isNotEmpty(journalNotes))
			dynamicItem.setJournalNotes(Lists.newArrayList(journalNotes));

		// Runs after rule evaluation, so the assignment helper receives the item as the rules left
		// it.
		updateAssignments(dataRecord, dynamicItem);
		
		// Always marked CREATE, because this processor never looks up or updates an existing
		// solution.
		ImportDynamicItemWrapper wrapper = 
				new ImportDynamicItemWrapper(ImportResultOperationType.CREATE, dynamicItem);
		wrapper.setDefinitionVersion(itemDefinitionVersion);
		wrapper.setOriginalImportDataRecord(dataRecord);

		_importLoggingHelper.debug(importSolutionOperation, dataRecord, "Finished processing Solution");

		return wrapper;	
	}
	
	// Overwrites the item's assignments map with the helper's result, so any map the item held
	// before is replaced.
	private void updateAssignments(ImportDataRecord dataRecord, AggregateDynamicItem dynamicItem)
	{
		_importLoggingHelper.debug(getImportOperation(), dataRecord, "Updating the ticket's dependencies");
		//assignment
		Map<Long, List<Assignment>> assignees = 
				_importAssignmentHelper.getAssignments(dynamicItem, getImportOperation(),dataRecord);
		dynamicItem.setAssignmentsMap(assignees);
	}
}
