/*
 * Lists the rule service's error codes as constants of a final class with a private constructor,
 * so the six instances declared here are the only ones. Each pairs a code from Core.Rule.001 to
 * Core.Rule.006 with a default message, and most messages hold a {0} placeholder for one
 * parameter.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class RuleServiceErrorCode extends ErrorCode {

  private static final long serialVersionUID = 1L;

  @ErrorCodeValue(code = "Core.Rule.001", defaultMessage = "Rule syntax error: {0}.")
  public static final RuleServiceErrorCode RULE_UNABLE_COMPILE = new RuleServiceErrorCode();

  @ErrorCodeValue(
      code = "Core.Rule.002",
      defaultMessage = "Business Rule validation error. Wrong field values: {0}.")
  public static final RuleServiceErrorCode FAILED_RULE_VALIDATION = new RuleServiceErrorCode();

  @ErrorCodeValue(
      code = "Core.Rule.003",
      defaultMessage = "Unable to build business rule from definition: {0}." )
  public static final RuleServiceErrorCode RULE_UNABLE_BUILD = new RuleServiceErrorCode();

  @ErrorCodeValue(
      code = "Core.Rule.004",
      defaultMessage = "Could not find rule condition with code \'{0}\'")
  public static final RuleServiceErrorCode RULE_CONDITION_NOT_FOUND = new RuleServiceErrorCode();

  @ErrorCodeValue(
      code = "Core.Rule.005",
      defaultMessage = "Could not find rule action with code \'{0}\'")
  public static final RuleServiceErrorCode RULE_ACTION_NOT_FOUND = new RuleServiceErrorCode();

  /**
   * RuleService's DefaultServiceError annotation names this field by string, so its name must not
   * change on its own.
   */
  @ErrorCodeValue(
      code = "Core.Rule.006",
      defaultMessage = "Unexpected rule error.")
  public static final RuleServiceErrorCode UNEXPECTED_RULE_ERROR = new RuleServiceErrorCode();
  
  private RuleServiceErrorCode() {}
  
}
