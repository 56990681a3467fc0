/*
 * Base for outgoing messages: holds the sender, the recipient list, the subject and the content,
 * plus the delivery status, protocol and attempt count. The constructor marks the item NEW and
 * then validates it, so construction fails unless there is a non-empty sender, at least one
 * recipient and non-empty content. Status and attempt count stay publicly writable for whoever
 * sends the item. Only subclasses can set the protocol, which is null until they do.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.messaging.MessagingServiceErrorCode;
import com.lorlarix.footprints.core.messaging.MessagingServiceException;
import com.lorlarix.footprints.core.messaging.ProtocolType;
import com.lorlarix.footprints.core.messaging.StatusType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class MessagingItem
{
    private static final Log LOG = LogFactory.getLog();

    private int _id;
    private String _fromAddress;
    private List<String> _toRecipients;
    private String _subject;
    private String _content;
    private StatusType _statusType;
    private ProtocolType _protocolType;
    /**
     * Starts at 0. This class never increments it; callers update it through setSendAttempts.
     */
    private int _sendAttempts;

    public int getId()
    {
        return _id;
    }

    public String getFromAddress()
    {
        return _fromAddress;
    }

    public List<String> getToRecipients()
    {
        return _toRecipients;
    }

    public String getSubject()
    {
        return _subject;
    }

    public String getContent()
    {
        return _content;
    }

    public StatusType getStatusType()
    {
        return _statusType;
    }

    public void setStatusType(StatusType statusType)
    {
        _statusType = statusType;
    }

    public ProtocolType getProtocolType()
    {
        return _protocolType;
    }

    protected void setProtocolType(ProtocolType protocolType)
    {
        _protocolType = protocolType;
    }

    public int getSendAttempts()
    {
        return _sendAttempts;
    }

    public void setSendAttempts(int sendAttempts)
    {
        _sendAttempts = sendAttempts;
    }

    public MessagingItem(String fromAddress, List<String> toRecipients, String subject, String content)
    {
        _fromAddress = fromAddress;
        // The list is kept by reference. Later changes to the caller's list, or to the one
        // returned by getToRecipients, alter this item after validation has run.
        _toRecipients = toRecipients;
        _subject = subject;
        _content = content;
        _statusType = StatusType.NEW;
        // Runs last so that every field it checks has already been assigned. The subject is not
        // checked and may be null or empty.
        validate();
    }

    private void validate()
    {
        if (StringUtils.isEmpty(_fromAddress))
        {
            throw new MessagingServiceException(MessagingServiceErrorCode.FROM_ADDRESS_NOT_DEFINED);
        }

        // Checked after the sender, so an item missing both a sender and recipients reports
        // FROM_ADDRESS_NOT_DEFINED.
        if (_toRecipients == null || _toRecipients.isEmpty())
        {
            throw new MessagingServiceException(MessagingServiceErrorCode.EMAIL_RECIPIENTS_NOT_DEFINED);
        }

        if (StringUtils.isEmpty(_content))
        {
            throw new MessagingServiceException(MessagingServiceErrorCode.CONTENT_NOT_DEFINED);
        }
    }

    @Override
    public String toString()
    {
        // Omits the content. getFullSummary below adds the content but drops the protocol.
        return "[from=" + _fromAddress + "] [subject=" + _subject + "] [attempts=" + _sendAttempts + "] [status="
                + _statusType + "] [protocol=" + _protocolType + "] [recipients=" + _toRecipients + "]";
    }

    public String getFullSummary()
    {
        return "[from=" + _fromAddress + "] [subject=" + _subject + "] [attempts=" + _sendAttempts + "] [status="
                + _statusType + "] [recipients=" + _toRecipients + "] [content=" + _content + "]";
    }
}
