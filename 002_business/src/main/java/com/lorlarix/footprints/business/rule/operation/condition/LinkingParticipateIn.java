/*
 * Spring component for a BaseLinking condition with the code "linkingParticipateIn" and the label
 * "Participates in", offering only the field name, link view and condition id arguments, with no
 * subConditions argument. Build-time link checks and the run-time search are inherited from
 * BaseLinking.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.ActionDefinitionVersionIdArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Arrays;

import org.springframework.stereotype.Component;

@Component
public class LinkingParticipateIn extends BaseLinking {
    private static final String RULE_OPERATION_CODE = "linkingParticipateIn";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, 
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Participates in";
    /**
     * Comparison string passed to BaseLinking, which rejects a blank value.
     */
    private static final String CONDITION = "==";
    
    /**
     * argument to field defined in model
     */
     private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
             new FieldNameArgument(),
             new CustomViewArgument("FP.view.criteriabuilder.conditions.LinkingConditions",true,false),
             new ActionDefinitionVersionIdArgument()
         };
    
    public LinkingParticipateIn() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME,CONDITION);
    }
    
    /**
     * Returns a copy of the three-argument array; the condition id stays third, where
     * BaseLinking.run reads it through ACTION_DEFINITION_VERSION_ID_ARGUMENT_INDEX.
     */
    @Override
    public RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }
}
