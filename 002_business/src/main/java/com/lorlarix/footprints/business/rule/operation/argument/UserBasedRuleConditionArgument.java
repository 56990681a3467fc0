/*
 * Turns a user-selector rule operation into quoted argument text for a generated Drools rule,
 * chosen by the operation's code. It gives the code alone for anyAgent and anyCustomer, the code
 * plus the found user's id for specificUser, and the code plus a Java-escaped value for any other
 * code.
 */
package com.lorlarix.footprints.business.rule.operation.argument;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.argument.RuleConditionArgument;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class UserBasedRuleConditionArgument extends RuleConditionArgument {

	private UserManagementService _userManagementService;

	public UserBasedRuleConditionArgument(String name, List<Class<? extends RuleCondition>> allowedRuleConditions, UserManagementService userManagementService) {
		super(name, allowedRuleConditions);

		_userManagementService = userManagementService;
	}

	@Override
	public String createDroolsString(Object argumentValue) {
		String operationCode = ((RuleOperationMetadata) argumentValue).getRuleOperation().getCode();
		switch (operationCode) {

			case "anyAgent":
			case "anyCustomer": {
				return "\"" + operationCode + "\"";
			}

			case "specificUser": {
				// The login is read from the first value of the second argument.
				Object specificValue = ((RuleOperationMetadata) argumentValue).getArguments().get(1).getValues().get(0).getValue();
				ApplicationUser user = _userManagementService.findUserByLogin((String) specificValue);
				if (user != null) {
					return "\"" + operationCode + "\", \"" + user.getId() + "\"";
				} else {
					// An unknown login still gives two items, the second empty: "specificUser",
					// "".
					return "\"" + operationCode + "\", \"" + "\"";
				}
			}
			default: {
				// Exactly two arguments are required before index 1 is read.
				if (((RuleOperationMetadata) argumentValue).getArguments().size() != 2) {
					throw new IllegalStateException();
				}
				Object specificValue = ((RuleOperationMetadata) argumentValue).getArguments().get(1).getValues().get(0).getValue();
				// Escaping stops a quote in the value from ending the literal early, e.g. a"b
				// becomes a\"b.
				String escapedSpecificValue = StringEscapeUtils.escapeJava((String) specificValue);
				return "\"" + operationCode + "\", \"" + escapedSpecificValue + "\"";
			}
		}
	}
}
