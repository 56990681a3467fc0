/*
 * Adapts a Microsoft Graph Message to the program's Email interface, reading each answer straight
 * from the wrapped message's public fields. Header lookups scan internetMessageHeaders by
 * case-insensitive name and take the first match. The X-Mailer header feeds the Outlook check. The
 * logging helper is optional and is set after construction, and getFrom is the only method here
 * that uses it.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.microsoft.graph.models.extensions.InternetMessageHeader;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.Recipient;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;

/**
 * OAuth2 Email implementation
 */
public class OAuthMailEmail implements Email {

    private static final Log LOG = LogFactory.getLog();

    private static final String EMAIL_HEADER_CLIENT = "X-Mailer";

    private static final String OUTLOOK_CLIENT_NAME = "outlook";

    //Message class of microsoft Graph api
    private Message _message;
    /**
     * May stay null; getFrom is its only reader and checks for null first.
     */
    private IncomingEmailLoggingHelper _loggingHelper;

    /**
     * Gets Instance of Message
     *
     * @return Message
     */
    public com.microsoft.graph.models.extensions.Message getMessage() {
        return _message;
    }

    public OAuthMailEmail(Message message) {
        _message = message;
    }

    public void setLoggingHelper(IncomingEmailLoggingHelper loggingHelper) {
        _loggingHelper = loggingHelper;
    }

    @Override
    public Object getContent() {
        // With no body, the caller gets a fixed placeholder string rather than null.
        if (_message.body != null)
            return _message.body.content;
        return "Not attachment found";
    }

    @Override
    public String[] getHeader(final String headerName) {
        // Returns at most one value: the first header whose name matches ignoring case, wrapped as
        // a one-element array. A null or empty header list, or no match, gives an empty array.
        final List<InternetMessageHeader> headers = _message.internetMessageHeaders;
        if (headers != null && !headers.isEmpty()) {
            for (final InternetMessageHeader header : headers) {
                if (header.name.equalsIgnoreCase(headerName))
                    return new String[]{header.value};
            }
        }
        return new String[0];
    }

    @Override
    public String getSubject() {
        return _message.subject;
    }

    @Override
    public boolean isMimeType(final String mimeType) {
        // Ignores the wrapped message; only the exact string "text/html" yields true.
        boolean value = false;
        if ("text/html".equals(mimeType))
            value = true;
        return value;
    }

    @Override
    public int getSize() {
        return _message.getRawObject().size();
    }

    @Override
    public String getFrom() {
        // A message with no sender is not treated as an error here. The helper logs at debug level
        // if it is present, and the caller gets an empty string.
        if (_message.from == null) {
            if (_loggingHelper != null) {
                _loggingHelper.debug("'From' header was not found (the message does not include a sender)");
            }
            return ""; //returns empty string when the message has no sender
        }
        final String fromAddress = _message.from.emailAddress.address;
        return parseEmailAddress(fromAddress);

    }

    @Override
    public void delete() {

    }

    @Override
    public String getMessageID() {
        return _message.id;
    }

    public String getContentType() {
        return "Text";
    }

    @Override
    public String[] getToFieldRecipients() {
        final List<Recipient> recipients = _message.toRecipients;
        // The array is sized to the list and filled in list order with one address per recipient;
        // display names are dropped.
        final String[] recipientsArray = new String[recipients.size()];
        int i = 0;
        for (final Recipient recipient : recipients) {
            recipientsArray[i] = recipient.emailAddress.address;
            i++;
        }
        return recipientsArray;
    }

    @Override
    public String[] getCcFieldRecipients() {
        final List<Recipient> ccRecipients = _message.ccRecipients;
        final String[] ccRecipientsArray = new String[ccRecipients.size()];
        int i = 0;
        for (final Recipient ccRecipient : ccRecipients) {
            ccRecipientsArray[i] = ccRecipient.emailAddress.address;
            i++;
        }
        return ccRecipientsArray;
    }

    @Override
    public List<Email> getMailFromMultiPart() {
        return null;
    }

    private String parseEmailAddress(final String emailAddress) {
        // Keeps only the text between the first '<' and the first '>', so "A <b@c>" becomes "b@c".
        // A value lacking either bracket is returned unchanged.
        if (emailAddress.indexOf("<") != -1 && emailAddress.indexOf(">") != -1) {
            return emailAddress.substring(emailAddress.indexOf("<") + 1, emailAddress.indexOf(">"));
        }
        return emailAddress;
    }

    public String getEmailClient() {
        final List<InternetMessageHeader> headers = _message.internetMessageHeaders;
        if (headers != null && !headers.isEmpty()) {
            for (final InternetMessageHeader header : headers) {
                // The first X-Mailer value wins. The result is null when the header list is null,
                // empty or has no X-Mailer entry.
                if (header.name.equalsIgnoreCase(EMAIL_HEADER_CLIENT))
                    return header.value;
            }
        }
        return null;
    }

    @Override
    public boolean isSentFromOutlookClient() {
        String emailClient = getEmailClient();
        if (emailClient != null) {
            // Case-insensitive substring test, so any X-Mailer value containing "Outlook" in any
            // case counts. No header means false.
            return emailClient.toLowerCase().contains(OUTLOOK_CLIENT_NAME);
        }
        return false;
    }
}
