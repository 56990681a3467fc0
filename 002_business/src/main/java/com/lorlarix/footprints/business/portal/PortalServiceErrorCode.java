/*
 * Lists the portal and console error codes Business.Portal.001 to 014, each with a default message
 * from @ErrorCodeValue. The private constructor makes these fourteen constants the only instances.
 * They cover naming rules for portals and consoles, protection of the system portal and system
 * consoles, checks on logo files, and removing a portal that a role is linked to.
 */
package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of portals and consoles.
 */
public final class PortalServiceErrorCode extends ErrorCode {
	private static final long serialVersionUID = 701212491672030391L;

	/**
	 * Only this code's message has a {0} placeholder, for the console name that clashes;
	 * PORTAL_NAME_ALREADY_EXISTS below has none.
	 */
	@ErrorCodeValue(code = "Business.Portal.001", defaultMessage = "A console named {0} already exists.")
	public static final PortalServiceErrorCode CONSOLE_NAME_ALREADY_EXISTS = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.002", defaultMessage = "The console name is blank.")
	public static final PortalServiceErrorCode CONSOLE_NAME_IS_BLANK = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.003", defaultMessage = "The system portal cannot be edited.")
	public static final PortalServiceErrorCode EDITING_SYSTEM_PORTAL = new PortalServiceErrorCode();

	/**
	 * The four logo codes cover separate cases: an extension that is not allowed, an empty file, a
	 * blank file name, and a URI that cannot be parsed.
	 */
	@ErrorCodeValue(code = "Business.Portal.004", defaultMessage = "The logo file extension is not allowed.")
	public static final PortalServiceErrorCode LOGO_FILE_INVALID_EXTENSION = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.005", defaultMessage = "The logo file is empty.")
	public static final PortalServiceErrorCode LOGO_FILE_IS_EMPTY = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.006", defaultMessage = "The logo file name is blank.")
	public static final PortalServiceErrorCode LOGO_FILE_NAME_IS_BLANK = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.007", defaultMessage = "The logo URI cannot be parsed.")
	public static final PortalServiceErrorCode LOGO_URI_PARSING_EXCEPTION = new PortalServiceErrorCode();

	/**
	 * NOT_FOUND_SYSTEM_PORTAL_EXCEPTION and SYSTEM_PORTAL_LOGO_RESOURCE_LOADING are about the
	 * system portal being unavailable. EDITING_SYSTEM_PORTAL and REMOVING_SYSTEM_PORTAL are about
	 * refusing a change to it.
	 */
	@ErrorCodeValue(code = "Business.Portal.008", defaultMessage = "The system portal was not found.")
	public static final PortalServiceErrorCode NOT_FOUND_SYSTEM_PORTAL_EXCEPTION = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.009", defaultMessage = "A portal with this name already exists.")
	public static final PortalServiceErrorCode PORTAL_NAME_ALREADY_EXISTS = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.010", defaultMessage = "The portal name is blank.")
	public static final PortalServiceErrorCode PORTAL_NAME_IS_BLANK = new PortalServiceErrorCode();

	/**
	 * Removal has three guards: a role association, a system console and the system portal.
	 */
	@ErrorCodeValue(code = "Business.Portal.011", defaultMessage = "A portal associated with a role cannot be removed.")
	public static final PortalServiceErrorCode REMOVING_PORTAL_WITH_ROLE_ASSOCIATION = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.012", defaultMessage = "A system console cannot be removed.")
	public static final PortalServiceErrorCode REMOVING_SYSTEM_CONSOLE = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.013", defaultMessage = "The system portal cannot be removed.")
	public static final PortalServiceErrorCode REMOVING_SYSTEM_PORTAL = new PortalServiceErrorCode();

	@ErrorCodeValue(code = "Business.Portal.014", defaultMessage = "Cannot load the logo of the system portal.")
	public static final PortalServiceErrorCode SYSTEM_PORTAL_LOGO_RESOURCE_LOADING = new PortalServiceErrorCode();

	private PortalServiceErrorCode() {
	}
}
