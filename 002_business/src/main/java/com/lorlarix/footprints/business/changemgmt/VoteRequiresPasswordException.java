/*
 * Voting exception that records its dynamic item at construction, so getDynamicItem returns that
 * item without a setter call.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class VoteRequiresPasswordException extends DynamicItemVotingServiceException {

	private static final long serialVersionUID = 1L;

	public VoteRequiresPasswordException(ErrorCode errorCode, AggregateDynamicItem dynamicItem) {
		super(errorCode);
		setDynamicItem(dynamicItem);
	}

}
