/*
 * Two rule outcomes, PERMIT and DENY, with integer codes 0 and 1.
 */
package com.lorlarix.footprints.core.security;

public enum SecurityRuleResult {
	PERMIT(0),
	DENY(1);

	private final int _result;

	SecurityRuleResult(int result) {
		_result = result;
	}

	public int result(){
		return _result;
	}
}
