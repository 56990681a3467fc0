/*
 * Voting exception built from an error code alone; no parameters, item or definition ids are set.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingInvalidSecurityIdException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingInvalidSecurityIdException(ErrorCode errorCode) {
		super(errorCode);
	}

}
