/*
 * Declares the image storage error codes as fixed constants, each bound by its annotation to a
 * code string and a default message. Callers pass these instances to ImageStorageServiceException.
 * The class is final and its constructor private, so no instances other than these constants can
 * be made.
 */
package com.lorlarix.footprints.core.imagestorage;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class ImageStorageServiceErrorCode extends ErrorCode {
    
    private static final long serialVersionUID = -9081281293341809002L;

    /**
     * Codes are numbered Core.ImageStorage.001 to 009 in declaration order.
     */
    @ErrorCodeValue(code = "Core.ImageStorage.001", defaultMessage = "URI syntax exception.")
    public static final ImageStorageServiceErrorCode URI_SYNTAX_EXCEPTION = new ImageStorageServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.ImageStorage.002", defaultMessage = "UTF-8 encoding is unsupported.")
    public static final ImageStorageServiceErrorCode UNSUPPORTED_ENCODING_UTF8 = new ImageStorageServiceErrorCode();
    
    /**
     * From here on the constants are declared with the base ErrorCode type, though each one is
     * still an ImageStorageServiceErrorCode instance.
     */
    @ErrorCodeValue(code = "Core.ImageStorage.003", defaultMessage = "Uploaded file has a blank name.")
    public static final ErrorCode FILE_NAME_IS_BLANK = new ImageStorageServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.ImageStorage.004", defaultMessage = "Uploaded file is empty.")    
    public static final ErrorCode FILE_IS_EMPTY = new ImageStorageServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.ImageStorage.005", defaultMessage = "File size exceeds the allowable limit.")    
    public static final ErrorCode MAX_FILE_SIZE_LIMIT = new ImageStorageServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.ImageStorage.006", defaultMessage = "Uploaded file has a blank extension.")
    public static final ErrorCode FILE_EXTENSION_IS_BLANK = new ImageStorageServiceErrorCode();
    
    /**
     * Its message has one placeholder, {0}, so it needs a single parameter, such as the rejected
     * extension.
     */
    @ErrorCodeValue(code = "Core.ImageStorage.007", defaultMessage = "File extension {0} is not allowed.")
    public static final ErrorCode FILE_EXTENSION_IS_NOT_ALLOWED = new ImageStorageServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.ImageStorage.008", defaultMessage = "File library is blank.")
    public static final ErrorCode FILE_LIBRARY_IS_BLANK = new ImageStorageServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.ImageStorage.009", defaultMessage = "Image style is blank.")
    public static final ErrorCode IMAGE_STYLE_IS_BLANK = new ImageStorageServiceErrorCode();
    
    private ImageStorageServiceErrorCode() { 
            
        /* Empty to prevent accidental instantiation further than the internal constants */
    }
}
