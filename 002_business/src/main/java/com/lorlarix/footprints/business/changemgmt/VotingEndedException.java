/*
 * Voting exception built from an error code alone, with no parameters or item set.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingEndedException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingEndedException(ErrorCode errorCode) {
		super(errorCode);
	}

}
