/*
 * Builds the Drools condition text that compares a field with a constant or with another field
 * written as "[name]". createDroolsString chooses the form. Date constants become millisecond
 * comparisons. Combo or multiselect values that parse into several entries are split into one
 * sub-condition each. Journaling and rich-text fields call dedicated item methods. A category
 * constant is replaced by the id of the matching tree node. Voting fields are rewritten into
 * votingService calls, which needs a voting definition found by walking the item's workflows to
 * the state the parent rule is bound to. The two injected collaborators must be set before combo
 * unpacking or the voting lookup runs.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.MultiselectValuesParser;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.RuleServiceErrorCode;
import com.lorlarix.footprints.core.rule.RuleServiceException;
import com.lorlarix.footprints.core.rule.WorkflowRuleTransformerHelper;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.BooleanArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Condition that compares the value of a field with a constant value or with another field.
 */
public class ComparisonCondition extends BaseRuleCondition {

    /**
     * Only operations whose code is exactly one of these two get the journaling and rich-text
     * templates; any other code falls through to the generic comparison.
     */
    private static final String IS_EQUAL_RULE_OPERATION_CODE = "isEqual";
    private static final String IS_NOT_EQUAL_RULE_OPERATION_CODE = "isNotEqual";

    /**
     * Expected argument shapes: a field, then a second value whose type is left open (null). The
     * array is shared and static, so getAllArguments hands out a copy.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[]{
            new FieldArgument(), null
    };
    /**
     * Target kinds the operation accepts. getTargetType returns this shared array itself, so
     * callers must not modify it.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[]{
            new AllArgument(),
            SpecialFieldArgument.createPriorityFieldArgument(),
            SpecialFieldArgument.createNumberOfApproversFieldArgument(),
            SpecialFieldArgument.createNumberOfApprovalVotesArgument(),
            SpecialFieldArgument.createNumberOfRejectionVotesArgument(),
            new BooleanArgument()
    };
    private static final PredicateType[] ALLOWED_LOGICAL_OPERATIONS = {PredicateType.AND, PredicateType.OR};

    /**
     * Placeholders: %1$s target element, %2$s left operand, %3$s right operand, %4$s compare
     * operator, and in the voting variant %5$s the voting definition id, formatted as a long
     * literal.
     */
    private static final String DROOLS_TEMPLATE_COMMON = "(((MapAccessibleAggregateDynamicItem)%1$s).compareValues((Object)%2$s, (Object)%3$s, (String)\"%4$s\"))";
    private static final String DROOLS_TEMPLATE_COMMON_CM = "((votingService.isVotingInProgress(newDynamicItem.getId(), %5$sL) && (((MapAccessibleAggregateDynamicItem)%1$s).compareValues((Object)%2$s, (Object)%3$s, (String)\"%4$s\"))))";
    /**
     * The field value may hold either a DateTime or a LocalDate, so both branches are tested. A
     * LocalDate is converted to a DateTime before its millis are compared with the constant in
     * %3$s using the operator in %4$s.
     */
    private static final String DROOLS_TEMPLATE_DATE = "(%1$s.%2$s != null && ((%1$s.%2$s.class == DateTime && ((DateTime)%1$s.%2$s).getMillis() %4$s %3$s) || (%1$s.%2$s.class == LocalDate && (DateTimeZoneUtils.convertLocalDateToDateTime((LocalDate)%1$s.%2$s).getMillis() %4$s %3$s))))";
    private static final String DROOLS_TEMPLATE_EQUALS_JOURNALING = "(%1$s != null && ((MapAccessibleAggregateDynamicItem)%1$s).isEqualsJournalingField((String)\"%2$s\", (String)\"%3$s\", %4$s) )";
    private static final String DROOLS_TEMPLATE_NOT_EQUALS_JOURNALING = "(%1$s != null && ((MapAccessibleAggregateDynamicItem)%1$s).isNotEqualsJournalingField((String)\"%2$s\", (String)\"%3$s\", %4$s) )";
    private static final String DROOLS_TEMPLATE_EQUALS_RICHTEXT = "(%1$s != null && ((MapAccessibleAggregateDynamicItem)%1$s).isEqualRichTextField((String)\"%2$s\", (String)\"%3$s\") )";
    private static final String DROOLS_TEMPLATE_NOT_EQUALS_RICHTEXT = "(%1$s != null && ((MapAccessibleAggregateDynamicItem)%1$s).isNotEqualRichTextField((String)\"%2$s\", (String)\"%3$s\") )";
    /**
     * Replaces a plain field read for voting fields: %1$s is the voting definition id and %2$s is
     * the special field name passed as the vote category.
     */
    private static final String DROOLS_TEMPLATE_OPERAND_CM = "votingService.getVotesCount(newDynamicItem.getId(), %1$sL, \"%2$s\")";
    private static final String DROOLS_TEMPLATE_OPERAND_FIELD = "%1$s.%2$s";

