package com.lorlarix.footprints.core.systeminformation;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for system information service.
 */
public final class SystemInformationServiceErrorCode extends ErrorCode {

    /** This class serial version UID. */
    private static final long serialVersionUID = 1021814878689979792L;

    /** The system information: error reading installed configuration file. */
    @ErrorCodeValue(code = "Core.SystemInformation.001", defaultMessage = "Error reading installed configuration file.")
    public static final SystemInformationServiceErrorCode ERROR_READING_INSTALLED_CONFIGURATION_FILE = new SystemInformationServiceErrorCode();

    /**
     * Private constructor.
     */
    private SystemInformationServiceErrorCode() {
    }

}
