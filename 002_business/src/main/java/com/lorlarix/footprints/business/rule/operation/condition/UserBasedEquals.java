/*
 * Spring component for the "equal to" user-based condition. It passes equals as true to UserBased,
 * so run returns the raw match for the creator or updater. After injection, init builds the two
 * rule arguments: a field name, then a UserBasedRuleConditionArgument. That second argument offers
 * the customer, agent, specific user and specific agent options and receives the injected user
 * management service.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.business.rule.operation.argument.UserBasedRuleConditionArgument;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.condition.AnyAgent;
import com.lorlarix.footprints.core.rule.operation.condition.AnyCustomer;
import com.lorlarix.footprints.core.rule.operation.condition.SpecificAgent;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserBasedEquals extends UserBased {

    private static final String RULE_OPERATION_CODE = "userBasedEquals";

    @TranslatableSpecification(
	        namespace = TranslationNamespace.RULES, 
	        element = RULE_OPERATION_CODE, 
	        usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "equal to";

	/**
	 * Stays null until init runs, so getAllArguments depends on init having completed.
	 */
	private RuleOperationArgument[] _ruleOperationArguments;
	
	@Autowired
	private UserManagementService _userManagementService;
	
	@PostConstruct
	private void init() {
        _ruleOperationArguments = new RuleOperationArgument[]{
                new FieldNameArgument(),
				new UserBasedRuleConditionArgument(null, new ArrayList<Class<? extends RuleCondition>>() {
					private static final long serialVersionUID = 1L;
					{
						add(AnyCustomer.class);
						add(AnyAgent.class);
						add(SpecificUser.class);
						add(SpecificAgent.class);
					}
				}, _userManagementService) 
		};
	}

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Callers get a copy, so they cannot replace entries in the stored array.
        return Arrays.copyOf(_ruleOperationArguments, _ruleOperationArguments.length);
    }

    /**
     * true makes UserBased.run return the match without inverting it.
     */
    private static final boolean EQUALS = true;

    public UserBasedEquals() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, EQUALS);
    }
}