    /**
     * Special-field names that refer to voting data. isCm matches argument values against this set
     * to decide whether a voting lookup is needed.
     */
    public static final Set<String> CM_FIELDS = Collections.unmodifiableSet(Sets.newHashSet(
            SpecialFieldArgument.SpecialField.NUMBER_OF_APPROVERS.name(),
            SpecialFieldArgument.SpecialField.NUMBER_OF_APPROVAL_VOTES.name(),
            SpecialFieldArgument.SpecialField.NUMBER_OF_REJECTION_VOTES.name(),
            SpecialFieldArgument.SpecialField.APPROVAL_VOTES_PERCENTAGE.name(),
            SpecialFieldArgument.SpecialField.REJECTION_VOTES_PERCENTAGE.name(),
            SpecialFieldArgument.SpecialField.AGE_OF_VOTING.name()));

    /**
     * Operator text written straight into the templates, for example "<" or "!=". The value "!="
     * also flips the constant returned for an unknown category and the joiner used when combo
     * values are unpacked.
     */
    private String _compareOperator;
    private boolean _testForComparable;

    /**
     * Filled in by Spring field injection; it must be present before a combo or multiselect
     * comparison is compiled.
     */
    @Autowired
    private MultiselectValuesParser _multiselectValuesParser;
    /**
     * Used only by findStateBindedTo to read which workflow states each business rule is bound to.
     */
    @Autowired
    private WorkflowRuleTransformerHelper _workflowRuleTransformerHelper;

    public ComparisonCondition(String code, String name, String compareOperator, boolean testForComparable) {
        super(code, name);
        _compareOperator = compareOperator;
        _testForComparable = testForComparable;
    }

    @Override
    public final RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public final RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup() {
        return RuleConditionGroup.BOTH;
    }

    @Override
    public boolean isQuickLogicalOperationsAllowed() {
        return true;
    }

    @Override
    public boolean isFieldVariablesAllowed() {
        return true;
    }

    @Override
    public PredicateType[] getAllowedQuickLogicalOperations() {
        return ALLOWED_LOGICAL_OPERATIONS;
    }

    /**
     * Hook that lets subclasses supply a different date template, as long as it uses the same four
     * placeholders.
     */
    protected String getTemplateForDates() {
        return DROOLS_TEMPLATE_DATE;
    }

