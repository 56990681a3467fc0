package com.lorlarix.footprints.business.assetmgmt;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * The browser keeps the asset management server sessions of a user in cookies; they end with the
 * user's session.
 */
public final class AssetCoreLocalStorageUtils {

	/** Start of the names of the cookies holding an asset management server session. */
	public static final String SESSION_COOKIE_PREFIX = "AssetCoreSession";

	private AssetCoreLocalStorageUtils() {
	}

	public static List<Cookie> findSessionCookiesToInvalidate(HttpServletRequest request) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().startsWith(SESSION_COOKIE_PREFIX) && StringUtils.isNotEmpty(cookie.getValue())) {
					cookies.add(cookie);
				}
			}
		}
		return cookies;
	}

	/**
	 * An empty cookie of the same name that the browser drops at once.
	 */
	public static Cookie clearCookie(HttpServletRequest request, Cookie cookie) {
		Cookie cleared = new Cookie(cookie.getName(), "");
		cleared.setPath(StringUtils.defaultIfEmpty(request.getContextPath(), "/"));
		cleared.setMaxAge(0);
		return cleared;
	}
}
