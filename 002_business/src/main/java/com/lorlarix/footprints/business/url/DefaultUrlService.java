/*
 * Builds absolute URLs into the web application: a root URL, a base URL ending in the application
 * page, hash-routed record and test URLs, and a reporting page URL. The root comes from the
 * base-URL preference, which is swapped for the web-server URL preference for users whose
 * authentication method is web server. When that preference is empty, the root is assembled from
 * the external API configuration's protocol and port plus the host name resolved in init.
 * getBaseUrl adds an optional entry point and the page name to the root. Record and test URLs then
 * append a '#' fragment, optionally with a token query parameter inserted before it.
 */
package com.lorlarix.footprints.business.url;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.externalapi.ExternalApiConfigurationService;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;
import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultUrlService implements UrlService {

	/**
	 * Page name that getBaseUrl always appends last; record and test URLs put their '#' fragment
	 * right after it.
	 */
	private static final String APPLICATION_CONTEXT = "application.html";
	private static final String APPLICATION_NAME = "footprints";

	/**
	 * Page name appended by getReportingUrl after making sure exactly one '/' precedes it.
	 */
	private static final String REPORTING_URL = "rdPage.aspx";
	/**
	 * Security token appended to test URLs.<br>
	 * DO NOT USE THIS TOKEN IN PRODUCTION.
	 */
	protected static final String TEST_SECURITY_TOKEN = "TEST_SECURITY_TOKEN_PLACEHOLDER";

	private static final String REPORT_URL_PATTERN = "%s://%s:%d/%s/%s";
	private static final String DEFAULT_SCHEME = "http";
	private static final String DEFAULT_SCHEME_SECURE = "https";

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ExternalApiConfigurationService _externalApiConfigurationService;

	@Autowired
	private SystemPreferencesService _systemPreferencesService;

	@Autowired
	private UserManagementService _userManagementService;

	/**
	 * Resolved once by the PostConstruct init and used as the host segment of generated root URLs;
	 * URLs built before init runs would contain "null" here.
	 */
	private String _hostName;

	private String getRootUrl(ApplicationUser user) {
		StringBuilder baseUrl = new StringBuilder();;
		String baseUrlPreferences = getBaseUrlFromPreferences(user);
		// The preference value must be non-null; an empty string selects the generated URL.
		if (baseUrlPreferences.equals("")) {
			ExternalApiSystemConfigurationInfo configurationInfo = _externalApiConfigurationService.getSystemConfigurationInfo();
			baseUrl.append(configurationInfo.getProtocolUrlGeneration()).append("://");
			baseUrl.append(_hostName);
			if (configurationInfo.getPortUrlGeneration() != null) {
				baseUrl.append(":").append(configurationInfo.getPortUrlGeneration());
			}
			baseUrl.append("/").append(APPLICATION_NAME);
		} else {
			baseUrl.append(baseUrlPreferences); // the preference value is used as-is
		}
		return baseUrl.toString();
	}

	@Override
	public String getRootUrl() {
		// A null user skips the authentication-method lookup, so the plain base-URL preference is
		// always used.
		return getRootUrl(null);
	}

	@Override
	public String getUrlWithEntryPoint(String entryPoint, ApplicationUser user) {
		String rootUrl = getRootUrl(user);
		return rootUrl.concat(entryPoint);
	}

	/**
	 * Example: entry point "portal" gives root + "/portal/application.html". A null or blank entry
	 * point gives root + "/application.html".
	 */
	public String getBaseUrl(String entryPoint, ApplicationUser user) {
		StringBuilder baseUrl = new StringBuilder();
		baseUrl.append(getRootUrl(user));
		if (entryPoint != null && entryPoint.trim().length() > 0) {
			baseUrl.append("/").append(entryPoint);
		}
		baseUrl.append("/").append(APPLICATION_CONTEXT);

		return baseUrl.toString();
	}
	
	public String getBaseUrlFromPreferences(ApplicationUser user) {
		SystemPreferences prefs = _systemPreferencesService.getAllPreferences();
		String baseUrl = prefs.getBaseUrl();
		if (user != null) {
			// Runs the authentication-method lookup under the SYSTEM component context rather than
			// the caller's.
			AuthenticationMethod authenticationMethod = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, () -> 
				_userManagementService.findUserAuthenticationMethod(user));
			// The lookup must return a non-null method; only the WEBSERVER type changes the
			// result.
			if(authenticationMethod.isMethodType(AuthenticationMethodType.WEBSERVER)) {
				// users authenticated by the web server get the web server URL instead
				baseUrl = prefs.getWebServerUrl();
			}
		}
		return baseUrl;
	}

	@Override
	public String getRecordUrl(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, UrlRecordOperationType operation) {
		// An empty entry point and no token, so the base is root + "/application.html".
		return this.getRecordURL(itemDefinitionVersion, dynamicItemId, operation, "", false, null);
	}

	@Override
	public String getRecordUrl(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, UrlRecordOperationType operation, ApplicationUser user) {
		return this.getRecordURL(itemDefinitionVersion, dynamicItemId, operation, "", false, user);
	}

	/**
	 * Example: if getStringAction returns "view", the subtype parent is named "Tickets", the
	 * version id is 12 and the item id is 345, the result is base + "#view/tickets/12/345". Only
	 * VIEW and EDIT append the item id and require it to be non-null; other operations ignore
	 * dynamicItemId.
	 */
	protected String getRecordURL(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, UrlRecordOperationType operation,
			String entryPoint, boolean withTestSecurityToken, ApplicationUser user) {
		Validate.notNull(itemDefinitionVersion, "Item Definition Version cannot be null.");
		Validate.notNull(operation, "Record operation type cannot be null.");
		// Uses the name of the definition subtype's parent, lower-cased; every link in this chain
		// must be non-null.
		String definitionSubtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getParent().getName().toLowerCase();
		String baseUrl = getBaseUrl(entryPoint, user);
		StringBuilder recordUrl = new StringBuilder();
		recordUrl.append(baseUrl);
		recordUrl.append("#").append(operation.getStringAction());
		recordUrl.append("/").append(definitionSubtype);
		recordUrl.append("/").append(itemDefinitionVersion.getId());
		if (operation == UrlRecordOperationType.VIEW || operation == UrlRecordOperationType.EDIT) {
			Validate.notNull(dynamicItemId);
			recordUrl.append("/").append(dynamicItemId);
		}

		String url = recordUrl.toString();
		// The token goes into the query part ahead of the fragment, so the hash route stays
		// intact.
		if (withTestSecurityToken) {
			url = concatenateUrlWithToken(url, TEST_SECURITY_TOKEN);
		}
		return url;
	}

	protected String getTestUrl(String entryPoint, String customURLPart, boolean withTestSecurityToken, ApplicationUser user) {
		StringBuilder genericUrl = new StringBuilder();
		genericUrl.append(getBaseUrl(entryPoint, user));
		// The custom part becomes the whole fragment, for example "home" gives base + "#home".
		genericUrl.append("#").append(customURLPart);

		String url = genericUrl.toString();
		if (withTestSecurityToken) {
			url = concatenateUrlWithToken(url, TEST_SECURITY_TOKEN);
		}
		return url;
	}
	

	// Inserts the token as a query parameter in front of the '#' fragment.
	protected String concatenateUrlWithToken(String url, String securityToken) {
		StringBuilder urlWithToken = new StringBuilder();
		// The url must contain a '#', or index 1 does not exist. The -1 limit keeps an empty
		// fragment, so "a#" splits into "a" and "". Example: "h/application.html#view/t/1" becomes
		// "h/application.html?token=T#view/t/1".
		String[] urlSeparated = url.split("#", -1);
		urlWithToken.append(urlSeparated[0]);
		urlWithToken.append("?token=").append(securityToken);
		urlWithToken.append("#").append(urlSeparated[1]);

		return urlWithToken.toString();
	}

	@PostConstruct
	public void init() {
		try {
			// When the local host name cannot be resolved, "localhost" is used so that generated
			// URLs still have a host.
			_hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
			_hostName = "localhost";
		}
	}
	
	@Override
	public String getReportingUrl() {
		StringBuilder baseUrl = new StringBuilder();
		SystemPreferences prefs = _systemPreferencesService.getAllPreferences();
		String baseUrlPreferences = prefs.getScheduledReportUrl();
		if (baseUrlPreferences.equals("")) {
			ExternalApiSystemConfigurationInfo configurationInfo = _externalApiConfigurationService.getSystemConfigurationInfo();
			baseUrl.append(configurationInfo.getProtocolUrlGeneration()).append("://");
			String hostAddress = null;
			try {
				hostAddress = InetAddress.getLocalHost().getHostAddress();
			} catch( UnknownHostException ex) {
				// Falls back to the host name resolved in init when the address lookup fails.
				hostAddress = _hostName;
			}
			baseUrl.append(hostAddress);
			if (configurationInfo.getPortUrlGeneration() != null) {
				baseUrl.append(":").append(configurationInfo.getPortUrlGeneration());
			}
			// Adds a '/' before the application name only when the builder does not already end
			// with one.
			if(baseUrl.lastIndexOf("/") != baseUrl.length() -1){
				baseUrl.append("/");
			}
			baseUrl.append(APPLICATION_NAME);
		} else {
			baseUrl.append(baseUrlPreferences);
		}
		if(baseUrl.lastIndexOf("/") != baseUrl.length() -1){
			baseUrl.append("/");
		}
		baseUrl.append(REPORTING_URL);
		return baseUrl.toString();
	}

	private String alterUrlForScheduledReport(String url, String appPath, int portNumber) {
		Validate.notNull(url, "URL Cannot be Null");
		Validate.notNull(appPath, "Application context path cannot be Null");

		String appContextPath = appPath;
		String serverName = url.substring(0, url.indexOf(appPath));
		String localhost;
		try {
			localhost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			localhost = "localhost";
		}

		if (appContextPath.startsWith("/")) {
			appContextPath = appContextPath.replaceFirst("/", "");
		}

		if (appContextPath.endsWith("/")) {
			appContextPath = appContextPath.replaceAll("/$","");
		}

		if (serverName.contains(localhost+":"+portNumber)) {
			if (url.startsWith("https:")) {
				return String.format(REPORT_URL_PATTERN,DEFAULT_SCHEME_SECURE, localhost, portNumber, appContextPath, REPORTING_URL);
			}
			return String.format(REPORT_URL_PATTERN, DEFAULT_SCHEME, localhost, portNumber, appContextPath, REPORTING_URL);
		}

		return url;
	}
}
