/*
 * Declares a connect, read, disconnect cycle against an incoming mail server. Connection settings
 * are a name to value map, which getConnectionParametersAsMap can build from an
 * EmailIncomingServer. The EmailServerConnection from the connect call is what getMails and the
 * disconnect call take.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;

import java.util.List;
import java.util.Map;

/**
 * Connects to an incoming mail server and reads its e-mails.
 */
public interface EmailConnectionHandler {

    List<Email> getMails(EmailServerConnection emailServerConnection, EmailIncomingSystemConfigurationInfo emailIncomingSystemConfigurationInfo);

    EmailServerConnection connectToEmailServer(Map<String,String> connectionParametersByName);

    void disconnectFromEmailServer(EmailServerConnection emailSession);

    List<AttachmentData> getAttachments(Email message);

    boolean isBodySizeOfEmailValid(Email message, long maxEmailBodySize);

    /**
     * Overload that also takes an attachment size alongside the body size limit.
     */
    boolean isBodySizeOfEmailValid(Email message, long attachmentSize, long maxEmailBodySize);

    Map<String,String> getConnectionParametersAsMap(EmailIncomingServer emailIncomingServer);
}
