/*
 * Validation failure of the rule service that can also carry the individual field messages. Only
 * the list constructor sets them, so getFieldMessages returns null after any other constructor.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.List;

public class RulesValidationException extends RuleServiceException {

  private static final long serialVersionUID = -2210327620474364234L;

  private List<RuleMessageObject> _fieldMessages;

  public List<RuleMessageObject> getFieldMessages() {
    return _fieldMessages;
  }

  protected RulesValidationException() {}

  public RulesValidationException(ApplicationException applicationException) {
    super(applicationException);
  }

  public RulesValidationException(ErrorCode errorCode) {
    super(errorCode);
  }

  public RulesValidationException(ErrorCode errorCode, Object[] parameters) {
    super(errorCode, parameters);
  }

  public RulesValidationException(ErrorCode errorCode, Throwable throwable) {
    super(errorCode, throwable);
  }

  public RulesValidationException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
    super(errorCode, parameters, throwable);
  }

  /**
   * Builds the single message parameter from the list's toString, so [{a}, b] becomes [a, b]. The
   * list is kept as given, not copied, and a null list throws NullPointerException here.
   */
  public RulesValidationException(ErrorCode errorCode, List<RuleMessageObject> fieldMessages) {
    // strips curly braces from the messages' text
    super(errorCode, new Object[] {fieldMessages.toString().replaceAll("(\\{)|(\\})", "")});
    this._fieldMessages = fieldMessages;
  }


}
