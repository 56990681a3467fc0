/*
 * Spring component for a BaseLinking condition with the code "linkingEvery" and the label "Every";
 * all evaluation comes from BaseLinking.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class LinkingEvery extends BaseLinking {
    private static final String RULE_OPERATION_CODE = "linkingEvery";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, 
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Every";
    /**
     * Same comparison string as LinkingAny; BaseLinking requires it to be non-blank.
     */
    private static final String CONDITION = "==";

    
    /**
     * Arguments and run behaviour are inherited unchanged.
     */
    public LinkingEvery() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME,CONDITION);
    }
}
