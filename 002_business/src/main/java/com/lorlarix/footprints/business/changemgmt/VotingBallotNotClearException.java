/*
 * Voting exception whose only constructor passes an error code and message parameters unchanged to
 * its parent.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingBallotNotClearException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingBallotNotClearException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

}
