package com.lorlarix.footprints.infrastructure.utility.common;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * Encoding utility functions.
 */
public final class EncodingUtils
{
    public static final String UTF8 = "UTF-8";
    /**
     * Charset.forName cannot fail here, because every Java platform must support UTF-8.
     */
    public static final Charset UTF8_CHARSET = Charset.forName(UTF8);

    /**
     * Error message suffix for <code>null</code> parameters.
     */
    private static final String NULL_PARAMETER_MESSAGE = " parameter cannot be null.";

    private static final byte NULL_BYTE_MUTF8_1 = (byte) 0xc0;
    private static final byte NULL_BYTE_MUTF8_2 = (byte) 0x80;
    /**
     * Base64(true) splits its output into 76-character lines ending in CRLF. Removing these gives
     * encodeUnformatted a single line, and any '=' is dropped as well.
     */
    private static final String[] DISALLOWED_CHARS = {"\r", "\n", "="};
    private static final String REPLACEMENT_CHAR = "";

    /**
     * Default Constructor.
     */
    protected EncodingUtils()
    {
        super();
    }

    /**
     * Encodes a UTF-8 string using BASE 64.
     * @param unencodedText String to be encoded
     * @return encoded String
     */
    public static String encode(String unencodedText)
    {
        Validate.notNull(unencodedText, "'unencodedText'" + NULL_PARAMETER_MESSAGE);

        // Base64 output is ASCII, so an ASCII-compatible default charset reads it the same as
        // UTF-8 would.
        return new String(encode(getUTF8Bytes(unencodedText)));
    }

    /**
     * Encodes a UTF-8 byte array using BASE 64.
     * @param unencodedData Raw data (byte array) to be encoded
     * @return encoded byte array
     */
    public static byte[] encode(byte[] unencodedData)
    {
        Validate.notNull(unencodedData, "'unencodedData'" + NULL_PARAMETER_MESSAGE);

        byte[] encodedData = null;

        // URL-safe alphabet, with '-' and '_' in place of '+' and '/', and line breaks every 76
        // characters; e.g. "hi" encodes to aGk followed by CRLF.
        Base64 base64 = new Base64(true);
        encodedData = base64.encode(unencodedData);

        return encodedData;
    }

    /**
     * Encodes a UTF-8 string using BASE 64; removes disallowed characters.
     * @param unencodedText String to be encoded
     * @return encoded String with disallowed characters removed
     */
    public static String encodeUnformatted(String unencodedText)
    {
        String encodedText = encode(unencodedText);

        return removeDisallowedCharacters(encodedText);
    }

    /**
     * Encodes a UTF-8 byte array using BASE 64; removes disallowed characters.
     * @param unencodedData Raw data (byte array) to be encoded
     * @return encoded byte array with disallowed characters removed
     */
    public static byte[] encodeUnformatted(byte[] unencodedData)
    {
        String encodedText = new String(encode(unencodedData));
        return removeDisallowedCharacters(encodedText).getBytes(UTF8_CHARSET);
    }

    /**
     * Decodes a UTF-8 string using BASE 64.
     * @param encodedText String to be decoded
     * @return decoded String as a UTF-8 string
     */
    public static String decode(String encodedText)
    {
        Validate.notNull(encodedText, "'encodedText'" + NULL_PARAMETER_MESSAGE);

        return new String(decode(getUTF8Bytes(encodedText)), UTF8_CHARSET);
    }

    /**
     * Decodes a UTF-8 byte array using BASE 64.
     * @param encodedData Encoded data (byte array) to be decoded
     * @return decoded data as a UTF-8 byte array
     */
    public static byte[] decode(byte[] encodedData)
    {
        Validate.notNull(encodedData, "'encodedData'" + NULL_PARAMETER_MESSAGE);

        byte[] unencodedData = null;

        Base64 base64 = new Base64(true);
        // The decoder skips line breaks and accepts either alphabet, so output of both encode and
        // encodeUnformatted decodes back.
        unencodedData = base64.decode(encodedData);

        return unencodedData;
    }

    /**
     * Removes disallowed characters from an encoded string.
     * @param encodedText Encoded data (String)
     * @return encoded String with disallowed characters removed
     */
    private static String removeDisallowedCharacters(String encodedText)
    {
        String replacedText = encodedText;

        // Each disallowed string is replaced by the empty string, so the order of removal does not
        // change the result.
        for (int i = 0; i < DISALLOWED_CHARS.length; i++)
        {
            String unallowedChar = DISALLOWED_CHARS[i];

            replacedText = replacedText.replace(unallowedChar, REPLACEMENT_CHAR);
        }
        return replacedText;
    }

    /**
     * Returns a byte array of the UTF-8 encoding of the string parameter.
     * @param sourceString The source String to be encoded
     * @return UTF-8 encoded String
     */
    public static byte[] getUTF8Bytes(String sourceString)
    {
        Validate.notNull(sourceString, "'sourceString'" + NULL_PARAMETER_MESSAGE);
        return sourceString.getBytes(UTF8_CHARSET);
    }

    /**
     * Creates a string from a byte array containing UTF-8 encoded bytes.
     * Note: 0x00 bytes are first replaced with the modified UTF-8 sequence 0xC080.
     * @param bytes the array of bytes in UTF-8 format
     * @return the decoded string
     */
    public static String convertUTF8BytesToString(byte[] bytes)
    {

        Validate.notNull(bytes, "'bytes'" + NULL_PARAMETER_MESSAGE);

        // Modified UTF-8 encodes 0x00 bytes as the two-byte sequence 0xC080;
        // apply that replacement before building the string.

        byte[] modifiedBytes = getModifiedUtf8(bytes);

        return new String(modifiedBytes, UTF8_CHARSET);
    }

    /**
     * Replaces every 0x00 byte in the array with the modified UTF-8
     * sequence 0xC080.
     *
     * @param originalBytes the bytes to convert
     * @return the bytes with all 0x00 bytes replaced
     */
    private static byte[] getModifiedUtf8(byte[] originalBytes) {
        //
        // Filter nulls from input string
        //

        byte[] validBytes = originalBytes;

        // The search resumes at the inserted 0xC0, which is not zero, so the loop ends. Each zero
        // byte grows the array by one, e.g. {0x41, 0x00, 0x42} becomes {0x41, 0xC0, 0x80, 0x42}.
        // Input with no zero bytes is returned as the same array, not a copy.
        for (int index = 0; (index = ArrayUtils.indexOf(validBytes, (byte) 0, index)) >= 0;) {

            validBytes = ArrayUtils.remove(validBytes, index);

            validBytes = ArrayUtils.insert(index,validBytes, NULL_BYTE_MUTF8_1, NULL_BYTE_MUTF8_2);
        }
        return validBytes;
    }

}
