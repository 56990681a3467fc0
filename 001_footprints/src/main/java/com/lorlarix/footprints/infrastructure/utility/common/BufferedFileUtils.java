package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.Validate;

/**
 * The Class BufferedFileUtils writes string data to files through buffered streams, encoded as
 * UTF-8.
 */
public final class BufferedFileUtils {
	private static final String NULL_PARAMETER_MESSAGE = " parameter cannot be null.";
	private static final String EMPTY_STRING = "";

	/**
	 * Instantiates a new buffered utils.
	 **/
	protected BufferedFileUtils() {}

	/**
	 * A null file name is rejected. Null data produces an empty file.
	 */
	public static void writeStringToFile(String outputFileName, String stringData) throws IOException {
		Validate.notNull(outputFileName, "'outputFileName'" + NULL_PARAMETER_MESSAGE);

		File outputFile = new File(outputFileName);
		writeStringToFile(outputFile, stringData);
	}

	/**
	 * Write string to file using Java 7 optimized try syntax.
	 * 
	 * @param outputFile the file to write to
	 * 
	 * @param stringData the data to write; null is written as an empty string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void writeStringToFile(File outputFile, String stringData) throws IOException {
		Validate.notNull(outputFile, "'outputFile'" + NULL_PARAMETER_MESSAGE);

		String dataToWrite = stringData;
		if (stringData == null) {
			dataToWrite = EMPTY_STRING;
		}

		// try-with-resources statement - NOTE: This will not compile for Java 6 or lower.
		try (FileOutputStream outputStream = new FileOutputStream(outputFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {

			byte[] utf8XmlString = EncodingUtils.getUTF8Bytes(dataToWrite);

			bufferedOutputStream.write(utf8XmlString);
			bufferedOutputStream.flush();
		}
	}
}
