package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.annotation.PostConstruct;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Encryption/decryption/hashing utility.
 */
@Component
public final class EncryptionUtils {
    // Algorithm parameters used for the encryption, decryption and hashing operations.
    static final String CIPHER_ALGORITHM_NAME = "AES";

    private static final String CIPHER_ALGORITHM_SPEC = "AES/CBC/PKCS5Padding";

    private static final String HASH_ALGORITHM = "SHA-256";

    private static final int SALT_SIZE = 8;

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private static final String DEFAULT_SECURE_RANDOM_ALGORITHM = "SHA1PRNG";

    public static final int NUMBER_OF_INITIALIZATION_BYTES = 20;

    private static final int KEY_STRENGTH_128 = 128;

    private static final int KEY_STRENGTH_256 = 256;

    private static final int DEFAULT_PBE_ALGORITHM_ITERATION_COUNT = 20;

    private static final int BITS_IN_BYTES = 8;

    private static final int RADIX_32 = 32;

    private static final byte OBFUSCATE_SYSTEM_DATA_SHIFT = 3;

    private static final String NULL_PARAMETER_MESSAGE = " parameter cannot be null.";

    // Current setup specified values.
    private static int _EncryptionStrength = KEY_STRENGTH_128;

    private static final String NEW_LINE = "\r\n";

    private static final String CRYPTO_BLOCK_DELIMITER = "|";

    // Salt used when deriving keys and creating system hashes.
    private static final byte[] SYSTEM_SALT =
            EncodingUtils
                    .getUTF8Bytes("fdgdhvkjbkbklblkblnpjpk';l'la';hjhklhlkj;k;la';a;a;a;'mbmbmnvnvnbcbvcbvcbvxbvxgfdfdgfjhgkjhklj;lk;''la'la'la';a;,nmnmbmnbvhgjhfhgfhgffdhgdytdtdeytdytdrfhgvjvjvmnbmnbmb,,mb,.b,mnb.n.mbmb.mbmM<<?L;'kl");

    // Characters used to build the random prefix of encrypted text.
    private static final char[] RANDOM_ASCII_CHARS_SOURCE = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVXYZ!#$%&*+,-.;[{<]}>^~?_"
            .toCharArray();

    private static final int NUMBER_OF_RANDOM_CHARS = 2;

    private static final int IV_PARAMETER_LENGTH = 16;

    private static final int INITIALIZATION_DATA_LENGTH = 3;

    private static final String[] INVALID_PASSPHRASE_CHARACTERS =
            { "\"", "(", ")", "[", "]", "{", "}", "=", "&", "|", "%", "*", "\\", "/", "select", "http" };

    private static Key _InternalKey;

    private static InitializationData _CurrentInitializationData;

    private static String _Data0;

    private static String _Data1;

    private static String _Data2;

    /**
     * @param internalKey the internalKey to set
     */
    protected static void setInternalKey(Key internalKey) {
        _InternalKey = internalKey;
    }

    /**
     * @param initializationData the currentInitializationData to set
     */
    protected static void setCurrentInitializationData(InitializationData initializationData) {
        _CurrentInitializationData = initializationData;
        if (initializationData != null) {
            _EncryptionStrength = initializationData.getEncryptionStrength();
        }
    }

    @Value("#{environment.EncryptionStrength}")
    private void setEncryptionStrength(int encryptionStrength) {
        _EncryptionStrength = encryptionStrength;
    }

    /**
     * @return the _EncryptionStrength
     */
    public static int getEncryptionStrength() {
        return _EncryptionStrength;
    }

    /**
     * @param data0 the _Data0 to set
     */
    @Value("#{environment.Data0}")
    private void setData0(String data0) {
        _Data0 = data0;
    }

    /**
     * @param data1 the _Data1 to set
     */
    @Value("#{environment.Data1}")
    private void setData1(String data1) {
        _Data1 = data1;
    }

    /**
     * @param data2 the _Data2 to set
     */
    @Value("#{environment.Data2}")
    private void setData2(String data2) {
        _Data2 = data2;
    }

    /**
     * @return the currentInitializationData
     */
    protected static InitializationData getCurrentInitializationData() {
        return _CurrentInitializationData;
    }

    public static InitializationData sampleInitializationData(InitializationData sampleData) {
        InitializationData data = sampleData;
        if (sampleData == null) {
            data = _CurrentInitializationData;
        }
        InitializationData sample = new InitializationData(data);

        sample.setData3(getInternalKeyValue(data));

        sample.setData4(getInput(data));

        return sample;
    }

    protected EncryptionUtils() {

    }

    /**
     * Required initialization method.
     */
    @PostConstruct
    private void initialize() {
        // Create initialization data object from application properties.
        InitializationData fileInitializationData = new InitializationData(_Data0, _Data1, _Data2, _EncryptionStrength);

        // If application properties hold values for an initialization entry then set the initialization data using
        // them.
        if (fileInitializationData.isValid()) {
            setInitializationData(fileInitializationData);
        }

    }

