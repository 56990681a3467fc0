/*
 * On logout, clears the portalType and portalParams attributes from the request's session and
 * leaves the response and authentication untouched; because getSession() without arguments creates
 * a session when none exists, the removal always runs against some session.
 */
package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;

public class PortalLogoutHandler implements LogoutHandler {
        public final static String PORTAL_TYPE = "portalType";
        public final static String PORTAL_PARAMS = "portalParams";

    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        NopUtils.unused(authentication);
        NopUtils.unused(response);
        request.getSession().removeAttribute(PORTAL_TYPE);
        request.getSession().removeAttribute(PORTAL_PARAMS);
    }
}
