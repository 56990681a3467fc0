/*
 * Exception of the rule usage statistic service. Each constructor passes its arguments unchanged
 * to ApplicationException, and the protected no-argument one serves subclasses.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class RuleUsageStatisticServiceException extends ApplicationException {
  
  private static final long serialVersionUID = -5447628456455469731L;

  protected RuleUsageStatisticServiceException() {};
  
  public RuleUsageStatisticServiceException (ApplicationException applicationException) {
    super(applicationException);
  }
  
  public RuleUsageStatisticServiceException(ErrorCode errorCode) {
    super(errorCode);
  }
  
  /**
   * Unlike RuleServiceException, this constructor takes parameters as a plain array, not varargs,
   * so callers must wrap even a single parameter in an Object array.
   */
  public RuleUsageStatisticServiceException(ErrorCode errorCode, Object[] parameters) {
    super(errorCode, parameters);
  }
  
  public RuleUsageStatisticServiceException(ErrorCode errorCode, Throwable nestedThrowable) {
    super(errorCode, nestedThrowable);
  }

  public RuleUsageStatisticServiceException(ErrorCode errorCode, Object[] parameters,
          Throwable nestedThrowable) {
    super(errorCode, parameters, nestedThrowable);
  }

}