    /**
     * Create initialization data based on the input specified.
     * 
     * Notes: This method should only be used when manually creating initialization data that is neither currently in
     * use nor installed. This method is useful only for creating stand alone initialization data.
     * 
     * input - Input to set up in initialization.
     */
    public static InitializationData createInitializationData(String input) {
        return createInitializationData(input, _EncryptionStrength);
    }

    /**
     * Create initialization data based on the input and encryption strength specified.
     * 
     * Notes: This method should only be used when manually creating initialization data that is neither currently in
     * use nor installed. This method is useful only for creating stand alone initialization data.
     * 
     * input - Input to set up in initialization.
     */
    public static InitializationData createInitializationData(String input, int encryptionStrength) {
        Validate.isTrue(StringUtils.isNotBlank(input), "Initialization input is null or empty.");

        // A random internal encryption key will be created.
        Key newKey = generateSymmetricKey(encryptionStrength);

        return createInitializationData(input, newKey, encryptionStrength);
    }

    /**
     * Create initialization data for the new input specified using the current initialization data input and this
     * specified encryption strength.
     * 
     * Notes: This method should only be used when manually creating initialization data. The initialization data
     * created should not be installed. This method is useful only for testing or creating of stand alone initialization
     * data.
     * 
     * originalInput - The current application initialization input. newInput - New input to create initialization data
     * for.
     */
    public static InitializationData createInitializationData(String originalInput, String newInput,
            int encryptionStrength) {
        InitializationData newInitializationData;

        // The input passed in has to match the current application initialization input in order to be able to proceed.
        if (isValidInput(originalInput)) {

            // Create a new initialization data using the new input passed in and the existing internal encryption key
            // of the application.
            newInitializationData = createInitializationData(newInput, _InternalKey, encryptionStrength);
        } else {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.VALIDATION_FAILED);
        }

