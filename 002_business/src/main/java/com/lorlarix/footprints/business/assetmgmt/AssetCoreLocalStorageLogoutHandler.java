/*
 * Spring Security logout handler that clears Asset Core security-token cookies. It asks
 * AssetCoreLocalStorageUtils for the request's session cookies to invalidate. For each one it gets
 * a cleared copy and adds that copy to the response so the client's cookie is overwritten. The
 * authentication argument is ignored, and when no cookies are found it only logs at debug level.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;

/**
 * Class that clears the security token from cookies at logout
 *
 */
public class AssetCoreLocalStorageLogoutHandler implements LogoutHandler {
    private static final Log LOG = LogFactory.getLog();

    public void logout(final HttpServletRequest request, final HttpServletResponse response, final Authentication authentication) {
        NopUtils.unused(authentication);
        List<Cookie> cookiesToInvalidate = AssetCoreLocalStorageUtils.findSessionCookiesToInvalidate(request);
        if (CollectionUtils.isNotEmpty(cookiesToInvalidate)) {
            for (Cookie cookie : cookiesToInvalidate) {
                Cookie clearedCookie = AssetCoreLocalStorageUtils.clearCookie(request, cookie);
                // A null cleared copy means that cookie is skipped and nothing is added to the
                // response.
                if (clearedCookie != null) {
                    response.addCookie(clearedCookie);
                    LOG.debug("Security token value has been cleared from cookie.");
                }
            }
        } else {
            LOG.debug("There is no security token in cookies!");
        }
    }
}
