/*
 * A voting-service exception made from an error code plus either a cause or message parameters; no
 * constructor takes the code alone or both extras.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingReasonUnknownException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingReasonUnknownException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public VotingReasonUnknownException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

}