        return newInitializationData;
    }

    private static InitializationData createInitializationData(String input, Key encryptionKey, int encryptionStrength) {
        validateInitializationInput(input);

        // Ensure the constructed encryption key is not null.
        Validate.isTrue(encryptionKey != null, "Internal encryption key is null or empty.");

        // Verify that the passed in encryption strength value is supported.
        validateEncryptionStrength(encryptionStrength);

        InitializationData newData = null;

        // Create a random input key source.
        byte[] keySource = generateRandomByteASCIIString(NUMBER_OF_INITIALIZATION_BYTES);

        // Obfuscate key data source using random values.
        byte[] obfuscatedInputKeySource = obfuscateData(keySource);

        // Build an input package key (based on the key data source generated above).
        Key inputEncryptionKey = getPBEKey(keySource, encryptionStrength);

        // Obfuscate the input data using random values.
        byte[] inputBytes = EncodingUtils.getUTF8Bytes(input);
        byte[] obfuscatedInput = obfuscateData(inputBytes);

        // Using the input encryption key created from the key data source for input package encryption, encrypt the
        // obfuscated input data.
        byte[] encryptedInput = encrypt(obfuscatedInput, inputEncryptionKey);

        // Build an internal key package encryption key from the input value.
        Key internalKeyEncryptionKey = getPBEKey(inputBytes, encryptionStrength);

        // Encrypt the internal encryption key using the key derived from the input.
        byte[] encryptedInternalKey = encrypt(encryptionKey.getEncoded(), internalKeyEncryptionKey);

        // Put the encrypted input in the application initialization data object at data index 0 and the
        // encrypted internal encryption key in the application initialization data object at data index 1.
        String data0 = encodeInitializationParameter(encryptedInput);
        String data1 = encodeInitializationParameter(encryptedInternalKey);

        // Index 2 receives the obfuscated input key source.
        String data2 = encodeInitializationParameter(obfuscatedInputKeySource);

        // Create the resulting data object.
        newData = new InitializationData(data0, data1, data2, encryptionStrength);

        return newData;
    }

    /**
     * Create new initialization data using the existing input as part of the input for the new initialization data.
     * 
     * This method uses the current applications initialization encryption strength.
     * 
     * originalInput: Input for the currently in place initialization data. newInput: The new input that will be used for
     * the new initialization data.
     */
    public static InitializationData cycleInitializationData(String originalInput, String newInput) {
        return createInitializationData(originalInput, newInput, _EncryptionStrength);
    }

    /**
     * Create new initialization data using the existing input as part of the input for the new initialization data.
     * 
     * encryptionStrength: Encryption strength for the initialization.
     * 
     * originalInput: Input for the currently in place initialization data. newInput: The new input that will be used for
     * the new initialization data.
     */
    public static InitializationData cycleInitializationData(String originalInput, String newInput,
            int encryptionStrength) {
        return createInitializationData(originalInput, newInput, encryptionStrength);
    }

    /**
     * Configures the application with the initialization data provided so that it can perform encryption/decryption.
     * 
     * initializationData - The InitializationData object to install.
     */
    public static void setInitializationData(InitializationData initializationData) {
        // Decrypt the internal key from the initialization data.
        byte[] decryptedInternalKey = getInitializationDataDetails(initializationData)[2];

        // Instantiate the key object from the internal key data and save this value on the application.
        _InternalKey = new SecretKeySpec(decryptedInternalKey, "AES");

        setCurrentInitializationData(initializationData);
    }

    protected static byte[][] getInitializationDataDetails(InitializationData initializationData) {
        Validate.notNull(initializationData, "Initialization data is null.");

        // Make sure the data in the initialization data object is valid for this purpose.
        Validate.isTrue(initializationData.isValid(), "Initialization data is invalid.");

        // Create storage for the decrypted values.
        byte[][] result = new byte[INITIALIZATION_DATA_LENGTH][];

        // Extract key source from the initialization data.
        byte[] obfuscatedKeySource = decodeInitializationParameter(initializationData.getData2());

        // Remove the key source data obfuscation so you can create the key for the initialization input.
        byte[] keySource = removeDataObfuscation(obfuscatedKeySource);
        result[0] = keySource;

        // Create the PBE key using the key source.
        Key key = getPBEKey(keySource, initializationData.getEncryptionStrength());

        // Decrypt the encrypted input.
        byte[] encryptedInput = decodeInitializationParameter(initializationData.getData0());
        byte[] input = decrypt(encryptedInput, key);

        // Remove data obfuscation from the input.
        input = removeDataObfuscation(input);
        result[1] = input;

        // Create a PBE key from the input parameter data.
        Key inputKey = getPBEKey(input, initializationData.getEncryptionStrength());

        // Decrypt the encrypted encryption internal key using the encryption key created from the user input.
        byte[] encryptedInternalKey = decodeInitializationParameter(initializationData.getData1());
        byte[] decryptedInternalKey = decrypt(encryptedInternalKey, inputKey);
        result[2] = decryptedInternalKey;

        return result;
    }

    private static String encodeInitializationParameter(byte[] parameter) {
        String encodedParameter = new String(EncodingUtils.encode(parameter));

        return replaceNewLines(encodedParameter);
    }

    private static byte[] decodeInitializationParameter(String parameter) {
        byte[] encodedParameter = EncodingUtils.getUTF8Bytes(unreplaceNewLines(parameter));

        return EncodingUtils.decode(encodedParameter);
    }

    public static boolean isInitialized() {
        return _InternalKey != null && _CurrentInitializationData != null && _CurrentInitializationData.isValid();
    }

    private static void validateInititalization() {
        if (!isInitialized()) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_KEY);
        }
    }

    /**
     * Compares the current application initialization data's input and determines if it matches the input passed in.
     */
    public static boolean isValidInput(String input) {
        Validate.isTrue(StringUtils.isNotBlank(input), "Initialization input is null or empty.");
        String currentInput = getInput(_CurrentInitializationData);

        return currentInput.equals(input);
    }

    private static String getInput(InitializationData initializationData) {
        validateInititalization();

        // Obtain the key source that was used to create the decryption key used for the encrypted input under review.
        byte[] keySource = getInputKeySource(initializationData);

        Key key = getPBEKey(keySource, initializationData.getEncryptionStrength());

        // Decrypt the encrypted input.
        byte[] encryptedInput = decodeInitializationParameter(initializationData.getData0());

        byte[] currentObfuscatedInput = decrypt(encryptedInput, key);

        // Unobfuscate the read in data.
        return new String(removeDataObfuscation(currentObfuscatedInput));
    }

    private static byte[] getInputKeySource(InitializationData initializationData) {
        // Extract the key source from data index 2 in the application initialization data object passed in.
        byte[] obfuscatedKeySource = decodeInitializationParameter(initializationData.getData2());

        // Unobfuscate the key source extracted above and rebuild the key source.
        return removeDataObfuscation(obfuscatedKeySource);
    }

    private static String getInternalKeyValue(InitializationData initializationData) {
        byte[] inputBytes = EncodingUtils.getUTF8Bytes(getInput(initializationData));

        Key internalKeyEncryptionKey = getPBEKey(inputBytes, initializationData.getEncryptionStrength());

        // Decode the encrypted value of the internal encryption key.
        String unreplacedNewLinesEncryptedText = unreplaceNewLines(initializationData.getData1());
        byte[] encryptedData =
                EncodingUtils.decode(EncodingUtils.getUTF8Bytes(unreplacedNewLinesEncryptedText));

        // Decrypt the encrypted key content using the internal package key derived from the input.
        byte[] internalKeyBytes = decrypt(encryptedData, internalKeyEncryptionKey);

        return encodeInitializationParameter(internalKeyBytes);
    }

    // Cryptographic helper methods.
    /**
     * Takes a clear text input and generates a hash using HmacHash for it using the secret passed in.
     * 
     * @param input
     * @param secret
     * @return The resulting hash.
     */
    public static byte[] generateHmac(byte[] input, byte[] secret) {

        Validate.notNull(input);
        Validate.notNull(secret);

        // Initialize the specified mac algorithm.
        Mac mac;

        try {
            mac = Mac.getInstance(HMAC_ALGORITHM);

            // Create a secret key specification using the secret.
            SecretKeySpec secSpec = new SecretKeySpec(secret, HMAC_ALGORITHM);

            // Initialize the Hmac hash algorithm.
            mac.init(secSpec);

        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, e);
        } catch (InvalidKeyException e) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_KEY, e);
        }

        // Return the hash value of the input using the secret generated.
        return mac.doFinal(input);
    }

    /**
     * Takes a clear text input, a secret and the hash generated for that input using the given secret and matches the
     * input with the hash.
     * 
     * @param hash - The previously calculated hash value.
     * @param input - The clear text to hash.
     * @param secret - The secret used to hash the data in hand.
     * @return true if data in hand matches.
     */
    public static boolean matchHmacHash(byte[] hash, byte[] input, byte[] secret) throws InvalidKeyException,
            NoSuchAlgorithmException {
        byte[] generated = generateHmac(input, secret);

        return Arrays.equals(hash, generated);

    }

    /**
     * Generates completely random data, this may return non-UTF-8 characters.
     * 
     * @param numberOfBytes You can specify any size string, if zero or a negative value is specified a NULL value will
     *            be returned.
     * @return Will create a byte array containing cryptographically sound random data of the size specified.
     */
    public static byte[] generateRandomByteString(int numberOfBytes) {
        // Declare a null result.
        byte[] result = null;

        // If a positive value was given to generate random data on.
        if (numberOfBytes > 0) {
            try {
                // Create a secure random number generator using a default algorithm implementation.
                SecureRandom prng = SecureRandom.getInstance(DEFAULT_SECURE_RANDOM_ALGORITHM);

                // Generate the random byte stream.
                result = prng.generateSeed(numberOfBytes);
            } catch (NoSuchAlgorithmException ex) {
                // As this should never be thrown just wrap the exception.
                throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
            }
        }

        return result;
    }

    /**
     * Generates random ASCII data. This will return only UTF-8 characters.
     * 
     * @param numberOfBytes You can specify any size string, if zero or a negative value is specified a NULL value will
     *            be returned.
     * @return Will create a byte array containing cryptographically sound random data of the size specified (the size
     *         in bytes may differ).
     */
    public static byte[] generateRandomByteASCIIString(int numberOfBytes) {
        // Declare a null result.
        byte[] result = null;

        // If a positive value was given to generate random data on.
        if (numberOfBytes > 0) {
            try {
                // Create a secure random number generator using a default algorithm implementation.
                SecureRandom prng = SecureRandom.getInstance(DEFAULT_SECURE_RANDOM_ALGORITHM);

                // Generate the random byte stream.
                String randomString =
                        new BigInteger(numberOfBytes * BITS_IN_BYTES, prng).toString(RADIX_32);

                result = EncodingUtils.getUTF8Bytes(randomString);
            } catch (NoSuchAlgorithmException ex) {
                // As this should never be thrown just wrap the exception.
                throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
            }
        }

        return result;
    }

    /**
     * Generates a random string of the specified length.
     * 
     * @param hashLength - the length of the string to be returned.
     * @return A string built from encoded random data with the same length as the specified hashLength parameter. Zero
     *         and negative values will return an empty String.
     */
    public static String generateRandomString(int hashLength) {
        // If a positive number was not passed in just return.
        if (hashLength <= 0) {
            return StringUtils.EMPTY;
        }

        // Generate the random byte stream.
        byte[] hash = generateRandomByteString(hashLength);

        byte[] encodedHash = EncodingUtils.encode(hash);

        String hashString = new String(encodedHash);

        hashString = hashString.replace("_", "0");

        hashString = hashString.replace("-", "1");

        hashString = hashString.replace("\r", "2");

        hashString = hashString.replace("\n", "0");

        return hashString.substring(0, hashLength);

    }

    static String createSystemHash(String input) {
        EncryptedHash encryptedHash =
                EncryptionUtils.generateHashWithSalt(input.getBytes(EncodingUtils.UTF8_CHARSET), SYSTEM_SALT);

        byte[] encodedHash = EncodingUtils.encode(encryptedHash.getValue());

        return new String(encodedHash);
    }

    /**
     * This method takes a value and a salt and generates a crypto hash from it.
     * 
     * @param clearData The data to hash.
     * @param salt A key-like value that is used to make the hash unique. This data should be clear text.
     * @return The <code>EncryptedHash</code> representing the hash and all the data needed to produce the same hash
     *         (including the salt).
     * @throws EncryptionUtilsException A thrown exception means that the hash value could not sucessfully generated.
     */
    static EncryptedHash generateHashWithSalt(byte[] clearData, byte[] salt) {
        try {
            // Get a message digest object that will be used to do this..
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);

            // Make sure the digest is initialized for this pass.
            messageDigest.reset();

            ByteArrayOutputStream hashBuffer = null;
            ByteArrayOutputStream dataBuffer = null;

            try {
                // Create a buffer that will be used to hold the data.
                dataBuffer = new ByteArrayOutputStream();

                // Write the salt and clear value to the buffer.
                dataBuffer.write(salt, 0, salt.length);
                dataBuffer.write(clearData, 0, clearData.length);

                // Generate the hash.
                byte[] digest = messageDigest.digest(dataBuffer.toByteArray());

                byte[] encodedHash = EncodingUtils.encodeUnformatted(digest);

                // Create the buffer with the salt followed by the encoded hash.
                hashBuffer = new ByteArrayOutputStream();
                hashBuffer.write(salt, 0, salt.length);
                hashBuffer.write(encodedHash, 0, encodedHash.length);

                // Return the new EncryptedHash.
                return new EncryptedHash(hashBuffer.toByteArray());
            } finally {
                boolean couldNotCloseStreams = false;
                if (dataBuffer != null) {
                    try {
                        dataBuffer.close();
                    } catch (IOException iox) {
                        couldNotCloseStreams = true;
                    }
                }

                if (hashBuffer != null) {
                    try {
                        hashBuffer.close();
                    } catch (IOException iox) {
                        couldNotCloseStreams = true;
                    }
                }

                if (couldNotCloseStreams) {
                    throw new IOException("Could not close hashing output streams.");
                }
            }
        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
        } catch (Throwable th) {
            throw new EncryptionUtilsException(ErrorCode.UNEXPECTED_ERROR, th);
        }
    }

    /**
     * This method takes a value and generates a secure hash from it using a randomly generated salt value.
     * 
     * @param clearData The data to hash. This data should be clear text.
     * @return An <code>EncryptedHash</code> representing the hash and all the data needed to produce the same hash
     *         (including the salt data).
     * @throws EncryptionUtilsException A thrown exception means that the hash value could not sucessfully generated.
     */
    static EncryptedHash generateHashWithSalt(byte[] clearData) {
        EncryptedHash hash = null;

        Random saltGenerator = new SecureRandom();

        // Generate random data to act as the salt.
        byte[] salt = new byte[SALT_SIZE];
        saltGenerator.nextBytes(salt);

        byte[] encodedSalt = EncodingUtils.encodeUnformatted(salt);

        // Generate the hash using the random salt.
        hash = generateHashWithSalt(clearData, encodedSalt);

        return hash;
    }

    /**
     * This method takes a value and generates a secure hash from it using a random number generated salt. By default
     * this method generates an 8 byte salt value.
     * 
     * @param clearText
     * @return An <code>EncryptedHash</code> representing the hash and all the data needed to produce the same hash
     *         (including the salt data).
     * @throws EncryptionUtilsException A thrown exception means that the hash value could not sucessfully generated.
     */
    public static EncryptedHash generateHash(String clearText) {
        Validate.notNull(clearText, "'clearText'" + NULL_PARAMETER_MESSAGE);

        // Generate the hash using the random salt.
        return generateHashWithSalt(clearText.getBytes(EncodingUtils.UTF8_CHARSET));
    }

    public static EncryptedHash generateHash(byte[] clearData) {
        Validate.notNull(clearData, "'clearData'" + NULL_PARAMETER_MESSAGE);

        // Generate the hash using the random salt.
        return generateHashWithSalt(clearData);
    }

    /**
     * Generates a symmetric key.
     * 
     * @return A <code>Key</code> instance that represents the symmetric key.
     */
    static Key generateSymmetricKey(int keyStrength) {

        validateEncryptionStrength(keyStrength);

        SecretKey secretKey = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(CIPHER_ALGORITHM_NAME);
            keyGenerator.init(keyStrength);

            secretKey = keyGenerator.generateKey();

            return secretKey;
        } catch (NoSuchAlgorithmException ex) {
            // This exception will never happen.
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
        }
    }

    /**
     * Checks if an specified encryption strength is supported by the current platform.
     * 
     * This method will throw an exception if the specified encryption strength is not supported on the machine
     * currently running the application.
     */
    public static void validateEncryptionStrength(int encryptionStrength) {
        Validate.isTrue(isSupportedStrengthValue(encryptionStrength),
                "Only " + KEY_STRENGTH_128 + " or " + KEY_STRENGTH_256 + " encryption strength supported.");

        try {
            int maxKeyLength = Cipher.getMaxAllowedKeyLength(CIPHER_ALGORITHM_NAME);

            // Make sure the maximum encryption key length allowed on the platform is at least what is being
            // asked for.
            if (maxKeyLength < encryptionStrength) {
                throw new EncryptionUtilsException(EncryptionUtilsErrorCode.KEY_LENGTH_NOT_SUPPORTED,
                        new Object[] { Integer.valueOf(encryptionStrength), CIPHER_ALGORITHM_NAME });
            }
        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
        }
    }

    /**
     * Validates an specified initialization input is valid.
     * 
     * This method will throw an exception if the input is invalid.
     */
    private static void validateInitializationInput(String passphrase) {

        // Ensure the clear passkey is not null or blank.
        Validate.isTrue(StringUtils.isNotBlank(passphrase), "Initialization input is null or empty.");

    }

    /**
     * Checks if an specified encryption strength is supported by this implementation.
     * 
     * This method is independent of the platform code is running on.
     */
    public static boolean isSupportedStrengthValue(int encryptionStrength) {
        return encryptionStrength == KEY_STRENGTH_128 || encryptionStrength == KEY_STRENGTH_256;
    }

    /**
     * Checks if the passed encryption strength is supported. Will return false if not.
     * 
     * @param encryptionStrength Encryption strength to validate.
     * @return True if encryption strength value is valid.
     */
    public static boolean isValidEncryptionStrength(int encryptionStrength) {
        try {
            validateEncryptionStrength(encryptionStrength);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * This method will take a clear-text string and encrypt it with the internal application key and return it
     * encoded.
     */
    public static String encrypt(String plainText) {

        validateInititalization();

        return encrypt(plainText, _InternalKey);
    }

    /**
     * Encrypts a String using the internal application key and returns it as a String object.
     */
    public static String encryptEncoded(String plainText) {
        validateInititalization();

        return encrypt(plainText, _InternalKey);
    }

    /**
     * This method will take a clear-text string and encrypt it with the key given and return it encoded.
     * 
     * String plainText : clear text to be encrypted.
     */
    private static String encrypt(String plainText, Key key) {
        // Blank text is returned as is.
        if (StringUtils.isBlank(plainText)) {
            return plainText;
        }
        Validate.notNull(plainText, "'plainText'" + NULL_PARAMETER_MESSAGE);
        Validate.notNull(key, "'key'" + NULL_PARAMETER_MESSAGE);

        // Prefix the plain text with random characters.
        String textToEncrypt = generateRandomCharacters() + plainText;

        byte[] plainData = EncodingUtils.getUTF8Bytes(textToEncrypt);

        // Encrypt the data in hand.
        byte[] encryptedData = encrypt(plainData, key);

        // Encode the encrypted data and format it as a String object.
        byte[] encodedEncryptedData = EncodingUtils.encode(encryptedData);

        return replaceNewLines(EncodingUtils.convertUTF8BytesToString(encodedEncryptedData));
    }

    /**
     * Encrypts a block of plain data using the application's internal key. The encrypted data will be returned
     * as a byte array.
     */
    public static byte[] encrypt(byte[] plainData) {
        validateInititalization();

        return encrypt(plainData, _InternalKey);
    }

    protected static byte[] encrypt(byte[] plainData, Key key) {
        // Validate the key and plain data values are valid.
        Validate.notNull(plainData, "'plainData'" + NULL_PARAMETER_MESSAGE);
        Validate.notNull(key, "'key'" + NULL_PARAMETER_MESSAGE);

        if (plainData.length == 0) {
            return plainData;
        }

        // Declare the encrypted data array.
        byte[] encryptedData = null;

        try {
            // Get an instance of the Cipher and initialize it for encryption.
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_SPEC);

            // Initialize the cypher for encryption using a random initialization vector.
            cipher.init(Cipher.ENCRYPT_MODE, key, SecureRandom.getInstance(DEFAULT_SECURE_RANDOM_ALGORITHM));

            // Encrypt the plain data into a byte array.
            byte[] result = cipher.doFinal(plainData);

            // Get the initialization vector utilized during the encryption.
            byte[] iv = cipher.getIV();

            // The result is the iv followed by the cipher text.
            encryptedData = new byte[iv.length + result.length];

            System.arraycopy(iv, 0, encryptedData, 0, iv.length);
            System.arraycopy(result, 0, encryptedData, iv.length, result.length);

            return encryptedData;
        } catch (NoSuchAlgorithmException ex) {
            // This exception should never be thrown.
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
        } catch (NoSuchPaddingException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_PADDING, ex);
        } catch (InvalidKeyException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_KEY, ex);
        } catch (IllegalBlockSizeException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.ILLEGAL_BLOCK_SIZE, ex);
        } catch (BadPaddingException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_PADDING, ex);
        } catch (Throwable th) {
            throw new EncryptionUtilsException(ErrorCode.UNEXPECTED_ERROR, th);
        }
    }

    /**
     * This method will take an encrypted string and decrypt it with the key given.
     * 
     * String encryptedText : must be UTF-8 and encoded.
     */
    private static String decrypt(String encryptedText, Key key) {
        // No cypher text was given, just return.
        if (StringUtils.isBlank(encryptedText)) {
            return encryptedText;
        }

        // Check that there is a key to do the decryption.
        Validate.notNull(encryptedText, "'encryptedText'" + NULL_PARAMETER_MESSAGE);
        Validate.notNull(key, "'key'" + NULL_PARAMETER_MESSAGE);

        String unreplacedNewLinesEncryptedText = unreplaceNewLines(encryptedText);

        // Decode the cipher text and the IV vector so that they exist again as a byte stream.
        byte[] encryptedData = EncodingUtils.decode(EncodingUtils.getUTF8Bytes(unreplacedNewLinesEncryptedText));

        // Decrypt the encrypted data.
        byte[] plainData = decrypt(encryptedData, key);

        // Convert the decrypted data back to a string object.
        String decryptedString = EncodingUtils.convertUTF8BytesToString(plainData);

        // Remove the random prefix.
        decryptedString = decryptedString.substring(2);

        return decryptedString;
    }

    /**
     * This method will take an encrypted string and decrypt it with the internal application key.
     */
    public static String decrypt(String encodedEncryptedText) {
        validateInititalization();

        return decrypt(encodedEncryptedText, _InternalKey);
    }

    /**
     * Decrypts a byte array using the internal application key. The decrypted array will be returned.
     */
    public static byte[] decrypt(byte[] encryptedData) {
        validateInititalization();

        return decrypt(encryptedData, _InternalKey);
    }

    /**
     * Decrypts a byte array using the key provided. The decrypted array will be returned.
     */
    protected static byte[] decrypt(byte[] encryptedData, Key key) {
        // Check that there is a key to do the decryption.
        Validate.notNull(encryptedData, "'encryptedData'" + NULL_PARAMETER_MESSAGE);
        Validate.notNull(key, "'key'" + NULL_PARAMETER_MESSAGE);

        if (encryptedData.length == 0) {
            return encryptedData;
        }

        byte[] plainData = null;

        try {
            //Pull out the initialization vector (fixed to be a length of IV_PARAMETER_LENGTH).
            byte[] iv = new byte[IV_PARAMETER_LENGTH];
            System.arraycopy(encryptedData, 0, iv, 0, IV_PARAMETER_LENGTH);

            // Pull out the data to be decoded, copy it to a byte array.
            byte[] secretData = new byte[encryptedData.length - IV_PARAMETER_LENGTH];
            System.arraycopy(encryptedData, IV_PARAMETER_LENGTH, secretData, 0, secretData.length);

            // Initialize the cypher using the algorithm, key and iv specified.
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_SPEC);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            // Decrypt the data in hand.
            plainData = cipher.doFinal(secretData);

            return plainData;
        } catch (NoSuchAlgorithmException ex) {
            // Throw this exception all the way to the caller, this exception should never happen.
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
        } catch (NoSuchPaddingException ex) {
            // This exception should never be thrown.
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_PADDING, ex);
        } catch (InvalidKeyException ex) {
            // This exception should never be thrown.
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_KEY, ex);
        } catch (IllegalBlockSizeException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.ILLEGAL_BLOCK_SIZE, ex);
        } catch (BadPaddingException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.INVALID_PADDING, ex);
        } catch (Throwable th) {
            throw new EncryptionUtilsException(ErrorCode.UNEXPECTED_ERROR, th);
        }
    }

    /**
     * This method will determine if a clear message hashed using the salt matches the hashed value passed in.
     * 
     * clearData The data to hash. This data should be clear text.
     * 
     * encryptedHash The hash to compare the data to.
     * 
     * @return True if the hash of the clear data passed matches the hash passed in as the second argument.
     */
    public static boolean doHashesMatch(byte[] clearData, EncryptedHash encryptedHash) {
        boolean doHashesMatch = false;

        // Get the hash value from the encrypted hash.
        byte[] encryptedHashValue = encryptedHash.getValue();

        // Get the salt value from the encrypted hash.
        byte[] salt = encryptedHash.getSalt();

        // Generate a hash from the clear data text.
        EncryptedHash hash = generateHashWithSalt(clearData, salt);

        // Get the hash value to compare.
        byte[] hashValue = hash.getValue();

        // Compare both hash values.
        doHashesMatch = Arrays.equals(hashValue, encryptedHashValue);

        return doHashesMatch;
    }

    /**
     * This method will determine if a clear message hashed using the salt matches the hashed value passed in.
     * 
     * clearText The data to hash.
     * 
     * encryptedHash The hash to compare the data to.
     * 
     * @return True if the hash of the clear value passed matches the hash passed in as the second argument.
     */
    public static boolean doHashesMatch(String clearText, EncryptedHash encryptedHash) {
        return doHashesMatch(EncodingUtils.getUTF8Bytes(clearText), encryptedHash);
    }

    /**
     * This method will determine if a binary message hashed using the salt included in the hash value matches the
     * hashed value passed in.
     * 
     * clearData The data to hash. This data should be clear text.
     * 
     * hashValue The hash to compare the data to.
     * 
     * @return True if the hash of the clear data passed matches the hash passed in as the second argument.
     */
    public static boolean doHashesMatch(byte[] clearData, byte[] hashValue) {
        // Create a simple encrypted hash object using the hash value passed.
        EncryptedHash encryptedHash = new EncryptedHash(hashValue);

        // Return true if the hashes match.
        return doHashesMatch(clearData, encryptedHash);
    }

    /**
     * This method will determine if a clear message hashed using the salt included in the hash value matches the
     * hashed value passed in.
     * 
     * clearText The data to hash.
     * 
     * hashValue The hash to compare the data to.
     * 
     * @return True if the hash of the clear text passed matches the hash passed in as the second argument.
     */
    public static boolean doHashesMatch(String clearText, byte[] hashValue) {
        // Create a simple encrypted hash object using the hash value passed.
        EncryptedHash encryptedHash = new EncryptedHash(hashValue);

        // Return true if the hashes match.
        return doHashesMatch(clearText, encryptedHash);
    }

    // Utility methods.
    /**
     * This method will take a block of data and obfuscate it.
     * 
     * @param data - Data to obfuscate.
     * @return Obfuscated data.
     */
    private static byte[] obfuscateData(byte[] data) {
        // Generate 2 data chunks that will create prefix and suffix.
        byte[] prefix = EncryptionUtils.generateRandomByteASCIIString(NUMBER_OF_INITIALIZATION_BYTES);
        byte[] suffix = EncryptionUtils.generateRandomByteASCIIString(NUMBER_OF_INITIALIZATION_BYTES);

        // Create the data block containing the obfuscated data.
        byte[] obfuscatedData = new byte[prefix.length + suffix.length + data.length + 2];

        // The position is prefix.length plus the 2 indicator bytes plus the fixed shift.
        int obfuscatedDataPosition = prefix.length + 2 + INITIALIZATION_DATA_LENGTH;

        // The data length is the full data length minus the shift.
        int obfuscatedDataLength = data.length - INITIALIZATION_DATA_LENGTH;

        // Put the position and length indicators.
        obfuscatedData[0] = (byte) obfuscatedDataPosition;
        obfuscatedData[1] = (byte) obfuscatedDataLength;

        System.arraycopy(prefix, 0, obfuscatedData, 2, prefix.length);
        System.arraycopy(data, 0, obfuscatedData, 2 + prefix.length, data.length);
        System.arraycopy(suffix, 0, obfuscatedData, 2 + prefix.length + data.length, suffix.length);

        return obfuscatedData;
    }

    /**
     * Removes the saved data from the obfuscated data and rebuilds it.
     * 
     * @param obfuscatedData Data to deobfuscate.
     * @return Deobfuscated data.
     */
    private static byte[] removeDataObfuscation(byte[] obfuscatedData) {
        // Obtain position and data length in data.
        int dataPosition = obfuscatedData[0] - INITIALIZATION_DATA_LENGTH;
        int dataLength = obfuscatedData[1] + INITIALIZATION_DATA_LENGTH;

        // Rebuild the data using the data position and block length.
        byte[] data = new byte[dataLength];
        System.arraycopy(obfuscatedData, dataPosition, data, 0, dataLength);

        return data;
    }

    /**
     * This method will return the AES key derived from the password data by repeatedly hashing it with the system
     * salt, sized to the encryption strength of the initialization data.
     */
    private static Key getPBEKey(byte[] password, int encryptionStrength) {

        // Get the PBE secret key.
        byte[] hash = generatePBESourceKey(password);

        return buildEncodedKey(hash, encryptionStrength);
    }

    static Key buildEncodedKey(byte[] hash, int keySizeInBits) {
        int keySizeInBytes = keySizeInBits / BITS_IN_BYTES;
        byte[] encodedKey = new byte[keySizeInBytes];

        int sizeToCopy = hash.length;
        int i = 0;
        while (keySizeInBytes > 0) {
            if (sizeToCopy > keySizeInBytes) {
                sizeToCopy = keySizeInBytes;
            }

            System.arraycopy(hash, 0, encodedKey, i * hash.length, sizeToCopy);

            keySizeInBytes -= sizeToCopy;
            i++;
        }

        return new SecretKeySpec(encodedKey, "AES");
    }

    /**
     * Internal helper method that will take a password and derive key material from it using the hashing algorithm
     * with the system salt and a fixed number of iterations.
     */
    private static byte[] generatePBESourceKey(byte[] password) {
        MessageDigest messageDigest;
        byte[] hash;

        int i;

        try {
            messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);
            hash = password;
            i = 1;
        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptionUtilsException(EncryptionUtilsErrorCode.NO_SUCH_ALGORITHM, ex);
        }

        for (; i <= DEFAULT_PBE_ALGORITHM_ITERATION_COUNT; i++) {
            // Make sure the digest is initialized for this pass.
            messageDigest.reset();

            byte[] dataToHash = new byte[hash.length + SYSTEM_SALT.length + 1];
            System.arraycopy(hash, 0, dataToHash, 0, hash.length);
            System.arraycopy(SYSTEM_SALT, 0, dataToHash, hash.length, SYSTEM_SALT.length);
            dataToHash[dataToHash.length - 1] = (byte) i;

            // Run the hash operation.
            hash = messageDigest.digest(dataToHash);
        }

        return hash;
    }

    protected static String replaceNewLines(String encryptedString) {
        String replacementPattern = CRYPTO_BLOCK_DELIMITER;

        return encryptedString.replace(NEW_LINE, replacementPattern);
    }

    protected static String unreplaceNewLines(String encryptedString) {
        return encryptedString.replace(CRYPTO_BLOCK_DELIMITER, NEW_LINE);
    }

    private static String generateRandomCharacters() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < NUMBER_OF_RANDOM_CHARS; i++) {
            char c = RANDOM_ASCII_CHARS_SOURCE[random.nextInt(RANDOM_ASCII_CHARS_SOURCE.length)];

            sb.append(c);
        }

        return sb.toString();
    }

    public static String getInvalidInitializationInputCharacters(String initializationInput) {
        // Contains all the invalid characters the user should not use, added as they were found.
        StringBuilder invalidCharactersUsed = new StringBuilder();

        boolean firstCharacterFound = true;

        String lowerCasedPassphrase = initializationInput.toLowerCase();

        // Check passphrase for invalid char sequences.
        for (String invalidCharacter : INVALID_PASSPHRASE_CHARACTERS) {

            if (lowerCasedPassphrase.contains(invalidCharacter)) {
                if (firstCharacterFound) {
                    firstCharacterFound = false;
                } else {
                    invalidCharactersUsed.append(" ");
                }

                invalidCharactersUsed.append(invalidCharacter);
            }

        }

        return invalidCharactersUsed.toString();
    }
}
