package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.CRC32;

import org.apache.commons.lang3.Validate;

/**
 * Static CRC32 helpers. Text is always encoded or decoded as UTF-8, so the same content gives the
 * same checksum on any platform.
 */
public final class ChecksumUtils {

    protected ChecksumUtils() {
    }

    /**
     * This method calculates a CRC32 checksum based on the given string,
     * converting it to its corresponding bytes using UTF-8 encoding. <br/>
     * It is important to clarify that the UTF-8 encoding is used to keep
     * uniformity while creating the checksum. The UTF-8 encoding is going to be
     * used regardless of the available Operating System Default encoding.
     * 
     * @param value
     *            - String to use to generate the CRC32 checksum
     * @return CRC32 checksum
     */
    public static long calculateChecksum(String value) throws ChecksumUtilsException {
        Validate.notNull(value, "String value is null");
        return calculateChecksum(value.getBytes(EncodingUtils.UTF8_CHARSET));
    }

    /**
     * This method calculates a CRC32 checksum based on the given byte array.
     * 
     * @param value
     *            - byte array to use to generate the CRC32 checksum
     * @return CRC32 checksum
     */
    public static long calculateChecksum(byte[] value) throws ChecksumUtilsException {
        Validate.notNull(value, "Byte array is null");
        CRC32 checksum = new CRC32();
        // CRC32 yields an unsigned 32-bit value held in a long, from 0 to 4294967295. An empty
        // array gives 0.
        checksum.update(value);
        return checksum.getValue();
    }

    /**
     * This method calculates a CRC32 checksum based on the string found inside
     * the given file's content.
     * 
     * @param file
     *            - File whose content is used to generate the CRC32 checksum
     * @return CRC32 checksum
     * @throws ChecksumUtilsException
     */
    public static long calculateChecksum(File file) throws ChecksumUtilsException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return calculateChecksum(stream);
        } catch (final FileNotFoundException ex) {
            throw new ChecksumUtilsException(ex);
        } finally {
            // A failure to close the file is also reported as ChecksumUtilsException.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException ex) {
                throw new ChecksumUtilsException(ex);
            }
        }
    }

    /**
     * Calculates the CRC32 checksum from the given <code>InputStream</code>. It
     * is important to note that this method uses the "UTF-8" encoding to read
     * the received InputStream's content.
     *
     * @param stream
     *            - InputStream from which the checksum is generated
     * @return CRC32 checksum
     * @throws ChecksumUtilsException
     */
    public static long calculateChecksum(InputStream stream) throws ChecksumUtilsException {
        try {
            // The reader is not closed here, so closing the stream is left to the caller.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, EncodingUtils.UTF8_CHARSET));
            StringBuilder content = new StringBuilder();
            // readLine drops line terminators, so lines are joined with no separator. "a\nb",
            // "a\r\nb" and "ab" all give the same checksum.
            for (String readLine = ""; ((readLine = reader.readLine()) != null);) {
                content.append(readLine);
            }
            return calculateChecksum(content.toString());
        } catch (final IOException ex) {
            throw new ChecksumUtilsException(ex);
        }
    }
}
