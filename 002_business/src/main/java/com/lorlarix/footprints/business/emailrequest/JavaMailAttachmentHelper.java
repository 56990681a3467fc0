package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 
 * <p>
 * This API is responsible for extracting data from an email message so that it can be used
 * by 'add attachment' command. It knows which JavaMail part to consider as an attachment, which in
 * turn might be not so easy, because of different server implementations and emails not necessarily
 * following commonly accepted (and not so) format. For that to be handled by a single API we have this
 * JavaMailAttachmentHelper class.
 */
public class JavaMailAttachmentHelper {

	/**
	 * For getting server time
	 */
	private SystemTimeService _systemTimeService;
	/**
	 * Logging helper for logging messages.
	 */
	private IncomingEmailLoggingHelper _loggingHelper;
	/**
	 * Email message.
	 */
	private Email _emailMessage;
	/**
	 * Used to keep track of how many attachment names have been generated
	 */
	private int _attachmentGeneratedNamesCounter;

	/**
	 * Used to extract the name parameter from the Content-Type header.
	 */
	private static final Pattern REGULAR_EXPRESSION_FOR_GETTING_NAME_PARAMETER_FROM_CONTENT_TYPE = Pattern.compile(
	        "(?is).*;\\s*name=\"*(.*)");
	/**
	 * Padding size for generated attachment names. Example: for "001" padding size is 3.
	 */
	private static final int PADDING_SIZE_FOR_GENERATED_ATTACHMENT_NAMES = 3;
	
	/**
	 * The declaration order is the search order used by getAttachments. The three criteria are
	 * mutually exclusive per part, so a part is never returned twice.
	 */
	enum AttachmentSearchCriteria {
		MULTIPART_ATTACHMENT_PART_CRITERIA, IMAGE_CONTENT_TYPE_CRITERIA, APPLICATION_OCTET_STREAM_CONTENT_TYPE_CRITERIA;
	}
	
	private final static String MULTIPART_CONTENT_TYPE = "multipart/*";
	private final static String APPLICATION_OCTET_STREAM_CONTENT_TYPE = "application/octet-stream";
	private final static String IMAGE_CONTENT_TYPE = "image/*";
	private final static String DIGITAL_SIGNATURE_ATTACHMENT_NAME = "smime.p7s";
	
	/**
	 * Primary Constructor
	 * 
	 * @param message - The email message.
	 * @param systemTimeService - Support for getting current time.
	 * @param loggingHelper - Helper for logging messages.
	 */
	public JavaMailAttachmentHelper(Email message,
	        SystemTimeService systemTimeService,
	        IncomingEmailLoggingHelper loggingHelper) {
		_emailMessage = message;
		_systemTimeService = systemTimeService;
		_loggingHelper = loggingHelper;
	}
	
	/**
	 * Returns the attachments of a multipart email message, searched by each
	 * {@link AttachmentSearchCriteria} in turn.
	 * 
	 * @return a list of <code>AttachmentData</code> objects, empty if the message is not multipart
	 */
	public List<AttachmentData> getAttachments() {
		
		List<AttachmentData> attachments = new ArrayList<AttachmentData>();
		
		// Non-multipart messages yield an empty list.
		if (_emailMessage.isMimeType(MULTIPART_CONTENT_TYPE)) {
			MimeMultipart multipart = (MimeMultipart) _emailMessage.getContent();
			
			if (multipart != null) {
				try {
					// Each criterion walks the whole part tree again. Results come grouped by
					// criterion: disposition attachments first, then inline images, then inline
					// octet-streams.
					for (AttachmentSearchCriteria criteria: AttachmentSearchCriteria.values()) {
						attachments.addAll(extractAttachmentsFromMultipart(multipart, criteria));
					}
				} catch (Throwable ex) {
					// Any failure, including a failed name generation, is reported as
					// CANNOT_GET_ATTACHMENTS, and no partial list is returned.
					throw new IncomingEmailException(
					        EmailIncomingErrorCode.CANNOT_GET_ATTACHMENTS, ex);
				}
			}
		}
		return attachments;
	}
	
