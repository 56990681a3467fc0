/*
 * Declares the single system preferences error code as a shared constant, whose code and default
 * message come from its annotation.
 */
package com.lorlarix.footprints.core.systempreference;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error code for default system preferences service error
 */
public final class SystemPreferencesServiceErrorCode extends ErrorCode {

	/**
	 * Private constructor, so this class itself creates only the one constant instance below.
	 */
	private SystemPreferencesServiceErrorCode() {
		// do nothing
	}

	private static final long serialVersionUID = -4065916067514080492L;

	@ErrorCodeValue(code = "Core.SystemPreferences.001", defaultMessage = "Unexpected error accessing system preferences.")
	public static final SystemPreferencesServiceErrorCode SYSTEM_PREFERENCES_ERROR = new SystemPreferencesServiceErrorCode();

}
