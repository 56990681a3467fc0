/*
 * Spring component holding one ContainerDefinitionHelperDelegate supplied from outside through
 * setService; each call replaces the previously stored delegate.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import org.springframework.stereotype.Component;

@Component
public class ContainerDefinitionHelperHolder implements ExternalServiceHolder<ContainerDefinitionHelperDelegate> {
	private ContainerDefinitionHelperDelegate _containerDefinitionHelperDelegate;

	@Override
	public void setService(ContainerDefinitionHelperDelegate containerDefinitionHelperDelegate) {
		this._containerDefinitionHelperDelegate = containerDefinitionHelperDelegate;
	}
	
	@Override
	public ContainerDefinitionHelperDelegate getService() {
		// Returns null until setService has been called.
		return _containerDefinitionHelperDelegate;
	}
}
