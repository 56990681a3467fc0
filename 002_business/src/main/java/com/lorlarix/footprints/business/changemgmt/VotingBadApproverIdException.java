/*
 * Voting exception whose only constructor passes an error code and message parameters unchanged to
 * its parent.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingBadApproverIdException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingBadApproverIdException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

}
