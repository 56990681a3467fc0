/*
 * Provides the shared machinery for rule conditions: it turns argument metadata into plain values,
 * renders a condition as a Drools call to the item's run method, and offers helpers that
 * subclasses use to fill field-specific templates. createDroolsString walks getAllArguments in
 * order, fills autosubstituted slots itself and takes the rest from the caller's array. The
 * category tree helpers look up the tree definition through the injected container service and
 * collect the ids of matching nodes as Drools long literals. By default conditions belong to the
 * SERVER group and allow no quick logical operations or field variables.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.rule.RuleOperationArgumentMetadata;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.BaseRuleOperation;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceHolder;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.ActionDefinitionVersionIdArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for rules conditions.
 */
public abstract class BaseRuleCondition extends BaseRuleOperation implements RuleCondition {

    private final PredicateType[] _allowedQuickLogicalOperations = new PredicateType[0];

    /**
     * %1$s is the target element, used both as the cast receiver and as the Object argument, %2$s
     * is the operation code and %3$s is the comma-joined argument texts inside square brackets;
     * for target $i, code anyAgent and argument X this gives
     * (((MapAccessibleAggregateDynamicItem)$i).run((String)"anyAgent", (Object)$i, [X]) == true).
     */
    private static final String DROOLS_TEMPLATE
        = "(((MapAccessibleAggregateDynamicItem)%1$s).run((String)\"%2$s\", (Object)%1$s, [%3$s]) == true)";

    private static final String DROOLS_TEMPLATE_OPERAND_FIELD
        = "%1$s.%2$s";

    /**
     * Spring injects this and only searchTree uses it, so category lookups work only on
     * container-managed instances.
     */
    @Autowired
    private ContainerDefinitionServiceHolder _containerServiceHolder;

    /**
     * Creates base rule condition object.
     *
     * @param code Operation code.
     * @param name Operation display name.
     */
    public BaseRuleCondition(String code, String name) {
        super(code, name);
    }

    /**
     * Each metadata entry must carry exactly one value, or an IllegalStateException with no
     * message is thrown; values keep list order, and an empty list yields an empty array.
     */
    public Object[] convertToValues(List<RuleOperationArgumentMetadata> arguments) {
        Validate.notNull(arguments);
        Object[] argumentsValues = new Object[arguments.size()];
        int idx = 0;
        for (RuleOperationArgumentMetadata argument : arguments) {
            if (argument.getValues().size() != 1) {
                throw new IllegalStateException();
            }
            argumentsValues[idx++] = argument.getValues().get(0).getValue();
        }

        return argumentsValues;
    }

    /**
     * Null becomes an empty string, and anything else becomes its toString escaped for a Java
     * string literal, so a"b becomes a\"b; the calling templates supply the quotes.
     */
    protected String escape(Object value) {
        if (value != null) {
            return StringEscapeUtils.escapeJava(value.toString());
        } else {
            return "";
        }
    }