    /**
     * Date handling comes first: a constant stored as DateTime or LocalDate is turned into epoch
     * millis and compared directly, so none of the field-type, category or voting handling below
     * applies to it.
     */
    @Override
    public final String createDroolsString(Object[] arguments, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
        if (arguments[1] instanceof DateTime || arguments[1] instanceof LocalDate) {
            // Stays 0 only if neither branch matches. The outer test already guarantees that one
            // of them does.
            long dateTimeLong = 0L;
            if (arguments[1] instanceof DateTime) {
                dateTimeLong = ((DateTime) arguments[1]).getMillis();
            } else if (arguments[1] instanceof LocalDate) {
                dateTimeLong = DateTimeZoneUtils.convertLocalDateToDateTime((LocalDate) arguments[1]).getMillis();
            }
            return String.format(Locale.ENGLISH, getTemplateForDates(), targetElement, arguments[0], dateTimeLong, _compareOperator);
        } else {
            // A non-null result means a type-specific form fully covers this comparison, so the
            // generic operand building below is skipped.
            String droolsString = getFieldTypeSpecificDroolsString(ruleOperationMetadata, arguments, targetElement);
            if (droolsString != null) {
                return droolsString;
            }

            String lhs = createLhsOperand(arguments[0], targetElement, ruleOperationMetadata);
            String rhs = createRhsOperand(arguments[1], targetElement, ruleOperationMetadata);

            // For a category field the right side is swapped for a tree-node id. The node is
            // matched by comparing its trimmed search path with the trimmed constant.
            if (ruleOperationMetadata != null && isCategoryField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0])) {
                Predicate<CategoryTreeNodeDefinitionVersion> searchTreeNodePredicate = new Predicate<CategoryTreeNodeDefinitionVersion>() {
                    @Override
                    public boolean apply(CategoryTreeNodeDefinitionVersion cat) {
                        if (cat != null) {
                            return cat.getPathToSearch().trim().equals(((String)arguments[1]).trim());
                        }
                        return false;
                    }
                };
                Collection<String> longIds = searchCategoryTreeNodes((String) arguments[0], ruleOperationMetadata, searchTreeNodePredicate);
                // No matching node: "!=" is then trivially true, and every other operator is
                // trivially false.
                if (longIds.size() <= 0) {
                    if (_compareOperator.equals("!=")) {
                        return "(true)";
                    } else {
                        return "(false)";
                    }
                }
                // When several nodes share the search path, only the first id returned is used.
                rhs = longIds.iterator().next();
            }

