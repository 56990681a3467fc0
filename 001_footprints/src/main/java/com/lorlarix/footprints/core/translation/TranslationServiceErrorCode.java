/*
 * Defines the fixed set of translation error codes as constants, each carrying an identifier made
 * of Core.Translation plus a three-digit number and an English default message. The private
 * constructor makes these constants the only instances, and because it takes no arguments, each
 * constant's code and message come only from its annotation. Numbered placeholders such as {0} in
 * a message mark the slots for values supplied with the error, in index order.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class TranslationServiceErrorCode extends ErrorCode {
    
    private static final long serialVersionUID = 4197455670530150848L;
    
    @ErrorCodeValue(code = "Core.Translation.001", 
        defaultMessage = "Requested locale is not defined: {0}. Use the Translation Tool to create a new locale.")
    public static final TranslationServiceErrorCode UNDEFINED_LOCALE = new TranslationServiceErrorCode();
    
    /**
     * The message labels three slots: {0} is the element name, {1} the locale and {2} the string
     * usage type, so values must be supplied in that order.
     */
    @ErrorCodeValue(code = "Core.Translation.002", 
        defaultMessage = "No localized string exists. Application Element Name: {0} Locale: {1} String Usage Type: {2}")
    public static final TranslationServiceErrorCode NO_TRANSLATION_FOUND = new TranslationServiceErrorCode();    

    @ErrorCodeValue(code = "Core.Translation.003", 
        defaultMessage = "Application element not found: {0}.")
    public static final TranslationServiceErrorCode APPLICATION_ELEMENT_NOT_FOUND = new TranslationServiceErrorCode();    

    @ErrorCodeValue(code = "Core.Translation.004", 
        defaultMessage = "Translation export file is not valid.")
    public static final TranslationServiceErrorCode EXPORT_FILE_IS_INVALID = new TranslationServiceErrorCode();
    
    /**
     * {0} is the version found in the export and {1} the version expected, so swapping them makes
     * the message misleading.
     */
    @ErrorCodeValue(code = "Core.Translation.005", 
        defaultMessage = "Translation export is the wrong version. Exported version: {0};  Expected version: {1}")
    public static final TranslationServiceErrorCode EXPORT_IS_WRONG_VERSION = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.006", 
        defaultMessage = "Cannot delete system locale: {0}.")
    public static final TranslationServiceErrorCode CANNOT_DELETE_SYSTEM_RESOURCE_LOCALE = new TranslationServiceErrorCode();

    @ErrorCodeValue(code = "Core.Translation.007", 
        defaultMessage = "Export Schema definition not found: {0}.")
    public static final TranslationServiceErrorCode EXPORT_SCHEMA_DEFINITION_NOT_FOUND = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.008", 
        defaultMessage = "Translation import file not found: {0}.")
    public static final TranslationServiceErrorCode IMPORT_FILE_NOT_FOUND = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.009", 
        defaultMessage = "I/O error: {0}.")
    public static final TranslationServiceErrorCode TRANSLATION_IO_ERROR = new TranslationServiceErrorCode();
    
    /**
     * {0} and {1} are printed with no text between them, so any separator has to be part of the
     * supplied values.
     */
    @ErrorCodeValue(code = "Core.Translation.010", 
        defaultMessage = "Cannot delete system string value: {0}{1}.")
    public static final TranslationServiceErrorCode CANNOT_DELETE_SYSTEM_STRING_VALUE = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.011", 
        defaultMessage = "Cannot create string value with element type: {0}.")
    public static final TranslationServiceErrorCode CANNOT_CREATE_STRING_VALUE = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.012", 
        defaultMessage = "Product Release not defined.")
    public static final TranslationServiceErrorCode PRODUCT_RELEASE_NOT_DEFINED = new TranslationServiceErrorCode();
    
    /**
     * {0} is the usage type and {1} the element name, the reverse of the order used by
     * NO_TRANSLATION_FOUND.
     */
    @ErrorCodeValue(code = "Core.Translation.013", 
        defaultMessage = "Duplicate String usage type {0} found for Application Element Name {1}")
    public static final TranslationServiceErrorCode DUPLICATE_STRING_USAGE_TYPE = new TranslationServiceErrorCode();
    
    /**
     * This constant and the next share the same default message, so only the code string tells the
     * two cases apart in output.
     */
    @ErrorCodeValue(code = "Core.Translation.014", 
        defaultMessage = "Unexpected error when translating the value.")
    public static final TranslationServiceErrorCode ENUM_NAME_NOT_FOUND_AS_CONSTANT_FOR_TRANSLATION = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.015", 
        defaultMessage = "Unexpected error when translating the value.")
    public static final TranslationServiceErrorCode ENUM_CONSTANT_WITHOUT_TRANSLATION_ID = new TranslationServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Translation.016", 
        defaultMessage = "Could not import language: {0}.")
    public static final TranslationServiceErrorCode CANNOT_IMPORT_LANGUAGE = new TranslationServiceErrorCode();
    
    /**
     * Private, so no code outside this class can create further codes; a new error needs a new
     * annotated constant here with its own unused number.
     */
    private TranslationServiceErrorCode(){ super(); }

}
