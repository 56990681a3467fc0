/*
 * Spring component that holds the item-service delegate supplied from outside. getService returns
 * null until setService is called, and each later call replaces the held delegate.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import org.springframework.stereotype.Component;

@Component
public class DynamicItemServiceHolder implements ExternalServiceHolder<DynamicItemServiceDelegate> {

    private DynamicItemServiceDelegate _dynamicItemServiceDelegate;

    @Override
    public void setService(DynamicItemServiceDelegate service) {
        this._dynamicItemServiceDelegate = service;
    }

    @Override
    public DynamicItemServiceDelegate getService() {
        return _dynamicItemServiceDelegate;
    }
}
