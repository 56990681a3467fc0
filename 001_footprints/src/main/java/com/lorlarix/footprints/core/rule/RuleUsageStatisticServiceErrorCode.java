/*
 * Holds the single error code of the rule usage statistic service, Core.RuleUsage.001. The private
 * constructor keeps it the only instance.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class RuleUsageStatisticServiceErrorCode extends ErrorCode {

  private static final long serialVersionUID = 2219467618227168966L;

  @ErrorCodeValue(
      code = "Core.RuleUsage.001",
      defaultMessage = "Rule usage statistic error.")
  public static final RuleUsageStatisticServiceErrorCode USAGE_STATISTIC_ERROR = new 
      RuleUsageStatisticServiceErrorCode();

  private RuleUsageStatisticServiceErrorCode() {}

}
