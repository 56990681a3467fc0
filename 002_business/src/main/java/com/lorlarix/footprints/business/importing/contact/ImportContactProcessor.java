package com.lorlarix.footprints.business.importing.contact;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.business.importing.AbstractImportItemProcessor;
import com.lorlarix.footprints.business.importing.ImportBusinessHelper;
import com.lorlarix.footprints.business.importing.ImportDefinitionHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemWrapper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Processor for Contacts. The processor is responsible for transforming a data record into an item in footprints. It
 * decides if an item needs to be created, updated or none of the previous.
 *
 */
@Component("importContactProcessor")
@Scope("step")
public class ImportContactProcessor extends AbstractImportItemProcessor<ImportContactOperation> {

	@Autowired
	private ImportDefinitionHelper _definitionHelper;
	@Autowired
	private ImportDynamicItemHelper _dynamicItemHelper;
	@Autowired
	private ImportBusinessHelper _importHelper;
	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;
	@Autowired
	private ImportLoggingHelper _importLoggingHelper;

	@Qualifier("importContactAssignmentHelper")
	@Autowired
	private AbstractImportAssignmentHelper _importAssignmentHelper;

	@Override
	protected ImportDynamicItemWrapper doProcess(ImportDataRecord dataRecord) throws Exception {

		ImportDynamicItemWrapper itemWrapper = null;

		ImportContactOperation importOperation = getImportOperation();
		_importLoggingHelper.debug(importOperation, dataRecord, "Started processing Contact");

		ImportResultOperationType resultOperationType = null;

		AggregateDynamicItem itemToSave = null;

		ItemDefinitionVersion contactVersion = _definitionHelper.getActiveItemDefinitionVersion(importOperation.getItemDefinition().getId());

		//if it is not the last occurrence for the contact, it has to be updated (if the rules set the field "create/update row"
		//to N by field, or not to change those fields, it won't anyway)
		if (!_importHelper.isLastOccurrenceOfPrimaryKey(importOperation, dataRecord)) {

			// Rows that are not the last with their primary key skip the lookup and comparison
			// below. They are always marked UPDATE and go straight to the rules, so only the last
			// occurrence can yield CREATE or UNCHANGED.
			resultOperationType = ImportResultOperationType.UPDATE;

			_importLoggingHelper.debug(importOperation, dataRecord, "Processing rules for the Contact before saving");
			itemWrapper = new ImportDynamicItemWrapper(contactVersion, buildDynamicItem(dataRecord, contactVersion, resultOperationType),
					resultOperationType, dataRecord);
			//may be an update for the saved item (persisted item or the one saved before in the job)
			processRules(itemWrapper, dataRecord);
			return itemWrapper;
		}

		// Without an update_id the row is never matched to a persisted contact and is created.
		AggregateDynamicItem persistedContact = searchDynamicItem(contactVersion, dataRecord);

		if (persistedContact == null) { //contact from source does not exist, creating it

			resultOperationType = ImportResultOperationType.CREATE;
			_importLoggingHelper.debug(importOperation, dataRecord, "Contact does not exist and has to be created");

		} else {
			_importLoggingHelper.debug(importOperation, dataRecord, "Contact already exists");
		}

		// When the contact exists the type is still null here; the comparison below sets it to
		// UNCHANGED or UPDATE.
		AggregateDynamicItem contactFromSource = buildDynamicItem(dataRecord, contactVersion, resultOperationType);

		_importLoggingHelper.debug(importOperation, dataRecord, "Processing Created By, Created On and Item number");
		processAdditionalInfo(contactFromSource, persistedContact);

		if (resultOperationType == ImportResultOperationType.CREATE) { //new contact, so we have to save it
			itemToSave = contactFromSource;

		} else { //updating contact

			itemToSave = persistedContact;
			_importLoggingHelper.debug(importOperation, dataRecord, "Comparing Contact from source with Persisted contact");
			// Item number and the created/updated roles are left out, so differences only in them
			// never make a row an UPDATE.
			boolean areItemsEqual = _importHelper.areDynamicItemsEqual(contactFromSource, persistedContact, Arrays.asList(FieldRole.ATTRIBUTE_CREATED_BY,
					FieldRole.ATTRIBUTE_CREATED_ON, FieldRole.ITEM_NUMBER, FieldRole.ATTRIBUTE_UPDATED_ON), null, contactVersion);

			if (areItemsEqual) { //nothing to update
				_importLoggingHelper.debug(importOperation, dataRecord, "The Contact from the source is equals to the already existing Contact");
				resultOperationType = ImportResultOperationType.UNCHANGED;

			} else { //need to update the persisted contact with the information from the source

				_importLoggingHelper.debug(importOperation, dataRecord, "The Contact from the import is different from the persisted one. The persisted Contact needs to be updated");
				resultOperationType = ImportResultOperationType.UPDATE;

				//updating attributes according to the values from the source file
				for (Map.Entry<String, Object> entryFromSource : contactFromSource.getDynamicFieldValuesByFieldName().entrySet()) {
					//empty values from the source are only skipped in some cases
					if (entryFromSource.getValue() == null || StringUtils.isBlank(entryFromSource.getValue().toString())) {
						// A blank source value overwrites the persisted one when the field has an
						// import value or its column is in the record, which lets an import clear
						// a field. Otherwise the persisted value is kept.
						FieldDefinitionVersion fieldDef = contactVersion.findFieldByInternalName(entryFromSource.getKey());
						//the value of the field from the source is null, and the column is not part of the import
						if ((fieldDef == null || getImportValueFromSource(dataRecord, fieldDef) == null) &&
								dataRecord.getColumnIndexByName(entryFromSource.getKey()) == -1) {
							continue;
						}
					}
					itemToSave.setDynamicFieldValue(entryFromSource.getKey(), entryFromSource.getValue());
				}
			}
		}//end updating

		//updating assignments
		if (itemToSave != null) {
			// May turn UNCHANGED into UPDATE when assignments differ, so it runs after the field
			// comparison.
			resultOperationType = updateAssignments(itemToSave, contactFromSource, dataRecord, persistedContact, resultOperationType);
		}

		//creating wrapper for the contact and the contact to be processed
		itemWrapper = new ImportDynamicItemWrapper(resultOperationType, itemToSave);
		itemWrapper.setOriginalImportDataRecord(dataRecord);
		itemWrapper.setDefinitionVersion(contactVersion);

		_importLoggingHelper.debug(importOperation, dataRecord, "Processing rules for the Contact before saving");
		// Rules run last so they see the merged assignments and the final operation type.
		processRules(itemWrapper, dataRecord);
		_importLoggingHelper.debug(importOperation, dataRecord, "Finished processing Contact");

		return itemWrapper;
	}

