/*
 * Declares the error codes for encryption failures, each a public static final instance of this
 * class annotated with a code string and a default message, numbered 001 to 008 in declaration
 * order. Six messages are fixed text. KEY_LENGTH_NOT_SUPPORTED expects two replacement values, the
 * key length for {0} and the algorithm name for {1}. INVALID_INITIALIZATION_INPUT_CHARACTERS
 * expects one value for {0}. Such values can be passed through EncryptionUtilsException's
 * constructors that take a parameters array next to the error code. If they are missing, the
 * placeholders have nothing to fill them.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * EncryptionUtils exception error codes.
 */
public final class EncryptionUtilsErrorCode extends ErrorCode
{
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -3476766402428569035L;

    /** NoSuchAlgorithmException */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.001",
            defaultMessage="The encryption algorithm is not supported or not available.")
    public static final EncryptionUtilsErrorCode NO_SUCH_ALGORITHM =
        new EncryptionUtilsErrorCode();

    /** InvalidPaddingException */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.002",
            defaultMessage="The padding is not supported or not available.")
    public static final EncryptionUtilsErrorCode INVALID_PADDING =
        new EncryptionUtilsErrorCode();

    /** InvalidKeyException */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.003",
            defaultMessage="Encryption support is not initialized or key is not valid.")
    public static final EncryptionUtilsErrorCode INVALID_KEY =
        new EncryptionUtilsErrorCode();

    /** IllegalBlockSizeException */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.004",
            defaultMessage="The block size is not valid.")
    public static final EncryptionUtilsErrorCode ILLEGAL_BLOCK_SIZE =
        new EncryptionUtilsErrorCode();

    /** InvalidKeySpecException */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.005",
            defaultMessage="{0} key length is not supported by {1} algorithm.")
    public static final EncryptionUtilsErrorCode KEY_LENGTH_NOT_SUPPORTED =
        new EncryptionUtilsErrorCode();

    /** AlreadyInitialized */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.006",
            defaultMessage="Encryption support already initialized.")
    public static final EncryptionUtilsErrorCode ENCRYPTION_ALREADY_INITIALIZED =
        new EncryptionUtilsErrorCode();

    /** ValidationFailed */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.007",
            defaultMessage="Encryption initialization validation failed.")
    public static final EncryptionUtilsErrorCode VALIDATION_FAILED =
        new EncryptionUtilsErrorCode();

    /** InvalidInitializationInputCharacters */
    @ErrorCodeValue(
            code="Infrastructure.Encryption.008",
            defaultMessage="Invalid initialization input characters: {0}")
    public static final EncryptionUtilsErrorCode INVALID_INITIALIZATION_INPUT_CHARACTERS =
        new EncryptionUtilsErrorCode();


    /**
     * Default Constructor.
     */
    private EncryptionUtilsErrorCode()
    {
        // Private, so the constants above are the only instances. Adding a code means declaring a
        // new annotated constant in this class with a code string not yet in use.
        super();
    }
}