    /**
     * A missing item definition or an unknown field name gives false rather than an error, and the
     * two checks below behave the same way.
     */
    protected boolean isJournalingField(ItemDefinitionVersion itemDefinitionVersion, String fieldName) {
        if (itemDefinitionVersion != null) {
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldName);
            if (fieldDefinitionVersion != null) {
                return fieldDefinitionVersion.getIsJournalingField();
            }
        }
        return false;
    }

    protected boolean isCategoryField(ItemDefinitionVersion itemDefinitionVersion, String fieldName) {
        if (itemDefinitionVersion != null) {
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldName);
            if (fieldDefinitionVersion != null) {
                return fieldDefinitionVersion.getFieldType() == FieldType.CATEGORYTREEFIELD;
            }
        }
        return false;
    }

    protected boolean isHtmlField(ItemDefinitionVersion itemDefinitionVersion, String fieldName) {
        if (itemDefinitionVersion != null) {
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldName);
            if (fieldDefinitionVersion != null) {
                return fieldDefinitionVersion.getFieldType() == FieldType.HTMLEDITOR ||
                        fieldDefinitionVersion.getFieldType() == FieldType.HTMLFIELD;
            }
        }
        return false;
    }

    /**
     * Fills the template by position: %1$s is the target, %2$s the field name from arguments[0],
     * %3$s the escaped arguments[1] and %4$s true or false. arguments needs at least two entries,
     * and Locale.ENGLISH keeps formatting independent of the default locale.
     */
    protected String createDroolsStringForJournalingField(String template,
                                                          Object[] arguments,
                                                          TargetElement targetElement,
                                                          boolean stripHtml) {
        return String.format(Locale.ENGLISH, template,
                targetElement, arguments[0], escape(arguments[1]), BooleanUtils.toStringTrueFalse(stripHtml));
    }

    protected String createDroolsStringForRichTextField(String template,
                                                          Object[] arguments,
                                                          TargetElement targetElement) {
        return String.format(Locale.ENGLISH, template,
                targetElement, arguments[0], escape(arguments[1]));
    }

    /**
     * Only the target and arguments[0] reach the template, so a template that refers to %3$s would
     * throw MissingFormatArgumentException.
     */
    protected String createDroolsStringForJournalingFieldSpecial(String template,
                                                          Object[] arguments,
                                                          TargetElement targetElement) {
        return String.format(Locale.ENGLISH, template,
                targetElement, arguments[0]);
    }

    @Override
    public String createDroolsString(Object[] arguments, TargetElement targetElement,
    		RuleOperationMetadata ruleOperationMetadata) {
        RuleOperationArgument[] args = getAllArguments();

        StringBuilder argumentsBuilder = new StringBuilder();
        // Autosubstituted arguments take no value from the passed arguments array.
        int delta = 0;
        // Example: declared arguments [StringConstantArgument, FieldArgument, TextArgument] with
        // passed values ["Title", "x"] and target $t. Slot 0 raises delta to 1 and renders the
        // constant, slot 1 reads arguments[0] and renders $t.Title through FieldArgument, and slot
        // 2 reads arguments[1] and renders "x".
        for (int i = 0; i < args.length; i++) {
            RuleOperationArgument argument = args[i];
            Object argumentValue = null;
            if (argument instanceof AutosubstitutedRuleOperationArgument) {
               delta++;
	           // Only this autosubstituted kind receives a real value, the operation definition
	           // version id, so ruleOperationMetadata is read only here; the others receive null.
	           if (argument instanceof ActionDefinitionVersionIdArgument) {
	                   argumentValue = ruleOperationMetadata.getOperationDefinitionVersionId();
	           }
            } else {
              // arguments must hold one entry for each argument that is not autosubstituted, and
              // fewer entries raise ArrayIndexOutOfBoundsException.
              argumentValue = arguments[i - delta];
            }
            if (argument != null) {
                // The field name is qualified with the target element before rendering, so a null
                // value becomes target.null.
                if (argument instanceof FieldArgument) {
                    argumentValue = String.format(Locale.ENGLISH, DROOLS_TEMPLATE_OPERAND_FIELD,
                            targetElement, argumentValue);
                }
                argumentsBuilder.append(argument.createDroolsString(argumentValue));
            } else {
                // A null declared argument still takes up a position and is rendered as the quoted
                // text null.
                argumentsBuilder.append("\"null\"");
            }

            if (i < args.length - 1) {
                argumentsBuilder.append(", ");
            }
        }

        return String.format(DROOLS_TEMPLATE, targetElement, getCode(), argumentsBuilder.toString());
    }

    @Override
    public boolean isQuickLogicalOperationsAllowed() {
        return false;
    }

    @Override
    public boolean isFieldVariablesAllowed() {
        return false;
    }

    /**
     * Resolves fieldName on the rule's item definition, where it must exist, searches its category
     * tree and maps each matching node to its definition id plus L, so 42 becomes 42L and Drools
     * reads a long. Collections2.transform returns a lazy view that is recomputed on each
     * iteration.
     */
    protected Collection<String> searchCategoryTreeNodes(String fieldName,
                                                         RuleOperationMetadata ruleOperationMetadata,
                                                         Predicate<CategoryTreeNodeDefinitionVersion> beginWithPredicate) {
        ItemDefinitionVersion itemDefinitionVersion = ruleOperationMetadata.getItemDefinitionVersion();
        FieldDefinitionVersion fieldDefinitionVersion =
                itemDefinitionVersion.findFieldByInternalName(fieldName);

        Set<CategoryTreeNodeDefinitionVersion> idLists = searchTree(fieldDefinitionVersion.getCategoryTreeValue(),
                                        beginWithPredicate);
        Collection<String> longIds = Collections2.transform(idLists,
                new Function<CategoryTreeNodeDefinitionVersion, String>() {
                    @Override
                    public String apply(CategoryTreeNodeDefinitionVersion val) {
                        if (val != null) {
                            return val.getDefinition().getId() + "L";
                        } else {
                            return "";
                        }
                    }
                });

        return longIds;
    }

    /**
     * Takes the ACTIVE version of the tree and falls back to DRAFT; one of them must exist for the
     * walk to start.
     */
    private Set<CategoryTreeNodeDefinitionVersion> searchTree(String guid,
                Predicate<CategoryTreeNodeDefinitionVersion> predicate) {
        CategoryTreeNodeDefinitionVersion root =
                (CategoryTreeNodeDefinitionVersion)_containerServiceHolder.getService()
                .findDefinitionVersionByDefinitionGuidAndStatus(guid, DefinitionVersionStatus.ACTIVE);
        if (root == null) {
            root = (CategoryTreeNodeDefinitionVersion)_containerServiceHolder.getService()
                    .findDefinitionVersionByDefinitionGuidAndStatus(guid, DefinitionVersionStatus.DRAFT);
	    }

        Set<CategoryTreeNodeDefinitionVersion> ids = Sets.newHashSet();
        searchTree(root, ids, predicate);
        return ids;
    }

    /**
     * Walks the tree depth first and tests the predicate on every node, the root included; the
     * HashSet keeps a node reached by two paths only once.
     */
    private void searchTree(CategoryTreeNodeDefinitionVersion node, Set<CategoryTreeNodeDefinitionVersion> foundNodes,
                            Predicate<CategoryTreeNodeDefinitionVersion> predicate) {
        if (predicate.apply(node)) {
            foundNodes.add(node);
        }
        Set<CategoryTreeNodeDefinitionVersion> tree = node.findToDefinitionVersions(CategoryTreeNodeDefinitionVersion.class);
        for (CategoryTreeNodeDefinitionVersion child : tree) {
            searchTree(child, foundNodes, predicate);
        }
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup() {
        return RuleConditionGroup.SERVER;
    }

    /**
     * Returns the shared empty array, in line with isQuickLogicalOperationsAllowed returning
     * false.
     */
    @Override
    public PredicateType[] getAllowedQuickLogicalOperations() {
        return _allowedQuickLogicalOperations;
    }

}
