/*
 * Spring component that holds the portal service delegate passed to setService and hands it back
 * from getService. The delegate sits in a plain field, so getService returns null until setService
 * has run.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.PortalServiceDelegate;

import org.springframework.stereotype.Component;

@Component
public class PortalServiceHolder implements ExternalServiceHolder<PortalServiceDelegate> {

    @Override
    public void setService(final PortalServiceDelegate portalServiceDelegate) {
        this._portalServiceDelegate = portalServiceDelegate;
    }

    @Override
    public PortalServiceDelegate getService() {
        return _portalServiceDelegate;
    }

    private PortalServiceDelegate _portalServiceDelegate;
}