	/**
	 * Returns attachments from a multipart.
	 * 
	 * @param mimeMultipart the multipart to get attachments from
	 * @param criteria - search criteria
	 * @return a list of <code>AttachmentData</code> objects.
	 * @throws MessagingException
	 * @throws IOException
	 */
	private List<AttachmentData> extractAttachmentsFromMultipart(MimeMultipart mimeMultipart,
	        AttachmentSearchCriteria criteria)
	        throws MessagingException, IOException {
		List<AttachmentData> attachments = new ArrayList<AttachmentData>();
		
		// Process each body part to see if it matches our search criteria, if a multipart is found, we
		// recursively
		// retrieve its attachments
		for (int i = 0; i < mimeMultipart.getCount(); i++) {
			MimeBodyPart bodyPart = (MimeBodyPart) mimeMultipart.getBodyPart(i);
			
			// Look for attachments nested in multiparts
			if (bodyPart.isMimeType(MULTIPART_CONTENT_TYPE)) {
				// Recursion follows nested multiparts to any depth, using the same criterion.
				attachments.addAll(extractAttachmentsFromMultipart(
				        (MimeMultipart) bodyPart.getContent(), criteria));
			}
			
			// Now look for attachments in the current depth part
			if ((isBodyPartMatchingSearchCriteria(bodyPart, criteria))
			        && bodyPart.getSize() > 0) {
				
				attachments.add(getAttachmentFromBodyPart(bodyPart));
			}
		}
		
		return attachments;
	}
	
