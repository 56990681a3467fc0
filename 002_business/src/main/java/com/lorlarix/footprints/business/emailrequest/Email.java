/*
 * Declares read access to one mail message or part: its content, headers, subject, size, sender,
 * recipients and nested parts, and deleting it.
 */
package com.lorlarix.footprints.business.emailrequest;

import java.util.List;

/**
 * One incoming e-mail or one part of a multipart e-mail.
 */
public interface Email {

    Object getContent();

    String[] getHeader(String headerName);

    String getSubject();

    boolean isMimeType(String mimeType);

    int getSize();

    String getFrom();

    String getMessageID();

    /**
     * Gives the parts of a multipart mail, each as an Email of its own.
     */
    List<Email> getMailFromMultiPart();

    void delete();

    String[] getToFieldRecipients();

    String[] getCcFieldRecipients();

    boolean isSentFromOutlookClient();
}
