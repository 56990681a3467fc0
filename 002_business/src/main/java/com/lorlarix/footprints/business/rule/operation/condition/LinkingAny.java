/*
 * Spring component for a BaseLinking condition with the code "linkingAny" and the label "Any"; all
 * evaluation comes from BaseLinking.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class LinkingAny extends BaseLinking {
    private static final String RULE_OPERATION_CODE = "linkingAny";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, 
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Any";
    /**
     * Comparison string handed to BaseLinking, which requires it to be non-blank.
     */
    private static final String CONDITION = "==";

    
    /**
     * Arguments and run behaviour are inherited unchanged.
     */
    public LinkingAny() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME,CONDITION);
    }
}