	/**
	 * Search for the persisted item using the id from the "update_id" column of the data record
	 *
	 * @param contactVersion
	 * @param dataRecord
	 * @return
	 */
	private AggregateDynamicItem searchDynamicItem(ItemDefinitionVersion contactVersion, ImportDataRecord dataRecord) {

		_importLoggingHelper.debug(getImportOperation(), dataRecord, "Searching for the persisted Contact, if exists");

		if (StringUtils.isNotEmpty(dataRecord.getValue("update_id"))) {
			// A non-numeric update_id makes parseLong throw NumberFormatException, which this
			// method does not catch.
			AggregateDynamicItem persistedContact = _containerDynamicItemService.getById(contactVersion.getId(),
					Long.parseLong(dataRecord.getValue("update_id")), DynamicItemDependencies.RULES.getFilter());

			if (persistedContact != null) {
				// Assignments are read before cloning and set on the clone, so the returned copy
				// carries the persisted assignments that updateAssignments compares against.
				List<Assignment> persistedAssignments = persistedContact.getAssignments();
				persistedContact = _dynamicItemHelper.cloneItem(contactVersion, persistedContact, dataRecord, getImportOperation());
				persistedContact.setAssignments(persistedAssignments);
			}

			return persistedContact;
		}
		return null;
	}