            // The voting variant guards the comparison with isVotingInProgress, so the condition
            // can only be true while voting runs for this item and definition.
            if (isCm(arguments[0])) {
                RuleActionDefinitionVersion actionVersion = ruleOperationMetadata.getRuleConditionOrActionDefinitionVersion();
                RuleDefinitionVersion ruleVersion = actionVersion.findParentRuleDefinitionVersion();
                VotingMetadataDefinitionVersion votingDefinitionVersion = searchVotingMetadataDefinitionVersion(ruleOperationMetadata.getItemDefinitionVersion(), ruleVersion.getDefinitionGuid());
                // A voting field used in a rule that is not bound to an approval state has no
                // voting definition, so building the rule fails here instead of producing
                // incomplete text.
                if (votingDefinitionVersion == null) {
                    throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, new Object[]{"No voting definition version found for an approval condition. "
                            + "Please make sure that the rule \""+ruleVersion.getExternalName()+"\" is used within an approval state."});
                }
                return String.format(Locale.ENGLISH, DROOLS_TEMPLATE_COMMON_CM, targetElement, lhs, rhs, _compareOperator, votingDefinitionVersion.getDefinition().getId());
            } else {
                return String.format(Locale.ENGLISH, DROOLS_TEMPLATE_COMMON, targetElement, lhs, rhs, _compareOperator);
            }
        }
    }

    /**
     * The checks run in a fixed order. Multi-value combo and multiselect come first, then
     * journaling, then rich text. A field that is both journaling and HTML therefore takes the
     * journaling path with the HTML flag set to true. A null return sends the caller to the
     * generic form.
     */
    private String getFieldTypeSpecificDroolsString(RuleOperationMetadata ruleOperationMetadata, Object[] arguments, TargetElement targetElement) {
        //for combo or multiselect fields with several values, build one sub-condition per value
        if (ruleOperationMetadata != null && isSingleSelectField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0])
                && needToUnpackComboValues(arguments, ruleOperationMetadata)) {
            return unpackComboValues(arguments, targetElement, ruleOperationMetadata);
        } else if (ruleOperationMetadata != null && isJournalingField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0])) {
            return getDroolStringForJournalField(arguments, targetElement, isHtmlField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0]));
        } else if (ruleOperationMetadata != null && isHtmlField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0])) {
            return getDroolsStringForRichTextField(arguments, targetElement);
        }
        return null;
    }

    /**
     * Each parsed value is compiled through createDroolsString on a copy of the arguments, so the
     * caller's array is left unchanged. Example: operator "==" with values A and B gives "(condA
     * || condB)", while "!=" gives "(condA && condB)", meaning none of the values may match.
     */
    private String unpackComboValues(Object[] arguments, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
        List<String> subOperations = Lists.newArrayList();
        FieldDefinitionVersion fieldDefinitionVersion = ruleOperationMetadata.getItemDefinitionVersion().findFieldByInternalName((String) arguments[0]);
        for (String value : _multiselectValuesParser.parseValues((String) arguments[1], fieldDefinitionVersion.getPossibleValues())) {
            Object[] modifiedArguments = Arrays.copyOf(arguments, arguments.length);
            modifiedArguments[1] = value;
            subOperations.add(createDroolsString(modifiedArguments, targetElement, ruleOperationMetadata));
        }
        String separator = " || ";
        if (_compareOperator.equals("!=")) {
            separator = " && ";
        }
        return "(" + StringUtils.join(subOperations, separator) + ")";
    }

    /**
     * Unpacking is only worth doing when the constant parses into more than one allowed value; a
     * single value is left to the normal path.
     */
    private boolean needToUnpackComboValues(Object[] arguments, RuleOperationMetadata ruleOperationMetadata) {
        FieldDefinitionVersion fieldDefinitionVersion = ruleOperationMetadata.getItemDefinitionVersion().findFieldByInternalName((String) arguments[0]);
        return _multiselectValuesParser.parseValues((String) arguments[1], fieldDefinitionVersion.getPossibleValues()).size() > 1;
    }

    /**
     * Despite its name, this returns true for both COMBO and MULTISELECT field types. It returns
     * false when the item definition or the field is missing.
     */
    private boolean isSingleSelectField(ItemDefinitionVersion itemDefinitionVersion, String fieldName) {
        if (itemDefinitionVersion != null) {
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldName);
            if (fieldDefinitionVersion != null) {
                return fieldDefinitionVersion.getFieldType() == FieldType.COMBO || fieldDefinitionVersion.getFieldType() == FieldType.MULTISELECT;
            }
        }
        return false;
    }

    /**
     * Recognises a field reference written in brackets once surrounding spaces are trimmed. For
     * example, " [Status] " gives "Status". Anything that is not a String, or lacks either
     * bracket, gives null.
     */
    private String getReferencedFieldName(Object object) {
        if (String.class.isInstance(object)) {
            String value = ((String) object).trim();
            if (value.startsWith("[") && value.endsWith("]")) {
                return value.substring(1, value.length() - 1);
            }
        }
        return null;
    }

    /**
     * Used for both sides of the comparison. A voting field becomes a vote-count call bound to the
     * voting definition found for the parent rule. Any other name becomes a property access on the
     * target element.
     */
    private String createLhsOperand(Object fieldName, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
        if (isCm(fieldName)) {
            RuleActionDefinitionVersion actionVersion = ruleOperationMetadata.getRuleConditionOrActionDefinitionVersion();
            RuleDefinitionVersion ruleVersion = actionVersion.findParentRuleDefinitionVersion();
            VotingMetadataDefinitionVersion votingDefinitionVersion = searchVotingMetadataDefinitionVersion(ruleOperationMetadata.getItemDefinitionVersion(), ruleVersion.getDefinitionGuid());
            if (votingDefinitionVersion == null) {
                throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, new Object[]{"No voting definition version found for an approval condition. "
                        + "Please make sure that the rule \""+ruleVersion.getExternalName()+"\" is used within an approval state."});
            }
            return String.format(Locale.ENGLISH, DROOLS_TEMPLATE_OPERAND_CM, votingDefinitionVersion.getDefinition().getId(), fieldName);
        } else {
            return String.format(Locale.ENGLISH, DROOLS_TEMPLATE_OPERAND_FIELD, targetElement, fieldName);
        }
    }

    /**
     * A bracketed reference is compiled like a left operand, so it may itself be a voting field.
     * Any other value is escaped and written as a quoted string literal.
     */
    private String createRhsOperand(Object value, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
        String rhsField = getReferencedFieldName(value);
        if (rhsField != null) {
            return createLhsOperand(rhsField, targetElement, ruleOperationMetadata);
        } else {
            return "\"" + escape(value) + "\"";
        }
    }

    /**
     * The HTML flag is passed through as the fourth template argument of the item method.
     */
    private String getDroolStringForJournalField(Object[] arguments, TargetElement targetElement, boolean isHtmlField) {
        if (IS_EQUAL_RULE_OPERATION_CODE.equals(getCode())) {
            return createDroolsStringForJournalingField(DROOLS_TEMPLATE_EQUALS_JOURNALING, arguments, targetElement, isHtmlField);
        } else if (IS_NOT_EQUAL_RULE_OPERATION_CODE.equals(getCode())) {
            return createDroolsStringForJournalingField(DROOLS_TEMPLATE_NOT_EQUALS_JOURNALING, arguments, targetElement, isHtmlField);
        } else {
            return null;
        }
    }

    private String getDroolsStringForRichTextField(Object[] arguments, TargetElement targetElement) {
        if (IS_EQUAL_RULE_OPERATION_CODE.equals(getCode())) {
            return createDroolsStringForRichTextField(DROOLS_TEMPLATE_EQUALS_RICHTEXT, arguments, targetElement);
        } else if (IS_NOT_EQUAL_RULE_OPERATION_CODE.equals(getCode())) {
            return createDroolsStringForRichTextField(DROOLS_TEMPLATE_NOT_EQUALS_RICHTEXT, arguments, targetElement);
        } else {
            return null;
        }
    }

    /**
     * Takes any Object. Set.contains simply returns false for values that are not one of the
     * listed names.
     */
    private boolean isCm(Object object) {
        return CM_FIELDS.contains(object);
    }

    /**
     * Returns the first match found by walking every field's workflows. A workflow counts only if
     * the rule is bound to a state in it and it also holds voting metadata whose approval state
     * equals that state. Otherwise the search continues, and null is returned if nothing matches.
     */
    private VotingMetadataDefinitionVersion searchVotingMetadataDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion, String ruleGuid) {
        for (FieldDefinitionVersion field : itemDefinitionVersion.findFieldDefinitionVersions()) {
            for (WorkflowDefinitionVersion workflow : field.findWorkflowDefinitionVersions()) {
                String stateId = findStateBindedTo(workflow, ruleGuid);
                if (stateId != null) {
                    for (VotingMetadataDefinitionVersion voting : workflow.findVotingMetadataDefinitionVersions()) {
                        if (voting.getApprovalState().equals(stateId)) {
                            return voting;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the workflow's business-rule bindings with names passed through unchanged. The first
     * binding that lists the rule GUID decides the state. Validate throws if that binding names
     * anything other than exactly one state, and null is returned if no binding lists the GUID.
     */
    private String findStateBindedTo(WorkflowDefinitionVersion workflow, String ruleGuid) {
        List<WorkflowRuleTransformerHelper.BusinessRuleDto> dtos = _workflowRuleTransformerHelper.readBusinessRules(workflow, new Function<String, String>() {
            @Override
            public String apply(String from) {
                return from;
            }
        });
        for (WorkflowRuleTransformerHelper.BusinessRuleDto dto : dtos) {
            if (Iterables.contains(Lists.newArrayList(dto.getRules()), ruleGuid)) {
                Validate.isTrue(dto.getStates().length == 1);
                return dto.getStates()[0];
            }
        }
        return null;
    }
}
