/*
 * Rule service exception that adds nothing to ApplicationException: every constructor forwards its
 * arguments unchanged, and the protected no-argument one lets subclasses such as
 * RulesValidationException exist.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class RuleServiceException extends ApplicationException {

  private static final long serialVersionUID = -5924255885480642984L;

  protected RuleServiceException() { };

  public RuleServiceException(ApplicationException applicationException) {
    super(applicationException);
  }

  public RuleServiceException(ErrorCode errorCode) {
    super(errorCode);
  }

  /**
   * Because this overload is varargs, a call with an ErrorCode and a Throwable resolves to the
   * Throwable constructor below, not to this one.
   */
  public RuleServiceException(ErrorCode errorCode, Object... parameters) {
    super(errorCode, parameters);
  }

  public RuleServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
    super(errorCode, parameters, throwable);
  }

  public RuleServiceException(ErrorCode errorCode, Throwable throwable) {
    super(errorCode, throwable);
  }
  
}
