/*
 * Spring component for the "is not equal to" user-based condition. It passes equals as false to
 * UserBased, so run inverts the match: the condition holds when the creator or updater does not
 * satisfy the chosen option. After injection, init builds the same two arguments as the equals
 * variant. These are a field name and a UserBasedRuleConditionArgument offering the customer,
 * agent, specific user and specific agent options with the injected user management service.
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
public class UserBasedNotEquals extends UserBased {

    private static final String RULE_OPERATION_CODE = "userBasedNotEquals";

    @TranslatableSpecification(
	        namespace = TranslationNamespace.RULES, 
	        element = RULE_OPERATION_CODE, 
	        usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "is not equal to";

    /**
     * false inverts run's match, so an unknown option or an item whose user cannot be resolved
     * also satisfies this condition.
     */
    private static final boolean EQUALS = false;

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
        // Returns a shallow copy so callers cannot replace entries in the stored array.
        return Arrays.copyOf(_ruleOperationArguments, _ruleOperationArguments.length);
    }

    public UserBasedNotEquals() {
        // Registers under the code "userBasedNotEquals" with the translatable label "is not equal
        // to".
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, EQUALS);
    }
}
