/*
 * Rule rejection of an imported item. The rule messages are kept by reference, and the column
 * indexes stay null unless set later.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.rule.RuleExecutionMessage;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.Collection;

/**
 * The rules rejected an imported item; each rule message becomes one import error.
 */
public class ImportingServiceRuleException extends ImportingServiceException {
	private static final long serialVersionUID = 2861460950581737210L;
	private final Collection<RuleExecutionMessage> _ruleMessages;

	public ImportingServiceRuleException(ErrorCode errorCode, Collection<RuleExecutionMessage> ruleMessages) {
		super(errorCode);
		_ruleMessages = ruleMessages;
	}

	public Collection<RuleExecutionMessage> getRuleMessages() {
		return _ruleMessages;
	}
}
