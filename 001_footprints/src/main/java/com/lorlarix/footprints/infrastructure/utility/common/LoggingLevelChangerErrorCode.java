package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for LoggingLevelChanger object.
 */
public class LoggingLevelChangerErrorCode extends ErrorCode
{
   /**
     * The java serial version UID.
     */
    private static final long serialVersionUID = 2015508450710003758L;

   /**
    * Property <code>log4j.properties</code>doesn't exist in expected directory.
    */
   @ErrorCodeValue(
      code = "Infrastructure.LoggingLevelChanger.001",
      defaultMessage = "Properties file does not exist: classpath:log4j.properties")
   public static final LoggingLevelChangerErrorCode FILE_NOT_EXISTS = new LoggingLevelChangerErrorCode();

    /**
     * Exception occur when changes are saved into log4j.properties.
     */
    @ErrorCodeValue(
            code = "Infrastructure.LoggingLevelChanger.002",
            defaultMessage = "Exception occurs when changes are saved into log4j.properties.")
    public static final LoggingLevelChangerErrorCode EXCEPTION_ON_SAVE = new LoggingLevelChangerErrorCode();

    /**
     * Exception occurs when properties are loaded from classpath:log4j.properties.
     */
    @ErrorCodeValue(
            code = "Infrastructure.LoggingLevelChanger.003",
            defaultMessage = "Exception occurs when properties are loaded from classpath:log4j.properties.")
    public static final LoggingLevelChangerErrorCode EXCEPTION_ON_LOAD = new LoggingLevelChangerErrorCode();

    /**
     * Message filter is not syntactically valid. Package names are in lowercase and class names are in mixed case.
     */
    @ErrorCodeValue(
            code = "Infrastructure.LoggingLevelChanger.004",
            defaultMessage = "Specified package filter '{0}' is not valid. Package names are in lowercase and class names are in mixed case.")
    public static final LoggingLevelChangerErrorCode NOT_VALID_PACKAGE_FILTER = new LoggingLevelChangerErrorCode();

    /**
    * Logger level can not identify a packages. Given filter to packages is empty.
    */
    @ErrorCodeValue(
      code = "Infrastructure.LoggingLevelChanger.005",
      defaultMessage = "Package filter not specified.")
   public static final LoggingLevelChangerErrorCode PACKAGE_FILTER_NOT_SPECIED = new LoggingLevelChangerErrorCode();


}
