package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.messaging.email.EmailProviderConfigurationManager;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that reads mail through JavaMail. It opens the server's inbox read-write and
 * reads messages in batches. Messages it cannot use are flagged DELETED so that closing the folder
 * removes them.
 */
@Component
public class JavaMailConnectionHandler implements EmailConnectionHandler {
    /**
     * Bytes per megabyte: 1024 * 1024 = 1,048,576. Sizes are divided by this with integer
     * division, so 1,572,864 bytes counts as 1 MB.
     */
    private final Long _sizeConversionFactor = 1024L * 1024L;
    /**
     * JavaMail message numbers start at 1, not 0.
     */
    private static final int INITIAL_INDEX = 1;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private EmailProviderConfigurationManager _emailProviderConfigurationManager;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Autowired
    private IncomingEmailErrorHandler _incomingEmailErrorHandler;


    /**
     * The connection must be exactly a JavaMailEmailConnection; a subclass fails the Validate
     * check. A batch size of 0 or less reads every message. Otherwise only the first min(count,
     * batch) messages are read, e.g. batch 50 with 12 in the inbox reads messages 1 to 12.
     */
    @Override
    public List<Email> getMails(EmailServerConnection emailServerConnection, EmailIncomingSystemConfigurationInfo emailIncomingSystemConfigurationInfo) {
        Validate.notNull(emailServerConnection);
        Folder folder;
        List<Email> messageList = null;

        Validate.isTrue(emailServerConnection.getClass().equals(JavaMailEmailConnection.class));
        folder = ((JavaMailEmailConnection) emailServerConnection).getFolder();

        try {
            _loggingHelper.debug("Starting retrieving emails");

            Message[] messages = null;
            messageList = new ArrayList<>();
            MimeMessage mimeMessage = null;

            // Retrieving emails in batches since this could be a heavy method
            int amountOfEmailsToRead = emailIncomingSystemConfigurationInfo.getBatchSize().intValue();
            if (amountOfEmailsToRead <= 0){
                _loggingHelper.debug("Retrieving all emails since the batch size is less or equal to 0");
                messages = folder.getMessages();
            } else {
                int messageCount = folder.getMessageCount();
                _loggingHelper.debug("The count of messages in the inbox is {0}", messageCount);
                if(messageCount < amountOfEmailsToRead){
                    _loggingHelper.debug("Getting {0} email messages from the email server", messageCount);
                    messages = folder.getMessages(INITIAL_INDEX, messageCount);
                } else {
                    _loggingHelper.debug("Getting {0} email messages from the email server", amountOfEmailsToRead);
                    messages = folder.getMessages(INITIAL_INDEX, amountOfEmailsToRead);
                }
            }

            // Each message is handled on its own. A MessagingException, or an
            // IncomingEmailException such as an oversize body, flags that message DELETED and the
            // loop goes on. Any other Throwable ends the whole call, and no list is returned.
            for (Message message : messages) {
                try {
                    //Check email body size
                    checkEmailBodySize(message, emailIncomingSystemConfigurationInfo);
                    // Using MimeMessage in order to use the header methods
                    mimeMessage = new MimeMessage((MimeMessage) message);
                    OutputStream outputStream = new ByteArrayOutputStream();
                    mimeMessage.writeTo(outputStream);

                    // The copy is used for reading, and the server message is kept so the email
                    // can later be flagged DELETED on the server.
                    JavaMailEmail email = new JavaMailEmail(mimeMessage, message);
                    email.setLoggingHelper(_loggingHelper);
                    messageList.add(email);
                } catch (Throwable t) {
                    // Setting a flag needs an open folder, so a folder closed by an earlier
                    // failure is reopened read-write first.
                    if (t instanceof MessagingException){
                        // The unreadable email is logged and marked as deleted
                        if (!folder.isOpen()) {
                            folder.open(Folder.READ_WRITE);
                        }
                        _loggingHelper.debug("Problem reading email with subject {0},hence marking it deleted",  message.getSubject());
                        message.setFlag(Flags.Flag.DELETED, true);
                    } else if (t instanceof IncomingEmailException){
                        // The error handler gets a wrapper built on the server message itself, not
                        // on a copy.
                        _incomingEmailErrorHandler.handleException(t, new JavaMailEmail((MimeMessage) message, message));
                        message.setFlag(Flags.Flag.DELETED, true);
                    } else {
                        // Rethrown here and wrapped below as CANNOT_READ_EMAIL.
                        throw t;
                    }
                }
            }
            return messageList;
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_READ_EMAIL, ex);
        } catch (Throwable ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_READ_EMAIL, ex);
        }
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case. A missing or other value
     * turns STARTTLS or SSL off.
     */
    public Properties getEmailServerProperties(Map<String, String> connectionParametersByName){
        return _emailProviderConfigurationManager.getEmailConnectionPropertiesForEmailAddress(connectionParametersByName.get("protocol"), connectionParametersByName.get("port"), Boolean.valueOf(connectionParametersByName.get("start_tls_enable")), Boolean.valueOf(connectionParametersByName.get("ssl_enable")));
    }


    /**
     * Needs "user", "host", "password", "port" and "protocol". A missing or non-numeric port
     * throws NumberFormatException before the try, so it is not wrapped as a connection error.
     */
    @Override
    public EmailServerConnection connectToEmailServer(Map<String,String> connectionParametersByName) {
        Validate.notNull(connectionParametersByName);
        Folder folder;

        final String accountId = connectionParametersByName.get("user");
        String server = connectionParametersByName.get("host");
        final String password = connectionParametersByName.get("password");
        int port = Integer.parseInt(connectionParametersByName.get("port"));

        _loggingHelper.debug("connecting to email server {0}, with accountId={1} and port={2}", server, accountId, port);
        // The authenticator returns the same credentials that are also passed to store.connect
        // below.
        Session session = Session.getInstance(getEmailServerProperties(connectionParametersByName), new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(accountId, password);
            }
        });

        try {
            Store store = getStore(connectionParametersByName, session);

            // getStore returns null when the session has no provider for the protocol.
            if (store == null) {
                throw new IncomingEmailException(EmailIncomingErrorCode.ERROR_CONNECTING_TO_EMAIL_SERVER, new Object[]{server, accountId, ""});
            }
            _loggingHelper.debug("Got a email server store. Connecting to it.");
            store.connect(server, port, accountId, password);

            folder = store.getDefaultFolder();
            if (folder == null) {
                throw new IncomingEmailException(EmailIncomingErrorCode.ERROR_CONNECTING_TO_EMAIL_SERVER, new Object[]{server, accountId, ""});
            }
            _loggingHelper.debug("Got a email folder. Connecting to the inbox with READ_WRITE permissions.");
            folder = folder.getFolder("inbox");
            folder.open(Folder.READ_WRITE);

        } catch (MessagingException ex) {
            String error = ex.getLocalizedMessage();
            if (ex.getCause() != null) {
                error = ex.getCause().getLocalizedMessage();
            }
            throw new IncomingEmailException(EmailIncomingErrorCode.ERROR_CONNECTING_TO_EMAIL_SERVER, new Object[]{server, accountId, error}, ex);
        } catch (Throwable ex) {
            String cause;
            if (ex.getCause() != null) {
                cause = ex.getCause().getLocalizedMessage();
            } else {
                cause = ex.getLocalizedMessage();
            }
            throw new IncomingEmailException(EmailIncomingErrorCode.ERROR_CONNECTING_TO_EMAIL_SERVER, new Object[]{server, accountId, cause}, ex);
        }
        // Only reached once the inbox is open.
        generateLogEntry(connectionParametersByName);
        return new JavaMailEmailConnection(folder);
    }

    /**
     * Logs every connection parameter except "password", in HashMap iteration order.
     */
    private void generateLogEntry( Map<String,String> connectionParametersByName) {
        StringBuilder message = new StringBuilder();
        message.append("Connected to email server ---- ");
        for (Map.Entry<String, String> entry : connectionParametersByName.entrySet())
        {
            if (!entry.getKey().equals("password")){
                message.append(entry.getKey());
                message.append(": ");
                message.append(entry.getValue());
                message.append(", ");
            }
        }

        if (message.length() > 0) {
            message.delete(message.length() - 1, message.length());
        }
        _loggingHelper.debug(message.toString(), new Object());
    }

    /**
     * Opens and then closes a connection. Closing expunges, just as after a normal read.
     */
    public void testConnect( Map<String,String> connectionParametersByName) {
        EmailServerConnection emailServerConnection = connectToEmailServer(connectionParametersByName);
        disconnectFromEmailServer(emailServerConnection);
    }

    /**
     * Returns null instead of throwing when the protocol is unknown.
     */
    Store getStore( Map<String,String> connectionParametersByName, Session session)  {
        Store store = null;
        try {
            store = session.getStore(connectionParametersByName.get("protocol"));
            return store;
        } catch (NoSuchProviderException ex) {
            return null;
        }
    }


    /**
     * close(true) expunges, so messages flagged DELETED during getMails are removed at this point.
     * The store is read before the folder is closed and is closed afterwards. A null folder closes
     * nothing.
     */
    private void disconnectFromEmailServer(Folder folder) {
        Store store = null;
        try {
            if (folder != null) {
                store = folder.getStore();
                folder.close(true);
            }
            if (store != null) {
                store.close();
            }
        } catch (MessagingException ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_DISCONNECT_FROM_EMAIL_SERVER, ex);
        }
        _loggingHelper.debug("Disconnected from email server", new Object());
    }

    /**
     * Only an exact JavaMailEmailConnection can be closed; any other type throws
     * CANNOT_DISCONNECT_FROM_EMAIL_SERVER.
     */
    @Override
    public void disconnectFromEmailServer(EmailServerConnection emailSession) {
        if (emailSession.getClass().equals(JavaMailEmailConnection.class)) {
            disconnectFromEmailServer(((JavaMailEmailConnection)emailSession).getFolder());
        } else {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_DISCONNECT_FROM_EMAIL_SERVER);
        }
    }

    @Override
    public List<AttachmentData> getAttachments(Email message) {
        JavaMailAttachmentHelper attachmentHelper = new JavaMailAttachmentHelper(message, _systemTimeService, _loggingHelper);
        return attachmentHelper.getAttachments();
    }

    /**
     * The size is truncated to whole MB, and the limit must be strictly greater. With a limit of
     * 5, 5,242,879 bytes is 4 MB and passes, while 5,242,880 bytes is 5 MB and fails. A limit of 0
     * rejects every message.
     */
    @Override
    public boolean isBodySizeOfEmailValid(Email message, long maxEmailBodySize) {
        Validate.notNull(maxEmailBodySize);
        long messageSize = 0;
        try {
            // Size in bytes
            messageSize = message.getSize() / _sizeConversionFactor;
            // Comparing the size in MB
            return maxEmailBodySize > messageSize;
        } catch (Throwable ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_SIZE, ex);
        }
    }

    @Override
    public boolean isBodySizeOfEmailValid(Email message, long attachmentSize, long maxEmailBodySize) {
        Validate.notNull(maxEmailBodySize);
        long messageSize = 0;
        try {
            // Size in bytes
            messageSize = (message.getSize() + attachmentSize) / _sizeConversionFactor;
            // Comparing the size in MB
            return maxEmailBodySize > messageSize;
        } catch (Throwable ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_SIZE, ex);
        }
    }



    /**
     * Builds the map that connectToEmailServer expects. A protocol containing "ssl" is cut at the
     * first "/", so "IMAP/SSL" becomes protocol "imap" with ssl_enable "true". Fallback and
     * STARTTLS are always set to "false".
     */
    @Override
    public Map<String,String> getConnectionParametersAsMap(EmailIncomingServer emailIncomingServer) {

        String passwordUnEncrypted = emailIncomingServer.getEmailAccountPassword();
        Map<String,String> configuration = new HashMap<>();
        String protocol;
        configuration.put("host", emailIncomingServer.getEmailServerAddress());
        configuration.put("port", (emailIncomingServer.getEmailServerPort()).toString());
        configuration.put("user", emailIncomingServer.getEmailAccountId());
        configuration.put("fallback_enable", "false");
        configuration.put("start_tls_enable", "false");

        protocol = (emailIncomingServer.getEmailRetrievalProtocol()).toLowerCase();

        if (StringUtils.contains(protocol, "ssl")) {
            StringTokenizer st = new StringTokenizer(protocol, "/");
            configuration.put("ssl_enable", "true");
            configuration.put("protocol", st.nextToken());
        } else {
            configuration.put("ssl_enable", "false");
            configuration.put("protocol", protocol);
        }
        configuration.put("password", passwordUnEncrypted);

        return configuration;
    }

    /**
     * Uses the same truncated-MB rule as isBodySizeOfEmailValid, against the configured maximum
     * body size. If the check fails it throws NO_VALID_BODY_SIZE, with the limit as its argument
     * and an error subject key. getMails passes that exception to the error handler and deletes
     * the message.
     */
    public void checkEmailBodySize(Message message, EmailIncomingSystemConfigurationInfo systemConfInfo) {
        long messageSize = 0;
        boolean isBodySizeValid = true;

        try {
            // Size in bytes
            messageSize = message.getSize() / _sizeConversionFactor;
        } catch (Throwable ex) {
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_GET_SIZE, ex);
        }

        // Comparing the size in MB
        isBodySizeValid = systemConfInfo.getMaximumBodySize() > messageSize;

        if (!isBodySizeValid) {

            IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_BODY_SIZE, new String[]{ systemConfInfo.getMaximumBodySize().toString() });

            ex.setErrorDetails(
                    new EmailErrorDetails.Builder()
                    .subjectKey("EMAIL_INCOMING_ERROR_SUBJECT")
                    .build());
            throw ex;


        }
    }
}
