/*
 * Presents one MIME body part of a message as an Email, so nested multipart content can be walked
 * recursively: getMailFromMultiPart wraps each child part in a new instance that carries the same
 * server message. Only MIME type, content, content type, child parts and delete reach real data;
 * the other methods return null, zero, false or empty arrays. Library failures are rethrown as
 * IncomingEmailException with an error code.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class JavaMultiPartMessage implements Email {
    private MimeBodyPart _part;

    // The message as held by the server folder, used to flag the email as deleted
    private Message _originalServerMessage;

    /**
     * The server message is the top-level message, not this part, so every wrapper created from
     * one message shares it.
     */
    public JavaMultiPartMessage(MimeBodyPart part, Message originalServerMessage) {
        _part = part;
        _originalServerMessage = originalServerMessage;
    }

    @Override
    public String[] getHeader(String headerName) {
        // No-op implementation
        NopUtils.unused(new Object[]{headerName});
        return null;
    }

    @Override
    public String getSubject() {
        // No-op implementation
        return null;
    }

    @Override
    public boolean isMimeType(String mimeType) {
        try {
            return _part.isMimeType(mimeType);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_MIMETYPE, ex);
        }
    }

    /**
     * Returns the part's content as the library gives it, null included, whereas
     * JavaMailEmail.getContent replaces null with a text.
     */
    @Override
    public Object getContent() {
        try {
            return _part.getContent();
        } catch (IOException io){
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CONTENT, io);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CONTENT, ex);
        }
    }

    @Override
    public int getSize() {
        // No-op implementation
        return 0;
    }

    @Override
    public String getFrom() {
        // No-op implementation
        return null;
    }

    /**
     * The same casting rules as the top-level version apply: the content must be a MimeMultipart
     * of MimeBodyParts, or ClassCastException is thrown.
     */
    @Override
    public List<Email> getMailFromMultiPart() {
        List<Email> returnList = new ArrayList<>();
        MimeMultipart multi = (MimeMultipart) getContent();
        try {
            for (int j = 0; j < multi.getCount(); j++) {
                Email email = new JavaMultiPartMessage((MimeBodyPart)multi.getBodyPart(j), _originalServerMessage);
                returnList.add(email);
            }
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_MULTIPART_CONTENT, ex);
        }
        return returnList;
    }

    @Override
    public String getMessageID() {
        // No-op implementation
        return null;
    }

    public String getContentType() {
        try {
            return _part.getContentType();
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_CONTENT, ex);
        }
    }

    /**
     * Flags the whole server message as deleted, not just this part, so deleting any child removes
     * all its siblings with it once the folder is expunged.
     */
    @Override
    public void delete() {
        try {
            _originalServerMessage.setFlag(Flags.Flag.DELETED, true);
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_DELETE_EMAIL, ex);
        }
    }

    /**
     * Returns an empty array rather than null, matching what JavaMailEmail returns when a message
     * has no recipients.
     */
    @Override
    public String[] getToFieldRecipients() {
        // No-op implementation
        return new String[0];
    }

    @Override
    public String[] getCcFieldRecipients() {
        // No-op implementation
        return new String[0];
    }

    public String getEmailClient() {
        // No-op implementation
        return null;
    }

    @Override
    public boolean isSentFromOutlookClient() {
        // No-op implementation
        return false;
    }
}
