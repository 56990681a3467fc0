/*
 * A voting-service exception built from an error code alone, with no message parameters and no
 * cause.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VotingNotFoundSecurityIdException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VotingNotFoundSecurityIdException(ErrorCode errorCode) {
		super(errorCode);
	}

}
