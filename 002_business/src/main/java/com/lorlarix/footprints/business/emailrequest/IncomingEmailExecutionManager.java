package com.lorlarix.footprints.business.emailrequest;

import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.graph.requests.extensions.IMessageCollectionRequest;
import com.lorlarix.footprints.business.calendar.pimsync.CalendarPimSyncService;
import com.lorlarix.footprints.business.calendar.pimsync.DefaultCalendarPimSyncService;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Manages execution of the incoming email processing.
 */
@Component
public class IncomingEmailExecutionManager {
    private static final Log LOG = LogFactory.getLog();
    private static final String CLOSED_CONNECTION_KEYWORD = "the connection object is closed";
    private static final String DEADLOCK_KEYWORD = "deadlock";
    private static final int EMAIL_GRAPH_PAGE_SIZE = 10;
    private static final String GRAPH_FILTER = "$filter";
    private static final String GRAPH_INBOX_ITEMS_FILTER = "isRead eq false";
    private static final String INBOX = "Inbox";
    private static final String SKIP = "$skip";
    private static final String GRAPH_NEXT_PAGE_LINK = "@odata.nextLink";
    @Autowired
    private EmailConnectionHandler _emailConnectionHandler;
    @Autowired
    private EmailCommandManager _emailCommandManager;
    @Autowired
    private IncomingEmailAdministration _incomingEmailAdministration;
    @Autowired
    private IncomingEmailErrorHandler _incomingEmailErrorHandler;
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;
    @Autowired
    private CalendarPimSyncService _pimSyncingService;

    /**
     * Runs the incoming email trigger.
     * 
     * @return always <code>true</code>
     */
    public boolean run() {
        // Check if email requests are enabled
        EmailIncomingSystemConfigurationInfo emailIncomingSystemConfigurationInfo = _incomingEmailAdministration
                .getSystemConfigurationInfo();

        // When incoming email is disabled, nothing is processed and true is still returned, so the
        // scheduler keeps the task alive.
        if (!emailIncomingSystemConfigurationInfo.isIncomingEmailEnabled()) {
            _loggingHelper.debug("Incoming email processing is disabled."); // Intentionally debug
            // This happens
            // all the time
            return true;// Allow task to continue with out any action
        }
        IMessageCollectionRequest inboxItems = null;
        // Get a list of the email servers to process
        List<EmailIncomingServer> incomingEmailServers = _incomingEmailAdministration.getIncomingEmailServers(-1, -1);
        // Each server is handled independently. Per-message failures are caught inside the loop,
        // so one bad message does not stop the rest of that server's messages.
        for (EmailIncomingServer emailIncomingServer : incomingEmailServers) {
            Boolean isOAuth = emailIncomingServer.getEnableOAuth();
            // A missing OAuth flag is treated as false, so such servers take the JavaMail path.
            if (isOAuth == null) {
                isOAuth = Boolean.FALSE;
            }
            EmailServerConnection emailServerConnection = null;
            try {
                /**
                 * Connect to email server and get email requests.
                 * 
                 * If exception occurs we're still looping to the next email server and
                 * display the exception only. If one email server cannot be connected
                 * to then we shouldn't prevent the others from working.
                 * 
                 */
                if (isOAuth) {
                    String clientId = emailIncomingServer.getClientId();
                    String clientSecret = emailIncomingServer.getClientSecret();
                    String tenantId = emailIncomingServer.getTenantId();
                    String emailAddress = emailIncomingServer.getEmailAddress();
                    // A new access token and Graph client are built for every server on every run;
                    // nothing is cached between runs.
                    String accessToken = _pimSyncingService.getAccessToken(clientId, clientSecret,
                            tenantId);
                    SimpleAuthProvider authProvider = new SimpleAuthProvider(accessToken);
                    IGraphServiceClient graphClient = GraphServiceClient.builder()
                            .authenticationProvider(authProvider).buildClient();
                    graphClient.setServiceRoot(DefaultCalendarPimSyncService.graphServiceRoot());
                    // The first request carries only the unread filter and no $skip (see
                    // getGraphCallOptions(-1)).
                    inboxItems = graphClient.users(emailAddress).mailFolders(INBOX).messages()
                            .buildRequest(getGraphCallOptions(-1));
                    List<Message> currentPage = inboxItems.get().getCurrentPage();
                    // All pages are collected before any message is processed or deleted, so
                    // deletions cannot shift the $skip offsets while paging.
                    List<Message> allMails = new ArrayList<>();
                    int skip = 0;
                    // An empty first page skips paging, and allMails stays empty.
                    while (!currentPage.isEmpty()) {
                        for (Message mail : currentPage) {
                            allMails.add(mail);
                        }
                        if (inboxItems.get().getRawObject() != null
                                && inboxItems.get().getRawObject().get(GRAPH_NEXT_PAGE_LINK) != null) {
                            // No page size is requested, so this step must equal the number of
                            // messages the service returns per page. For example, the second
                            // request sends $skip=10.
                            skip = skip + EMAIL_GRAPH_PAGE_SIZE;
                            // Get next page
                            currentPage = graphClient.users(emailAddress).mailFolders(INBOX)
                                    .messages().buildRequest(getGraphCallOptions(skip)).get()
                                    .getCurrentPage();
                        } else {
                            break;
                        }
                    }
                    for (Message mail : allMails) {
                        // Defaults to true: a message is deleted after processing even if
                        // processing failed, unless the failure looks like a database problem.
                        boolean shouldDeleteEmail = true;
                        try {
                            try {
                                _emailCommandManager.processOAuthMessage(mail, emailIncomingServer,
                                        emailIncomingSystemConfigurationInfo, graphClient);
                            } catch (Throwable e) {
                                // handle the situation when we get a deadlock error
                                String stackTrace = StackUtils.getStackTraceSummary(e);

                                // The stack-trace summary is lowercased, so the keyword match
                                // ignores case. A matching message stays in the inbox as unread
                                // and is picked up again on the next run.
                                if (stackTrace.toLowerCase().contains(DEADLOCK_KEYWORD)
                                        || stackTrace.toLowerCase()
                                                .contains(CLOSED_CONNECTION_KEYWORD)) {
                                    // a deadlock or closed connection points to a database
                                    // problem, so the email is kept on the server to be
                                    // processed once again
                                    shouldDeleteEmail = false;
                                    LOG.debug(e,
                                            "found a database unexpected error during incoming email processing. Not deleting the email.");
                                } else {
                                    // Non-database failures go to the error handler, and the
                                    // message is still deleted in the finally block.
                                    _incomingEmailErrorHandler.handleException(e,
                                            new OAuthMailEmail(mail));
                                }
                            }
                        } finally {
                            try {
                                if (shouldDeleteEmail) {
                                    // Deletes through the Graph API by message id. A failure here
                                    // is only logged at debug level and does not stop the loop.
                                    graphClient.users(emailAddress).mailFolders(INBOX)
                                            .messages(mail.id).buildRequest().delete();
                                }
                            } catch (Throwable mfe) {
                                _loggingHelper.debug(mfe,
                                        "Problem marking an email as an email to delete.");
                            }
                        }
                    }
                } else {
                    _loggingHelper.debug("Processing Email requests from server: {0}",
                            emailIncomingServer.getEmailServerAddress());
                    // The connection is assigned before messages are read, so the outer finally
                    // can disconnect even if getMails fails.
                    emailServerConnection = _emailConnectionHandler
                            .connectToEmailServer(_emailConnectionHandler
                                    .getConnectionParametersAsMap(emailIncomingServer));
                    List<Email> messages = _emailConnectionHandler.getMails(emailServerConnection,
                            emailIncomingSystemConfigurationInfo);
                    for (Email message : messages) {
                        boolean shouldDeleteEmail = true;
                        try {
                            try {
                                _emailCommandManager.processMessage(message, emailIncomingServer,
                                        emailIncomingSystemConfigurationInfo);
                            } catch (Throwable e) {
                                // handle the situation when we get a deadlock error
                                String stackTrace = StackUtils.getStackTraceSummary(e);

                                // Same rule as the OAuth path: database-type failures keep the
                                // message for a later run.
                                if (stackTrace.toLowerCase().contains(DEADLOCK_KEYWORD)
                                        || stackTrace.toLowerCase()
                                                .contains(CLOSED_CONNECTION_KEYWORD)) {
                                    // a deadlock or closed connection points to a database
                                    // problem, so the email is kept on the server to be
                                    // processed once again
                                    shouldDeleteEmail = false;
                                    LOG.debug(e,
                                            "found a database unexpected error during incoming email processing. Not deleting the email.");
                                } else {
                                    _incomingEmailErrorHandler.handleException(e, message);
                                }
                            }
                        } finally {
                            // Runs whether or not processing threw, so the delete decision is
                            // always applied.
                            checkDeleteMessage(shouldDeleteEmail, emailServerConnection, message);
                        }
                    }
                }
            } catch (RuntimeException e) {
                // IncomingEmailException and any other runtime exception are logged here, and the
                // loop continues with the next server.
                LOG.error(e, "Could not process Email requests from server: {0}",
                        emailIncomingServer.getEmailServerAddress());
            } finally {
                try {
                    // Stays null on the OAuth path, so only JavaMail connections are disconnected.
                    if (emailServerConnection != null) {
                        _emailConnectionHandler.disconnectFromEmailServer(emailServerConnection);
                    }
                } catch (Throwable t) {
                    // Disconnect failures are swallowed so the loop can move on to the next
                    // server.
                    _loggingHelper.debug(t, "Could not disconnect from Email server: {0}",
                            emailIncomingServer.getEmailServerAddress());
                }
            }
        }

        // Always true, whatever happened per server.
        return true;
    }

