package com.lorlarix.footprints.core.rule.operation.action;

/**
 * Holds a service that the business part hands in at its start; the core's beans
 * "sendSurvey", "queuePendingAdvancedAction", "executePendingAdvancedAction" and
 * "hasPendingAdvanceActions" are instances (core-beans.xml).
 */
public class DefaultExternalServiceHolder<T> implements ExternalServiceHolder<T> {

	private volatile T _service;

	@Override
	public void setService(T service) {
		_service = service;
	}

	@Override
	public T getService() {
		return _service;
	}
}
