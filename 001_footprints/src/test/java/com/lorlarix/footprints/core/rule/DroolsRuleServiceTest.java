/*
 * The rule helper builds a complete in-memory definition tree: a ticket item with a text status
 * field, an on-update rule, and one isEqual condition whose arguments carry the given values.
 * newVersion gives every node fresh random GUIDs and ACTIVE status. The two RuleService tests
 * first load the injected RuleOperation beans into RuleOperationStorage and reinitialize it before
 * validating or publishing. For firing, context pairs a previous item and an updated item. The
 * remaining tests call the date comparison, rich-text, workflow and enum-argument helpers
 * directly, without the storage.
 */
package com.lorlarix.footprints.core.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.argument.EnumsArgument;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Rules through the RuleService of the context (Drools): a rule "status is Closed" compiles,
 * is published and fires on the update of a closed item only; a condition missing its value is
 * refused at validation. Also the helpers its conditions use: date ordering, rich-text contains
 * and the workflow node graph.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DroolsRuleServiceTest {

	@Autowired
	private RuleService _ruleService;

	@Autowired
	private RuleOperationStorage _ruleOperationStorage;

	/**
	 * Every RuleOperation bean in the context; each rule test hands them to the storage.
	 */
	@Autowired
	private Collection<RuleOperation> _ruleOperations;

	@Autowired
	private WorkflowRuleTransformerHelper _workflowRuleTransformerHelper;

	@Autowired
	private WorkflowNodeHelper _workflowNodeHelper;

	@Test
	public void aValidConditionCompilesAndAnInvalidOneIsRefused() {
		// As the business part's RulesLoader does at its start.
		_ruleOperationStorage.setRuleOperations(_ruleOperations);
		// Each test repeats the set-and-reinitialize pair itself, so either can run alone or in
		// any order.
		_ruleOperationStorage.reinitialize();

		// One value per argument: "status" becomes the first argument of isEqual and "Closed" the
		// second.
		_ruleService.validateRules(Collections.singletonList(rule("status", "Closed")));
		try {
			// Only the field argument is present and the comparison value is missing, so
			// validation throws.
			_ruleService.validateRules(Collections.singletonList(rule("status")));
			fail("a condition without its value was accepted");
		} catch (RulesValidationException e) {
			assertEquals(RuleServiceErrorCode.FAILED_RULE_VALIDATION, e.getErrorCode());
		}
	}

	@Test
	public void aPublishedRuleFiresOnTheUpdateOfAnItemThatMeetsItsCondition() {
		_ruleOperationStorage.setRuleOperations(_ruleOperations);
		_ruleOperationStorage.reinitialize();
		RuleDefinitionVersion rule = rule("status", "Closed");
		_ruleService.publish(Collections.<RuleSpecification> singletonList(rule), false);

		// Both contexts move status from New; only the first moves it to Closed.
		AggregateDynamicItemRuleContext closed = context(rule, "Closed");
		AggregateDynamicItemRuleContext open = context(rule, "Open");
		// Fires the published rules triggered ON_UPDATE in the agenda group generated from the
		// rule's item definition id, over both contexts at once.
		_ruleService.fireRules(RuleExecutionScope.ALL_RULES, Collections.singleton(RuleTrigger.ON_UPDATE),
				_ruleService.generateAgendaGroup(rule.getItemDefinitionId()), Arrays.asList(closed, open));

		// Counters are kept per context and keyed by the rule's definition GUID. Expecting exactly
		// 1 means a rule firing twice on the closed item would fail the test too.
		assertEquals(1, closed.getActivationCounters().get(rule.getDefinitionGuid()).get());
		assertEquals(0, open.getActivationCounters().get(rule.getDefinitionGuid()).get());
	}

	@Test
	public void greaterAndLessOrderTwoDateTimes() {
		// A fixed UTC instant and the day after it keep the comparisons independent of the default
		// time zone.
		DateTime earlier = new DateTime(2024, 1, 1, 10, 0, DateTimeZone.UTC);
		DateTime later = earlier.plusDays(1);
		assertTrue(EqualityOperation.getOperation(">").compareValues(later, earlier));
		// ">" is strict: an instant is not greater than itself.
		assertFalse(EqualityOperation.getOperation(">").compareValues(earlier, earlier));
		assertTrue(EqualityOperation.getOperation("<").compareValues(earlier, later));
		// The same operation also orders LocalDate values, here the dates of the two instants.
		assertTrue(EqualityOperation.getOperation(">").compareValues(later.toLocalDate(), earlier.toLocalDate()));
	}

	@Test
	public void aContainsConditionReadsRichTextWithALongInlineImageAndACrLfTag() {
		// A 20000-character base64 run in the image tag, plus a CR LF inside the b tag, surround
		// the words searched for. The match must still succeed, and since the text has "Printer"
		// and the search "printer", it ignores case.
		String image = "<img src=\"data:image/png;base64," + StringUtils.repeat('A', 20000) + "\"/>";
		String value = "<p>" + image + "Printer <b\r\nclass=\"x\">down</b></p>";
		assertTrue(RichTextConditionHelper.isContainsRichTextField(value, "printer down"));
	}

	@Test
	public void aWorkflowWhoseFinalStateHasNoTransitionsBuildsItsNodes() {
		// HashMultimap keeps several targets per state: Review leads to both Open and Closed,
		// while Closed leads nowhere.
		Multimap<String, String> transitions = HashMultimap.create();
		transitions.put(WorkflowRuleTransformerHelper.START_WORKFLOW, "Open");
		transitions.put("Open", "Review");
		transitions.put("Review", "Open");
		transitions.put("Review", "Closed");
		// A single start target: the workflow itself is not read.
		Map<String, WorkflowNode> nodes = _workflowRuleTransformerHelper.createWorkflowNodeMap(transitions, null);
		// Open reaches Closed through Review, while Closed has no transitions, so Open is not its
		// descendant; the Open–Review cycle must not keep isDescendant from ending.
		assertTrue(_workflowNodeHelper.isDescendant(nodes.get("Open"), "Closed"));
		assertFalse(_workflowNodeHelper.isDescendant(nodes.get("Closed"), "Open"));
	}

	@Test
	public void aMultiValueEnumArgumentAcceptsAListOfItsNames() {
		EnumsArgument<FieldRole> roles = new EnumsArgument<>("roles", FieldRole.class, FieldRole.values());
		// A comma-separated list of FieldRole constant names, with no spaces, is accepted as one
		// value.
		assertTrue(roles.isAcceptableValue("STATUS,PRIORITY"));
	}

	/**
	 * An update of an item of the rule's item definition to the given status.
	 */
	private static AggregateDynamicItemRuleContext context(RuleDefinitionVersion rule, String status) {
		// The previous item has status New and the updated item the given status, both of the
		// rule's item definition.
		AggregateDynamicItem previous = new AggregateDynamicItem(rule.getItemDefinitionId());
		previous.setDynamicFieldValue("status", "New");
		AggregateDynamicItem updated = new AggregateDynamicItem(rule.getItemDefinitionId());
		updated.setDynamicFieldValue("status", status);
		// The rule's parent, the ticket item definition built in rule, is passed as the definition
		// of the context.
		return AggregateDynamicItemRuleContext.build(updated, previous, Collections.<AggregateDynamicItem> emptyList(),
				null, null, rule.getParentItemDefinitionVersion(), true, null, 1L);
	}

	/**
	 * A rule on update of a ticket item: isEqual with the given argument values.
	 */
	private static RuleDefinitionVersion rule(String... argumentValues) {
		ItemDefinitionVersion item = (ItemDefinitionVersion) newVersion(DefinitionType.ITEM);
		item.getDefinition().setId(70001L);
		item.setInternalName("ticket");
		FieldDefinitionVersion status = (FieldDefinitionVersion) newVersion(DefinitionType.FIELD);
		status.setInternalName("status");
		// The data type is derived from the field type, so the two settings stay consistent.
		status.updateValue(FieldConfigurationSettings.FIELD_TYPE, FieldType.TEXTFIELD);
		status.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, FieldType.TEXTFIELD.getDataType());
		item.addFieldDefinitionVersion(status);

		RuleDefinitionVersion rule = (RuleDefinitionVersion) newVersion(DefinitionType.RULE);
		rule.setInternalName("closeRule");
		rule.setExternalName("When closed");
		rule.setTriggers(Arrays.asList(RuleTrigger.ON_UPDATE));
		item.addChildDefinitionVersion(rule);

		RuleConditionDefinitionVersion condition = (RuleConditionDefinitionVersion) newVersion(DefinitionType.RULE_CONDITION);
		condition.setRuleOperation("isEqual");
		// The condition, each argument and each single argument value get sequences starting at 1.
		condition.setSequence(1L);
		long sequence = 1;
		// With ("status", "Closed"), two arguments with sequences 1 and 2 are added; with
		// ("status") alone, only one is.
		for (String value : argumentValues) {
			RuleArgumentDefinitionVersion argument = (RuleArgumentDefinitionVersion) newVersion(DefinitionType.RULE_ARGUMENT);
			argument.setSequence(sequence++);
			RuleArgumentValueDefinitionVersion argumentValue = (RuleArgumentValueDefinitionVersion) newVersion(DefinitionType.RULE_ARGUMENT_VALUE);
			argumentValue.setSequence(1L);
			argumentValue.setValue(value);
			argument.addRuleArgumentValueDefinitionVersion(argumentValue);
			condition.addRuleArgumentDefinitionVersion(argument);
		}
		rule.addRuleConditionDefinitionVersion(condition);
		return rule;
	}

	/**
	 * Returns Object so callers cast to the concrete version class their DefinitionType
	 * instantiates; the random GUIDs keep versions from separate calls distinct.
	 */
	private static Object newVersion(DefinitionType type) {
		com.lorlarix.footprints.core.domain.business.DefinitionVersion version = type.instantiate();
		version.setGuid(UUID.randomUUID().toString());
		version.setDefinitionGuid(UUID.randomUUID().toString());
		version.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
		return version;
	}
}
