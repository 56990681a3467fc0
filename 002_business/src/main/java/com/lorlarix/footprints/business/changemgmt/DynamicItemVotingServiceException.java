/*
 * Base exception for voting failures. It passes an error code, with optional message parameters or
 * a cause, to ApplicationException, and it carries the affected item and voting definition ids.
 * Those two are not set by any constructor here and stay null until their setters are called.
 */
package com.lorlarix.footprints.business.changemgmt;

import java.util.Set;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of a change-approval vote; carries the item and the voting definitions concerned when known.
 */
public class DynamicItemVotingServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	private AggregateDynamicItem _dynamicItem;

	/**
	 * Despite the singular name, holds a set of voting definition ids.
	 */
	private Set<Long> _votingDefinitionId;

	public DynamicItemVotingServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public DynamicItemVotingServiceException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

	public DynamicItemVotingServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public AggregateDynamicItem getDynamicItem() {
		return _dynamicItem;
	}

	public void setDynamicItem(AggregateDynamicItem dynamicItem) {
		_dynamicItem = dynamicItem;
	}

	public Set<Long> getVotingDefinitionId() {
		return _votingDefinitionId;
	}

	public void setVotingDefinitionId(Set<Long> votingDefinitionId) {
		_votingDefinitionId = votingDefinitionId;
	}

}