	/**
	 * Updates assignments of the item that is being saved: adds or replaces assignments with those from the source
	 *
	 * @param itemToSave
	 * @param itemFromSource
	 * @param dataRecord
	 * @param persistedDynamicItem
	 * @param currentResultOperationType
	 * @return
	 */
	private ImportResultOperationType updateAssignments(AggregateDynamicItem itemToSave, AggregateDynamicItem itemFromSource, ImportDataRecord dataRecord,
	                                                    AggregateDynamicItem persistedDynamicItem, ImportResultOperationType currentResultOperationType) {

		// A null or empty map from the source leaves the item's assignments and the operation type
		// as they are.
		Map<Long, List<Assignment>> assignmentsFromSource = _importAssignmentHelper.getAssignments(itemFromSource, getImportOperation(), dataRecord);
		ImportResultOperationType resultOperationType = currentResultOperationType;

		if (assignmentsFromSource != null && !assignmentsFromSource.isEmpty()) { //assignees exist

			//check if there are persisted assignments
			if (persistedDynamicItem != null && persistedDynamicItem.getAssignmentsMap() != null && !persistedDynamicItem.getAssignmentsMap().isEmpty()) {
				// Merge by key: keys in both maps are replaced only when the lists differ, new
				// keys are added, and persisted keys missing from the source are kept. Only a
				// replacement or an addition makes the row an UPDATE.
				Map<Long, List<Assignment>> persistedAssignments = persistedDynamicItem.getAssignmentsMap();
				//assignees related to the contact are changed
				itemToSave.setAssignments(Lists.<Assignment>newArrayList());

				for (Map.Entry<Long, List<Assignment>> entry : assignmentsFromSource.entrySet()) {

					if (persistedAssignments.get(entry.getKey()) != null) { //there are current assignments with the same id that the current iteration
						//new assignments and current are different
						if (persistedAssignments.get(entry.getKey()) == null || !isEqualAssignmentList(entry.getValue(), persistedAssignments.get(entry.getKey()))) {
							//adding assignments with the same id to the persisted item (doing that the persisted assignments with the new values that are not repeated remain untouched)
							persistedAssignments.put(entry.getKey(), entry.getValue());
							resultOperationType = ImportResultOperationType.UPDATE;
						}
						continue;
					}

					persistedAssignments.put(entry.getKey(), entry.getValue());
					resultOperationType = ImportResultOperationType.UPDATE;
				}

				itemToSave.setAssignmentsMap(persistedAssignments);
			}

			//item's assignment field is not set and the assignments from the source are not empty (there is at least one assignment)
			if ((itemToSave.getAssignmentsMap() == null || itemToSave.getAssignmentsMap().isEmpty()) && !assignmentsFromSource.isEmpty()) {
				// Runs only while the item still has no assignment map. The source map is used as
				// is; a CREATE stays CREATE, while any other type becomes UPDATE.
				itemToSave.setAssignmentsMap(assignmentsFromSource);
				if (!ImportResultOperationType.CREATE.equals(resultOperationType) && itemToSave.getAssignmentsMap() != null &&
						!itemToSave.getAssignmentsMap().isEmpty()) {
					resultOperationType = ImportResultOperationType.UPDATE;
				}
			}
		}

		return resultOperationType;
	}

	/**
	 * Checks if two lists of assignments are equal. Assignments are considered equals if both assignments are of the
	 * same type (for application user or team) and have the same identifier
	 * 
	 * @param assignmentsFromSource
	 * @param persistedAssignments
	 * @return
	 */
	private boolean isEqualAssignmentList(List<Assignment> assignmentsFromSource, List<Assignment> persistedAssignments) {

		// Order is ignored but counts matter: [user 5, user 5] and [user 5] are not equal.
		return CollectionUtils.isEqualCollection(prepareAssignments(assignmentsFromSource), prepareAssignments(persistedAssignments));

	}

	/**
	 * Required for having assignment differentiable between application user and team. Since id is the same, hashcode
	 * of the objects are the same and therefore are collection are equals even when assignment in one list is an
	 * application user and assignment in the other collection is a team and both have the same id.
	 * 
	 * @param assignments
	 * @return
	 */
	private List<Assignment> prepareAssignments(List<Assignment> assignments) {

		List<Assignment> resultAssignments = Lists.newArrayList();

		// Each entry is rebuilt with a single id. A user id wins when both are set, and entries
		// with neither id are dropped, so [user 5, no ids] equals [user 5].
		for (Assignment assignment : assignments) {

			if (assignment.getApplicationUserId() != null) {
				resultAssignments.add(new Assignment(assignment.getApplicationUserId(), null));
				continue;
			}

			if (assignment.getTeamId() != null) {
				resultAssignments.add(new Assignment(null, assignment.getTeamId()));
			}

		}

		return resultAssignments;
	}
}
