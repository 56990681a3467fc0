/*
 * Reads a license stream whose first line is a stored checksum and whose remaining lines are XML,
 * then checks the XML against that checksum. loadXmlLicense does the whole pass in one read. The
 * protected helpers each cover one step and wrap their own reader around the stream, so a stream
 * read by one of them is already consumed for the next. Failures surface as
 * LicensingServiceException.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.utility.common.ChecksumUtils;
import com.lorlarix.footprints.infrastructure.utility.common.ChecksumUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.EncodingUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BseLicenseLoader {

	protected String calculateChecksum (final String xmlContent) {
		try {
			// The checksum is compared as its decimal string, so the stored first line must hold
			// the number in exactly that form, with no padding or leading zeros.
			return Long.toString(ChecksumUtils.calculateChecksum(xmlContent));
		} catch (ChecksumUtilsException ex) {
			throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE, ex);
		}
	}
	
	protected boolean isValidLicense (final String xmlContent, final String storedChecksum) {
		final String calculatedChecksum = calculateChecksum(xmlContent);
		// On an empty stream the stored checksum is null, and equals then returns false rather
		// than throwing.
		return calculatedChecksum.equals(storedChecksum);
	}
	
	protected String getStoredChecksum(final InputStream bseLicenseStream) {
		try {
			final BufferedReader licenseContentBR = new BufferedReader(new InputStreamReader(bseLicenseStream, EncodingUtils.UTF8_CHARSET));
			return licenseContentBR.readLine();
		} catch (Throwable ex){
			throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE);
		}
	}
	
	protected String getLicenseContent(final InputStream bseLicenseStream) {
		try {
			final BufferedReader licenseContentBR = new BufferedReader(new InputStreamReader(bseLicenseStream, EncodingUtils.UTF8_CHARSET));
			licenseContentBR.readLine(); // Skip the stored checksum line. It is not used here.
			String readedLine;
			final StringBuilder xmlContent = new StringBuilder();

			// readLine strips line terminators, so the lines are joined with no separators.
			while ((readedLine = licenseContentBR.readLine()) != null) {
				xmlContent.append(readedLine);
			}
			return xmlContent.toString();
		} catch (Throwable ex){
			throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE, ex);
		}
	}
	
	public String loadXmlLicense(final InputStream bseLicenseStream) {
		try {
			final BufferedReader licenseContentBR = new BufferedReader(new InputStreamReader(bseLicenseStream, EncodingUtils.UTF8_CHARSET));
			final String storedChecksum = licenseContentBR.readLine();
			
			String readLine;
			final StringBuilder xmlContent = new StringBuilder();
			// readLine strips line terminators, so the checksum is computed over the lines joined
			// without separators.
			while ((readLine = licenseContentBR.readLine()) != null) {
				xmlContent.append(readLine);
			}
			
			// A mismatch throws inside the try, so the catch below rewraps it as
			// FAILED_TO_PARSE_LICENSE with the mismatch exception as its cause.
			if (!isValidLicense(xmlContent.toString(), storedChecksum)) {
				throw new LicensingServiceException(LicensingServiceErrorCode.
																													FAILED_TO_RETRIEVE_SIGNATURE_FROM_CONFIGURATION);
			}
			return xmlContent.toString();
		} catch (Throwable ex){
			throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE, ex);
		}
	}
}
