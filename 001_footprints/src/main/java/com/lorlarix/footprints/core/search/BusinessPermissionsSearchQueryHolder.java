/*
 * Spring singleton that holds a BusinessPermissionsSearchQueryDelegate supplied at runtime through
 * setService, and hands it out through getService.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import org.springframework.stereotype.Component;

@Component
public class BusinessPermissionsSearchQueryHolder implements ExternalServiceHolder<BusinessPermissionsSearchQueryDelegate> {
    /**
     * Stays null until setService is called, so getService can return null.
     */
    private BusinessPermissionsSearchQueryDelegate _businessPermissionsSearchQueryDelegate;
    @Override
    public void setService(final BusinessPermissionsSearchQueryDelegate businessPermissionsSearchQueryDelegate) {
        _businessPermissionsSearchQueryDelegate = businessPermissionsSearchQueryDelegate;
    }

    @Override
    public BusinessPermissionsSearchQueryDelegate getService() {
        return _businessPermissionsSearchQueryDelegate;
    }
}
