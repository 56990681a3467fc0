/*
 * A voting-service exception made from an error code, with or without an array of message
 * parameters, but never with a cause.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingNotStartedException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingNotStartedException(ErrorCode errorCode) {
		super(errorCode);
	}

	public VotingNotStartedException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

}
