/*
 * Spring component for a rule condition that compares an assignment field with one chosen user,
 * and applies to all targets in both condition groups. Before Drools rule text is generated,
 * createDroolsString looks up the user login held in the second argument through
 * UserManagementService. It replaces that login with the user's numeric id, then hands the
 * arguments to BaseRuleCondition to build the text.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.rule.operation.argument.StringArgument;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SpecificUser extends BaseRuleCondition {

    private static final String RULE_OPERATION_CODE = "specificUser";

    @TranslatableSpecification(
            namespace = TranslationNamespace.RULES, 
            element = RULE_OPERATION_CODE, 
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Specific user";

    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[]{
        new AllArgument()
    };

    /**
     * Argument positions matter: index 0 is the field and index 1 is the user login, which
     * createDroolsString reads and rewrites.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[]{
            //ASSIGNMENT
            new FieldArgument(),
            //USER
            new StringArgument()
    };

    @Autowired
    private UserManagementService _userManagementService;

    public SpecificUser() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    @Override
    public String createDroolsString(Object[] arguments, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
        // arguments[1] must be a String, or the cast throws ClassCastException.
        String userLogin = (String) arguments[1];

        ApplicationUser user = _userManagementService.getUserByLogin(userLogin);

        // When no user has this login, the login text is passed on unchanged.
        if (user != null) {
            //Replace the operation user login with its id
            arguments[1] = Long.toString(user.getId());
        }

        return super.createDroolsString(arguments, targetElement, ruleOperationMetadata);
    }

    @Override
    public final RuleOperationArgument[] getTargetType() {
        // Returns the shared static array as is, whereas getAllArguments returns a copy.
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // The copy is shallow: callers get their own array but share the argument objects.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup() {
        return RuleConditionGroup.BOTH;
    }
}
