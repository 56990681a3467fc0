/*
 * Builds a TICKET item definition with title, assignees, due, created_on, created_by and tags
 * fields, places it in a new WORKSPACE container and publishes it. It then adds an agent of that
 * workspace and three items, and assigns two of them. The single test runs a series of
 * one-condition searches through assertFound, which compares the first column of each result row,
 * taken as the id, with the expected ids in order. Conditions come from QueryConditionHelper and
 * FieldQueryCondition, or are Operation trees built by operation and userBased. Item and workspace
 * names carry System.nanoTime(), so each run creates new definitions.
 */
package com.lorlarix.footprints.core.search;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDao;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionSubtypeDao;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentRole;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.search.query.ArgumentValue;
import com.lorlarix.footprints.core.search.query.Field;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.Value;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The condition operations that the business callers hand to the SearchService beside the plain comparisons: the
 * assignment operations of QueryConditionHelper (the business permissions' "assigned to me / my team") and the
 * negated wildcard of the item number search; the "is equal" of a multi-select field value; the relative date and age
 * of ticket conditions of the search criteria and time-based rules. Alpha is assigned to user 7, due tomorrow, three
 * days old and tagged red and blue; Banana is assigned to team 5, was due three days ago, is an hour old and tagged
 * green; Cat is assigned to nobody and never due. Alpha is created by admin, Banana by an agent of the item's workspace.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class SearchOperationsTest {

	@Autowired
	private SearchService _searchService;

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	private DefinitionSubtypeDao _definitionSubtypeDao;

	@Autowired
	private AssignmentDao _assignmentDao;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	@Qualifier("internalDynamicItemDao")
	private DynamicItemDao _dynamicItemDao;

	@Test
	public void assignmentAndNegatedWildcardOperations() {
		ItemDefinitionVersion item = publishItemDefinition();
		// The agent profile is placed on the item's parent, the workspace persisted in
		// publishItemDefinition.
		long agent = addAgent(item.getParentDefinitionVersion().getDefinition().getId());
		FieldDefinitionVersion assignees = item.findFieldByInternalName("assignees");
		long definitionId = item.getDefinition().getId();
		long fieldId = assignees.getDefinition().getId();
		// Items are added in the order Alpha, Banana, Cat, and every expected id list below keeps
		// that order, which assertFound requires of the search results.
		long alpha = add(item, "Alpha", new DateTime().plusDays(1), new DateTime().minusDays(3), 20101L, "red", "blue");
		long banana = add(item, "Banana", new DateTime().minusDays(3), new DateTime().minusHours(1), agent, "green");
		// Cat has no due date, creation time or creator, and because the tag array is empty its
		// tags field is left unset.
		long cat = add(item, "Cat", null, null, null);
		// Alpha's assignment names user 7 and no team, Banana's names team 5 and no user, both on
		// the assignees field.
		_assignmentDao.add(new Assignment(definitionId, alpha, 7L, null, fieldId));
		_assignmentDao.add(new Assignment(definitionId, banana, null, 5L, fieldId));

		// IS_ASSIGNED with user 7 and any team matches Alpha only.
		assertFound(item, QueryConditionHelper.buildAssignedUserOperation(assignees, definitionId, ConstraintType.IS_ASSIGNED,
				Collections.singletonList(new Pair(7L, SearchingConstants.ANY_ASSIGNMENT_VALUE))), alpha);
		// NOT_ASSIGNED to team 5, with any user, excludes Banana only; Cat, which has no
		// assignment, counts as not assigned.
		assertFound(item, QueryConditionHelper.buildAssignedUserOperation(assignees, definitionId, ConstraintType.NOT_ASSIGNED,
				Collections.singletonList(new Pair(SearchingConstants.ANY_ASSIGNMENT_VALUE, 5L))), alpha, cat);
		// ANY_ASSIGNMENT finds the two assigned items, and NO_ASSIGNMENTS on the next line finds
		// only Cat.
		assertFound(item, QueryConditionHelper.buildAssignedUserOperation(assignees, definitionId, ConstraintType.ANY_ASSIGNMENT, null), alpha, banana);
		assertFound(item, QueryConditionHelper.buildAssignedUserOperation(assignees, definitionId, ConstraintType.NO_ASSIGNMENTS, null), cat);
		// NOT_WILDCARD "a*" drops Alpha despite its capital A, so the wildcard ignores case;
		// Banana and Cat remain.
		assertFound(item, FieldQueryCondition.build(item.findFieldByInternalName("title"), ConstraintType.NOT_WILDCARD, "a*"), banana, cat);
		// a field value condition on a multi-select field (FieldConditionTransformer): any of the choices
		assertFound(item, FieldQueryCondition.build(item.findFieldByInternalName("tags"), ConstraintType.IS_EQUAL_MULTISELECT, "[blue, green]"), alpha, banana);
		// Alpha is due tomorrow, within the next 2 days; Banana, due three days ago, occurred at
		// least 2 days back.
		assertFound(item, operation("withinTheNextDays", "due", "2"), alpha);
		assertFound(item, operation("occurredAtLeastDays", "due", "2"), banana);
		// No id is expected: Banana's due date is three days back, outside a 2-day window, Alpha's
		// lies ahead, and Cat has none.
		assertFound(item, operation("duringThePreviousDays", "due", "2"));
		// Age conditions go through the AGE_OF_TICKET field name with three values. By created_on,
		// Alpha is three days old (greater than 2) and Banana one hour old (less than 1).
		assertFound(item, operation("ageOfTicketIsGreaterThan", "AGE_OF_TICKET", "2", "", ""), alpha);
		assertFound(item, operation("ageOfTicketIsLessThan", "AGE_OF_TICKET", "1", "0", ""), banana);
		// the user-based conditions of a time-based rule: created by the specific user admin (by login), not by one of
		// the specific agents (an empty field is no agent's), by any agent of the item's workspace
		assertFound(item, userBased("userBasedEquals", "specificUser", "admin"), alpha);
		// The JSON list names one agent, user 20101 with team -1, the value Alpha's created_by
		// holds, so only Banana and Cat remain.
		assertFound(item, userBased("userBasedNotEquals", "specificAgent", "[{\"userId\":20101,\"teamId\":-1}]"), banana, cat);
		// anyAgent finds Banana only, whose creator is the agent added to the item's workspace.
		assertFound(item, userBased("userBasedEquals", "anyAgent"), banana);
	}

	/**
	 * The operation of a rule condition "(field) (code) (values)", as OperationConditionTransformer builds it.
	 */
	private static Operation operation(String code, String fieldName, String... values) {
		// The tree is Operation, then Field, then OperationFieldCondition, then one Value per
		// argument, each holding a single ArgumentValue.
		OperationFieldCondition operationField = new OperationFieldCondition();
		operationField.setFieldName(fieldName);
		// With no values the field condition stays empty, which lets userBased add its nested
		// option Operation there instead.
		for (String argument : values) {
			Value value = new Value();
			value.add(new ArgumentValue(argument));
			operationField.add(value);
		}
		Field field = new Field();
		field.add(operationField);
		Operation operation = new Operation();
		operation.setOperation(code);
		operation.add(field);
		return operation;
	}

	/**
	 * "created by (code) (option) (value)", as OperationConditionTransformer builds it: the option is the Operation of
	 * its code under the field, holding its value.
	 */
	private static Operation userBased(String code, String option, String... value) {
		// The inner Operation carries the option as its code together with the option's value; the
		// outer carries the comparison code and no values.
		Operation user = operation(option, "created_by", value);
		Operation operation = operation(code, "created_by");
		((OperationFieldCondition) ((Field) operation.getConditions().get(0)).getConditions().get(0)).add(user);
		// For ("userBasedEquals", "specificUser", "admin"), the outer code is userBasedEquals on
		// created_by, and its field condition holds the Operation specificUser with the value
		// admin.
		return operation;
	}

	private void assertFound(ItemDefinitionVersion item, PersistableQueryCondition condition, long... ids) {
		// A single ItemQuery over the item with only this condition.
		SearchQuery searchQuery = SearchQuery.build().add(ItemQuery.build(item, new ArrayList<PersistableQueryCondition>(Arrays.asList(condition))));
		List<Long> found = new ArrayList<Long>();
		for (RowData row : _searchService.execute(searchQuery).getRowsData()) {
			// The first value of each row is read as the item id.
			found.add((Long) row.getRowValues().get(0));
		}
		List<Long> expected = new ArrayList<Long>();
		for (long id : ids) {
			expected.add(id);
		}
		// List equality checks both count and order, so extra, missing or reordered rows all fail.
		assertEquals(expected, found);
	}

	private long add(ItemDefinitionVersion item, String title, DateTime due, DateTime createdOn, Long createdBy, String... tags) {
		DynamicItem dynamicItem = new DynamicItem(item.getDefinition().getId());
		dynamicItem.setDynamicFieldValue("title", title);
		dynamicItem.setDynamicFieldValue("due", due);
		dynamicItem.setDynamicFieldValue("created_on", createdOn);
		dynamicItem.setDynamicFieldValue("created_by", createdBy);
		// Tags are set only when given, so an item without tags leaves the field unset rather than
		// holding an empty list.
		if (tags.length > 0) {
			dynamicItem.setDynamicFieldValue("tags", Arrays.asList(tags));
		}
		// Returns the id of the stored item.
		return _dynamicItemDao.add(dynamicItem).getId();
	}

	private ItemDefinitionVersion publishItemDefinition() {
		// The internal name gets a nanoTime suffix, while the item schema name stays
		// fp_test_search on every run.
		ItemDefinitionVersion item = (ItemDefinitionVersion) version(DefinitionType.ITEM, "o" + System.nanoTime());
		item.getDefinition().setDefinitionSubtype(_definitionSubtypeDao.findByName("TICKET"));
		item.setItemSchemaName("fp_test_search");
		item.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD));
		item.addFieldDefinitionVersion(field("assignees", FieldType.ASSIGNMENTFIELD));
		item.addFieldDefinitionVersion(field("due", FieldType.DATETIMEFIELD));
		item.addFieldDefinitionVersion(field("created_on", FieldType.DATETIMEFIELD));
		item.addFieldDefinitionVersion(field("created_by", FieldType.NUMBERFIELD));
		item.addFieldDefinitionVersion(field("tags", FieldType.MULTISELECT));
		_dataAccessService.persist(item);
		ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) version(DefinitionType.CONTAINER, "w" + System.nanoTime());
		workspace.getDefinition().setDefinitionSubtype(_definitionSubtypeDao.findByName("WORKSPACE"));
		// The item is persisted first, then the workspace holding it, and only then is the item
		// published, so at publication it already belongs to the workspace.
		workspace.addItemDefinitionVersion(item);
		_dataAccessService.persist(workspace);
		_dataAccessService.publishDynamicDefinition(item, true);
		return item;
	}

	/**
	 * A user with an agent profile in the workspace.
	 */
	private long addAgent(long workspaceId) {
		// System.nanoTime() in base 36 gives a short stamp that differs between runs, reused for
		// the role name, user name, login and email.
		String stamp = Long.toString(System.nanoTime(), 36);
		AgentRole role = new AgentRole();
		role.setName("Role " + stamp);
		AgentProfile profile = new AgentProfile();
		profile.setDefinitionId(workspaceId);
		// The role is added first, so the profile refers to the stored role that addRole returns.
		profile.setRole(_userManagementRoleService.addRole(role));
		AgentSystemProfile systemProfile = new AgentSystemProfile("Agent " + stamp, LicenseType.FIXED);
		systemProfile.setPrimaryEmail("agent" + stamp + "@example.org");
		return _userManagementService.addUser(new ApplicationUser("agent" + stamp, "Agent-pw1"), systemProfile,
				Collections.<WorkspaceProfile>singletonList(profile)).getId();
	}

	/**
	 * Journaling is switched off on every field this helper builds.
	 */
	private static FieldDefinitionVersion field(String name, FieldType type) {
		FieldDefinitionVersion field = (FieldDefinitionVersion) version(DefinitionType.FIELD, name);
		field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
		field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
		field.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, false);
		return field;
	}

	/**
	 * Internal and external names are the same; the version and its definition each get their own
	 * random GUID.
	 */
	private static DefinitionVersion version(DefinitionType type, String name) {
		DefinitionVersion version = type.instantiate();
		version.setInternalName(name);
		version.setExternalName(name);
		version.setGuid(UUID.randomUUID().toString());
		version.setDefinitionGuid(UUID.randomUUID().toString());
		version.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
		return version;
	}
}
