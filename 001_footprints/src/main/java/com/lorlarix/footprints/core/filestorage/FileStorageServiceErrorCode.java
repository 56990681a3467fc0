/*
 * Error codes for the file storage service, each a constant of this type with a code from
 * Core.FileStorage.001 to 018 and a default message. The private constructor limits the instances
 * to these constants, and FileStorageServiceException carries one of them. Messages with
 * placeholders take their values from the exception's parameters array by position, so callers
 * must pass them in the order the message uses.
 */
package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class FileStorageServiceErrorCode extends ErrorCode {

    private static final long serialVersionUID = -4065916067514080492L;

    /**
     * Raised when the session login to the repository fails; takes no parameters.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.001",
        defaultMessage = "Cannot log in to repository.")
    public static final FileStorageServiceErrorCode LOGIN_FAILED = new FileStorageServiceErrorCode();

    /**
     * The single parameter fills the workspace slot.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.002",
        defaultMessage = "Cannot create Workspace: {0}")
    public static final FileStorageServiceErrorCode CANNOT_CREATE_WORKSPACE = new FileStorageServiceErrorCode();

    /**
     * Two parameters: the property name first, then the rejected value.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.003",
        defaultMessage = "Configuration property: {0} has wrong value: {1}.")
    public static final FileStorageServiceErrorCode WRONG_CONFIGURATION_PARAMETERS = new FileStorageServiceErrorCode();

    /**
     * Generic save failure without parameters; duplicate keys have their own code further down.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.004",
        defaultMessage = "Cannot add file to repository.")
    public static final FileStorageServiceErrorCode CANNOT_SAVE_FILE = new FileStorageServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.FileStorage.005",
        defaultMessage = "Cannot load file from repository.")
    public static final FileStorageServiceErrorCode CANNOT_LOAD_FILE = new FileStorageServiceErrorCode();

    /**
     * Takes no parameters, unlike FILE_DELETE_FAILURE, which names the file.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.006",
        defaultMessage = "Cannot delete file from repository.")
    public static final FileStorageServiceErrorCode CANNOT_DELETE_FILE = new FileStorageServiceErrorCode();

    /**
     * Takes no parameters, unlike FILE_NOT_FOUND, which names the missing file.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.007",
        defaultMessage = "Cannot locate file in repository (node not found).")
    public static final FileStorageServiceErrorCode NODE_NOT_FOUND = new FileStorageServiceErrorCode();

    /**
     * The single parameter identifies the file whose deletion failed.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.008",
        defaultMessage = "Failed to delete the file: {0}.")
    public static final FileStorageServiceErrorCode FILE_DELETE_FAILURE = new FileStorageServiceErrorCode();

    /**
     * The parameter is the URI that is already taken by another file.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.009",
        defaultMessage = "File URI {0} already used.")
    public static final FileStorageServiceErrorCode FILE_URI_ALREADY_USED = new FileStorageServiceErrorCode();

    /**
     * Two parameters: the file first, then the repository.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.010",
        defaultMessage = "Unexpected error retrieving file: {0} in repository: {1}.")
    public static final FileStorageServiceErrorCode UNEXPECTED_FILE_RETRIEVAL_FAILURE = new FileStorageServiceErrorCode();

    /**
     * The single parameter names the file that could not be found.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.011",
        defaultMessage = "File not found: {0}.")
    public static final FileStorageServiceErrorCode FILE_NOT_FOUND = new FileStorageServiceErrorCode();

    /**
     * Repository start-up failure, kept apart from the configuration error that follows.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.012",
        defaultMessage = "Cannot initialize repository.")
    public static final FileStorageServiceErrorCode CANNOT_INITIALIZE_REPOSITORY = new FileStorageServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.FileStorage.013",
        defaultMessage = "Repository configuration error.")
    public static final FileStorageServiceErrorCode REPOSITORY_CONFIGURATION_ERROR = new FileStorageServiceErrorCode();

    /**
     * The parameter is the database dialect that was not recognized.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.014",
        defaultMessage = "Unsupported database dialect: {0}")
    public static final FileStorageServiceErrorCode UNSUPPORTED_DATABASE_DIALECT = new FileStorageServiceErrorCode();

    /**
     * Save failure caused by a duplicate key, kept apart from CANNOT_SAVE_FILE so callers can tell
     * the two cases apart.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.015",
        defaultMessage = "Cannot save file because of duplicate key violation.")
    public static final FileStorageServiceErrorCode CANNOT_SAVE_WITH_DUPLICATE_KEY = new FileStorageServiceErrorCode();

    /**
     * Upload name check: the file name is blank. The next code covers a blank extension.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.016",
        defaultMessage = "Uploaded file has a blank name.")
    public static final FileStorageServiceErrorCode UPLOADED_FILE_NAME_IS_BLANK = new FileStorageServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.FileStorage.017",
        defaultMessage = "Uploaded file has a blank extension.")
    public static final FileStorageServiceErrorCode UPLOADED_FILE_EXTENSION_IS_BLANK = new FileStorageServiceErrorCode();

    /**
     * Two parameters: the file name first, then the extension.
     */
    @ErrorCodeValue(
        code = "Core.FileStorage.018",
        defaultMessage = "Filename {0} or extension {1} is not allowed.")
    public static final FileStorageServiceErrorCode UPLOADED_FILENAME_OR_EXTENSION_IS_NOT_ALLOWED = new FileStorageServiceErrorCode();

    /**
     * Constructor.
     */
    private FileStorageServiceErrorCode() {
    }
}
