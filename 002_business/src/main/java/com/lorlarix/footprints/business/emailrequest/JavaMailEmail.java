/*
 * Adapts a JavaMail MimeMessage to the Email interface. Reads such as content, headers, subject,
 * size and recipients go to the wrapped message, while delete marks a separate, server-held
 * message. Library MessagingExceptions are rethrown as IncomingEmailException with a per-operation
 * error code, except in getFrom, which logs the failure and falls back to an empty string or the
 * raw invalid address. Sender and recipient strings are cut down to the bare address inside angle
 * brackets by parseEmailAddress. Multipart content is split into JavaMultiPartMessage wrappers
 * that all share the same server message, so deleting any part flags the whole message.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.ArrayUtils;

public class JavaMailEmail implements Email {

    private static final Log LOG = LogFactory.getLog();
    // The header that identifies the email client, e.g.
    // X-Mailer: Microsoft Outlook 14.0
    // or
    // X-Mailer: Microsoft Outlook Express 6.00.2600.0000
    private static final String EMAIL_HEADER_CLIENT = "X-Mailer";
    /**
     * Kept in lower case because isSentFromOutlookClient lower-cases the header value before
     * checking whether it contains this text.
     */
    private static final String OUTLOOK_CLIENT_NAME = "outlook";

    /**
     * Optional; when it is null, getFrom skips its debug note about a missing sender.
     */
    private IncomingEmailLoggingHelper _loggingHelper;

    /**
     * Every read in this class goes through this message; delete never touches it.
     */
    private MimeMessage _message;

    // The message as held by the server folder, used to flag the email as deleted
    private Message _originalServerMessage;

    public MimeMessage getMessage() {
        return _message;
    }

    /**
     * Both references are stored as given; every read needs message to be non-null, and delete
     * needs originalServerMessage to be non-null.
     */
    public JavaMailEmail(MimeMessage message, Message originalServerMessage) {
        _message = message;
        _originalServerMessage = originalServerMessage;
    }

    public void setLoggingHelper(IncomingEmailLoggingHelper loggingHelper) {
        _loggingHelper = loggingHelper;
    }

    /**
     * A null content is replaced with a fixed text rather than returned, so callers get a non-null
     * result; both IOException and MessagingException map to CANNOT_GET_CONTENT.
     */
    @Override
    public Object getContent() {
        try {
            if(_message.getContent() == null){
                return "Not attachment found";
            }else{
                return _message.getContent();
            }
        } catch (IOException io){
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CONTENT, null, io);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CONTENT, null, ex);
        }
    }

    @Override
    public String[] getHeader(String headerName) {
        try {
            return _message.getHeader(headerName);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_HEADER, null, ex);
        }
    }

    @Override
    public String getSubject() {
        try {
            return _message.getSubject();
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_SUBJECT, null, ex);
        }
    }

    @Override
    public boolean isMimeType(String mimeType) {
        try {
            return _message.isMimeType(mimeType);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_MIMETYPE, null, ex);
        }
    }

    @Override
    public int getSize() {
        try {
            return _message.getSize();
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_SIZE, null, ex);
        }
    }

    /**
     * Only the first From address is used: a missing array, an empty array or a null first entry
     * gives an empty string, and a present address is reduced to its bracketed part.
     */
    @Override
    public String getFrom() {
        String fromAddress;

        try{
            if (ArrayUtils.isEmpty(_message.getFrom()) || _message.getFrom()[0] == null){
                // There is no sender for this message
                if (_loggingHelper != null) {
                    _loggingHelper.debug("'From' header was not found (the message does not include a sender)");
                }
                return "";
            } else {
                fromAddress = _message.getFrom()[0].toString();
                return parseEmailAddress(fromAddress);
            }
        } catch (MessagingException ex) {
            // Unlike the other getters, a failure here is logged and not rethrown.
            LOG.error("Could not get FROM email address. Reason: {0}", new Object[]{StackUtils.getStackTraceSummary(ex)});
            // getFrom can throw an AddressException when the from address is invalid
            if (ex.getClass().equals(AddressException.class)) {
                return parseEmailFromAddressException((AddressException) ex);
            } else {
                return "";
            }
        }
    }

    /**
     * Reads the invalid address text from the exception's "ref" field by reflection; any failure,
     * such as a missing field or a non-String value, is logged and yields an empty string.
     */
    private String parseEmailFromAddressException(AddressException ae) {
        String emailAddress = "";
        try {
            Field field = AddressException.class.getDeclaredField("ref");
            field.setAccessible(true);
            emailAddress = (String) field.get(ae);
        } catch (Throwable t) {
            LOG.error("Unable to parse invalid FROM email address value. Reason: {0}", new Object[]{StackUtils.getStackTraceSummary(t)});
        }
        return emailAddress;
    }

    @Override
    public String getMessageID() {
        try {
            return _message.getMessageID();
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_MESSAGE_ID, null, ex);
        }
    }

    /**
     * The message content must be a MimeMultipart whose parts are MimeBodyParts, or the casts
     * throw ClassCastException; parts are wrapped in order with the same server message, and a
     * getCount or getBodyPart failure maps to CANNOT_GET_MULTIPART_CONTENT.
     */
    @Override
    public List<Email> getMailFromMultiPart() {
        List<Email> returnList = new ArrayList<>();
        MimeMultipart multi = (MimeMultipart) getContent();

        try {
            for (int j = 0; j < multi.getCount(); j++) {
                Email email = new JavaMultiPartMessage((MimeBodyPart) multi.getBodyPart(j), _originalServerMessage);
                returnList.add(email);
            }
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_MULTIPART_CONTENT, null, ex);
        }

        return returnList;
    }

    public String getContentType() {
        try {
            return _message.getContentType();
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CONTENT, null, ex);
        }
    }

    /**
     * Only sets the DELETED flag on the server message; in JavaMail the message is removed later,
     * when its folder is expunged or closed with expunge.
     */
    @Override
    public void delete() {
        try {
            _originalServerMessage.setFlag(Flags.Flag.DELETED, true);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_DELETE_EMAIL, null, ex);
        }
    }

    @Override
    public String[] getToFieldRecipients() {
        try {
            return convertAddressesToStringsArray(_message.getRecipients(Message.RecipientType.TO));
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_TO_FIELD_RECIPIENTS, null, ex);
        }
    }

    @Override
    public String[] getCcFieldRecipients() {
        try {
            return convertAddressesToStringsArray(_message.getRecipients(Message.RecipientType.CC));
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CC_FIELD_RECIPIENTS, null, ex);
        }
    }

    /**
     * Null or empty input gives a new empty array, so callers need no null check; otherwise each
     * address keeps its position and is reduced by parseEmailAddress.
     */
    private String[] convertAddressesToStringsArray(Address[] addresses) {
        if (ArrayUtils.isEmpty(addresses)) {
            return new String[0];
        }

        String[] resultArray = new String[addresses.length];
        for (int i=0 ; i<addresses.length ; i++) {
            resultArray[i] = parseEmailAddress(addresses[i].toString());
        }
        return resultArray;
    }

    private String parseEmailAddress(String emailAddress) {
        // if the email contains the name of the user and the email address in <>
        int start = emailAddress.lastIndexOf("<");
        int end = (start == -1) ? -1 : emailAddress.indexOf(">", start);
        if (end != -1) {
            return emailAddress.substring(start + 1, end);
        }

        return emailAddress;
    }

    /**
     * Returns the first X-Mailer value, or null when the header is absent or has no values; a
     * failure to read headers maps to CANNOT_GET_EMAIL_CLIENT.
     */
    public String getEmailClient() {
        try {

            // To get the value of the  X-Mailer header
            String[] header = _message.getHeader(EMAIL_HEADER_CLIENT);



            Enumeration<Header> headers = _message.getAllHeaders();
            while ( headers.hasMoreElements() ) {

                Header nextHeader = headers.nextElement();

                String headerName = nextHeader.getName();
                String headerValue = nextHeader.getValue();

                NopUtils.unused( new Object[]{headerName} );
                NopUtils.unused( new Object[]{headerValue} );

            }

            if (header != null) {
                if (header.length > 0) {
                    // We take the first  X-Mailer header
                    return header[0];
                }
            }
            return null;

        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_EMAIL_CLIENT, null, ex);
        }
    }

    /**
     * A case-insensitive substring test: "Microsoft Outlook 14.0" lower-cases to a string
     * containing "outlook", so it gives true.
     */
    @Override
    public boolean isSentFromOutlookClient() {
        String emailClient = getEmailClient();
        if (emailClient != null) {
            return emailClient.toLowerCase().contains(OUTLOOK_CLIENT_NAME);
        } else {
            // If we do not have the X-Mailer header we assume that
            // is not from Outlook client
            return false;
        }
    }
}
