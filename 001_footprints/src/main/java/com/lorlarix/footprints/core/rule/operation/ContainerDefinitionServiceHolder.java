/*
 * A Spring component that keeps one ContainerDefinitionServiceDelegate supplied from outside
 * through setService. getService returns null until a delegate is set, and each later setService
 * call replaces the previous delegate.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import org.springframework.stereotype.Component;

@Component
public class ContainerDefinitionServiceHolder implements ExternalServiceHolder<ContainerDefinitionServiceDelegate> {

    private ContainerDefinitionServiceDelegate _containerDefinitionServiceDelegate;

    @Override
    public void setService(ContainerDefinitionServiceDelegate service) {

        _containerDefinitionServiceDelegate = service;
    }

    @Override
    public ContainerDefinitionServiceDelegate getService() {

        return _containerDefinitionServiceDelegate;
    }
}