	/**
	 * Returns true if given body matches search criteria for attachments
	 * 
	 * @param bodyPart - The body part.
	 * @param criteria - search criteria
	 * @return - True if body matches search criteria.
	 * @throws MessagingException
	 */
	private boolean isBodyPartMatchingSearchCriteria(MimeBodyPart bodyPart,
	        AttachmentSearchCriteria criteria) throws MessagingException {
		switch (criteria) {
		// for attachment in normal multipart
			case MULTIPART_ATTACHMENT_PART_CRITERIA: {
				// check to see if the attachment's filename is not the digital signature file
				return (Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())
				        && !DIGITAL_SIGNATURE_ATTACHMENT_NAME.equals(bodyPart.getFileName()));
			}
			case IMAGE_CONTENT_TYPE_CRITERIA: {
				// Inline images count as attachments only when they are not already marked with
				// attachment disposition, so they are not picked up twice.
				return (!Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())
				        && bodyPart.isMimeType(IMAGE_CONTENT_TYPE));
			}
			// for not recognized attachment type
			case APPLICATION_OCTET_STREAM_CONTENT_TYPE_CRITERIA: {
				return (!Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())
				        && bodyPart.isMimeType(APPLICATION_OCTET_STREAM_CONTENT_TYPE));
			}
			default:
				_loggingHelper.debug(
				        "This type of attachment search criteria({0}) is not handled", criteria.name());
				return false;
		}
	}
	
	/**
	 * Extracts attachment data from a body part.
	 * 
	 * @param bodyPart a JavaMail body part
	 * @return an AttachmentData object
	 * @throws IOException
	 * @throws MessagingException
	 */
	private AttachmentData getAttachmentFromBodyPart(MimeBodyPart bodyPart) throws IOException,
	        MessagingException {
		AttachmentData attachmentData = new AttachmentData();
		
		attachmentData.setInputStream(bodyPart.getInputStream());
		String attachmentCompleteFileName = getFileNameFromBodyPart(bodyPart);
		
		// Try to decode the file name, and ensure it can be used with FilenameUtils
		String fileExtension = FilenameUtils.getExtension(
		        MimeUtility.decodeText(attachmentCompleteFileName));
		
		// The base name and the extension are both taken from the decoded file name.
		AttachmentInfo.Builder builder = new AttachmentInfo.Builder(null,
		        getFileName(attachmentCompleteFileName), fileExtension, _systemTimeService);
		
		// The int size is widened to long; it is always greater than 0 here because of the
		// caller's size check.
		builder.size(Integer.valueOf(bodyPart.getSize()).longValue());
		
		AttachmentInfo attachmentInfo = builder.build();
		attachmentData.setAttachmentInfo(attachmentInfo);
		
		return attachmentData;
	}
	
	/**
	 * Returns a filename without extension
	 * 
	 * @param fileFullName filename with extension
	 * @return filename without extension
	 * @throws UnsupportedEncodingException
	 */
	private String getFileName(String fileFullName) throws UnsupportedEncodingException {
		// Try to decode the file name, and ensure it can be used with FilenameUtils
		String fileName = FilenameUtils.getBaseName(MimeUtility.decodeText(fileFullName));
		
		if (fileName.startsWith("<")) { // Strip the enclosing angle brackets
			// Drops the first and last character. For example, "<logo>" becomes "logo"; the last
			// character is removed whatever it is.
			fileName = fileName.substring(1, fileName.length() - 1);
		}
		
		return fileName;
	}
	
	/**
	 * Try to get attachment filename from the body part:
	 * 
	 * <pre>
	 * - The subject of an attached message (message/rfc822)
	 * - The obvious location to look (filename)
	 * - The name parameter of the Content-Type header
	 * - Falls back to generating an attachment name if no name was found
	 * </pre>
	 * 
	 * @param bodyPart mime email part
	 */
	private String getFileNameFromBodyPart(MimeBodyPart bodyPart) throws MessagingException,
	        IOException {
		// get the message name
		if (bodyPart.isMimeType("message/rfc822")) {
			MimeMessage internalMimeMessage = new MimeMessage(null,
					bodyPart.getInputStream());
			// Attached messages are named after their subject. A null subject yields "null.eml"
			// through string concatenation.
			return internalMimeMessage.getSubject() + ".eml";
		}
		// First, try the header (pretty much every email client will have this)
		if (bodyPart.getFileName() != null) {
			return bodyPart.getFileName();
		}
		
		// Last attempt, check the Content-Type header
		String fileName = getFileNameFromContentType(bodyPart);
		
		try {
			// Try to generate an attachment name
			if (fileName == null) {
				fileName = generateAttachmentName(bodyPart);
			}
			
			return fileName;
		} catch (IncomingEmailException e) {
			// Will be handled by caller
			throw e;
		}
	}
	
	/**
	 * Check if we can find the filename from the Content-Type header instead.
	 * 
	 * Some implementations use the name parameter to name the attachment.
	 */
	private String getFileNameFromContentType(MimeBodyPart bodyPart) {
		try {
			String[] contentTypeHeader = bodyPart.getHeader("Content-Type");
			
			if (ArrayUtils.isEmpty(contentTypeHeader)) {
				return null;
			}
			
			// The pattern is case-insensitive and dot-all, and the greedy prefix makes it use the
			// last "; name=". For example, `image/png; name="a.png"; x=y` captures `a.png"; x=y`,
			// and this becomes "a.png" after the token split and quote removal.
			Matcher matcher = REGULAR_EXPRESSION_FOR_GETTING_NAME_PARAMETER_FROM_CONTENT_TYPE
			        .matcher(contentTypeHeader[0]);
			
			if (!matcher.matches()) {
				return null;
			}
			
			String fileName = matcher.group(1);
			StringTokenizer tokenizer = new StringTokenizer(fileName, ";");
			// An empty value after "name=" makes nextToken throw, which ends in the catch and
			// returns null.
			fileName = tokenizer.nextToken();
			
			// Remove trailing '"'
			if (fileName.endsWith("\"")) {
				fileName = fileName.substring(0, fileName.length() - 1);
			}
			return fileName;
		} catch (Throwable ex) {
			_loggingHelper.debug(ex, "Error getting filename from the Content-Type header");
			// Parse failures fall through to name generation rather than failing the attachment.
			return null;
		}
	}
	
	/**
	 * Generates the filename for the attachment ex: "img001" followed by the extension
	 * 
	 * @throws IncomingEmailException (ATTACHMENT_NAME_GENERATION_FAILED)
	 */
	private String generateAttachmentName(MimeBodyPart bodyPart) {
		try {
			ContentType contentType = new ContentType(bodyPart.getContentType());
			String mimeType = contentType.getBaseType();
			
			// Determine file extension based on mime type
			String fileExtension = MimeTypeMapping.getExtensionFromMimeType(mimeType);
			
			// Log mime types missing from the mapping
			if (fileExtension == null) {
				_loggingHelper.debug("Mime type {0} not found in file extension mapping", mimeType);
			}
			
			// A MIME type without a mapped extension throws here and ends as
			// ATTACHMENT_NAME_GENERATION_FAILED.
			Validate.notNull(fileExtension);
			
			// The counter belongs to this helper instance, so numbering starts at 1 for each
			// message. For example, the first call gives "img001" followed by the mapped
			// extension. leftPad does not truncate, so the 1000th name is "img1000".
			_attachmentGeneratedNamesCounter++;
			String paddedAttachmentCounter = StringUtils.leftPad(
			        String.valueOf(_attachmentGeneratedNamesCounter),
			        PADDING_SIZE_FOR_GENERATED_ATTACHMENT_NAMES, '0');
			
			return "img"
			        + paddedAttachmentCounter
			        + fileExtension;
		} catch (Throwable ex) {
			_loggingHelper.debug(ex, "Inline attachment name generation failed");
			throw new IncomingEmailException(
			        EmailIncomingErrorCode.ATTACHMENT_NAME_GENERATION_FAILED);
		}
	}
	
}