    /**
     * Marks the current email for deletion if it should be deleted.
     * 
     * @param shouldDeleteEmail
     * @param emailServerConnection
     * @param message
     */
    private void checkDeleteMessage(boolean shouldDeleteEmail,
            EmailServerConnection emailServerConnection, Email message) {
        try {
            if (shouldDeleteEmail) {
                // The email.delete() actually marks the email for deletion at some later
                // point, which is important because we want to make sure email
                // is
                // only deleted if commands are successfully executed 100% of the
                // time.

                Folder folder = ((JavaMailEmailConnection) emailServerConnection).getFolder();
                // Flagging a message as deleted needs a writable folder, so a closed folder is
                // reopened READ_WRITE first.
                if (!folder.isOpen()) {
                    folder.open(Folder.READ_WRITE);
                }

                message.delete();
            }
        } catch (Throwable mfe) {
            // A failed delete mark is only logged, and the message stays on the server.
            _loggingHelper.debug(mfe, "Problem marking an email as an email to delete.");
        }
    }

    /**
     * Builds the query options for a Graph inbox request.
     * 
     * @param skip number of messages to skip, or -1 for none
     * @return the request options
     */
    private List<Option> getGraphCallOptions(int skip) {
        List<Option> requestOptions = new ArrayList<>();
        // Only unread messages are requested; read messages in the inbox are never fetched.
        requestOptions.add(new QueryOption(GRAPH_FILTER, GRAPH_INBOX_ITEMS_FILTER));
        // -1 means "no $skip". Passing 0 would send $skip=0.
        if (skip != -1) {
            requestOptions.add(new QueryOption(SKIP, skip));
        }
        return requestOptions;
    }
}
