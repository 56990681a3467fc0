/*
 * Builds an SMS item by passing the sender, recipients, subject and contents to the base class and
 * then setting the protocol type to SMS.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.messaging.ProtocolType;

import java.util.List;

/**
 * Messaging item sent over the SMS protocol.
 */
@SuppressWarnings("serial")
public class SmsMessagingItem extends MessagingItem {

    public SmsMessagingItem(
            String fromAddress,
            List<String> toRecipients,
            String subject,
            String contents) {
        super(fromAddress, toRecipients, subject, contents);
        setProtocolType(ProtocolType.SMS);
    }

}
