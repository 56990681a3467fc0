/*
 * Builds ExchangeSyncManager instances around EWS connectors for on-premises Exchange and Office
 * 365, either to check a connection or to sync one user's mailbox through an impersonation
 * account. Each public entry point validates its string arguments, then calls createEwsConnector.
 * That method first opens and closes a plain TCP socket to the host, then asks the shared
 * connector factory for a connector. The entry point then applies sharing settings and may call
 * validateUserInformation to resolve the user name on the server. The connector factory and
 * keystore path are static, built lazily once under the class lock and reused by every call.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.PimServiceType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.dto.EWSContactDTO;
import jec.dto.EWSGeneralConfiguration;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

final class ExchangeSyncManagerFactory {

    private static final String EXCHANGE_PREFIX                  = "Exchange";                           //$NON-NLS-1$
    /**
     * Placed between domain and user name to form the logon name passed to the connector, e.g.
     * domain CORP and user svc give CORP\svc.
     */
    private static final String EXCHANGE_DOMAIN_SEPARATOR        = "\\";                                 //$NON-NLS-1$
    private static final boolean USE_EXCHANGE_SSL                = true;
    /**
     * Port probed whenever an Exchange host string carries no explicit port, and always for Office
     * 365.
     */
    private static final int DEFAULT_EXCHANGE_PORT               = 443;

    /**
     * Connect timeout for the reachability probe in milliseconds: 10 * 1000 is ten seconds.
     */
    private static final int EXCHANGE_SERVER_TEST_TIMEOUT        = 10 * 1000;

    private static final Log LOG = LogFactory.getLog();

    /**
     * Cached, decoded filesystem path of the /privkeystore classpath resource; null until
     * getPrivkeystoreFilePath first runs.
     */
    private static String _PrivateKeystoreFilePath;
    /**
     * Single connector factory shared by every connector created here; built lazily in
     * getConnectorFactory.
     */
    private static EWSConnectorFactory _Factory;

    /**
     * Resolves the keystore path once and caches it; synchronized on the class so concurrent first
     * callers do not both resolve it.
     */
    private static synchronized String getPrivkeystoreFilePath() {

        if (_PrivateKeystoreFilePath == null) {

            final URL privkeystoreUrl = ExchangeSyncManagerFactory.class.getResource("/privkeystore"); //$NON-NLS-1$

            String pathDecoded;
            try {

                // URL paths percent-encode special characters, so decoding is needed before File
                // can use the path, e.g. a segment app%20data becomes "app data".
                pathDecoded = URLDecoder.decode(privkeystoreUrl.getPath(), "utf-8");                     //$NON-NLS-1$

            } catch (final UnsupportedEncodingException ex) {

                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // it turns the checked exception into the module's runtime exception.
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNEXPECTED_ERROR, ex);

            }

            final File privkeystoreFile = new File(pathDecoded);
            _PrivateKeystoreFilePath = privkeystoreFile.getPath();
        }

        return _PrivateKeystoreFilePath;
    }

    /**
     * Creates the factory on first use and points it at the keystore before returning it, so every
     * connector comes from the same configured factory; being synchronized and assigned only here,
     * it is created at most once.
     */
    private static synchronized EWSConnectorFactory getConnectorFactory() {

        if (_Factory == null) {

            LOG.debug("Starting Initialization of Exchange Connector Factory");               //$NON-NLS-1$

            _Factory = new EWSConnectorFactory();

            final String privkeyStorePath = getPrivkeystoreFilePath();

            _Factory.setPrivkeystoreFullPath(privkeyStorePath);

            LOG.debug("Ending Initialization of Exchange Connector Factory");               //$NON-NLS-1$
        }

        return _Factory;
    }

    protected ExchangeSyncManagerFactory() {

    }

    /**
     * Checks an on-premises Exchange login with the user's own credentials: all five arguments
     * must be non-blank, the host must be reachable, and the user name must resolve to a contact
     * whose mailbox address equals syncAccount, ignoring case.
     */
    public static ExchangeSyncManager getExchangeUserConnectionCheckManager(final String pimServerHost,
        final String domain,
        final String userName,
        final String userPassword,
        final String syncAccount) {

        // Host and UserName are always required
        validateNotBlankParameter(pimServerHost);
        validateNotBlankParameter(userName);
        validateNotBlankParameter(userPassword);
        validateNotBlankParameter(domain);
        validateNotBlankParameter(syncAccount);

        // A null access token selects password logon in createEwsConnector, which also clears any
        // OAuth token.
        final EWSConnectorInterface exchangeConnector = createEwsConnector(PimServiceType.EXCHANGE,
            pimServerHost,
            userName,
            userPassword,
            domain,
            null);

        validateUserInformation(PimServiceType.EXCHANGE, exchangeConnector, userName, syncAccount);

        return new ExchangeSyncManager(exchangeConnector);
    }

    /**
     * Like the user check but with mailbox sharing type 1 and no primary address, so
     * validateUserInformation only confirms that resolveNames succeeds for the user name.
     */
    public static ExchangeSyncManager getExchangeImpersonationConnectionCheckManager(final String pimServerHost,
        final String domain,
        final String userName,
        final String userPassword) {

        validateNotBlankParameter(pimServerHost);
        validateNotBlankParameter(userName);
        validateNotBlankParameter(userPassword);
        validateNotBlankParameter(domain);

        final EWSConnectorInterface exchangeConnector = createEwsConnector(PimServiceType.EXCHANGE,
            pimServerHost,
            userName,
            userPassword,
            domain,
            null);

        exchangeConnector.setMailboxSharingType(1);

        validateUserInformation(PimServiceType.EXCHANGE, exchangeConnector, userName, null);

        return new ExchangeSyncManager(exchangeConnector);
    }

    /**
     * Office 365 check with either a password or an OAuth access token; when a token is given a
     * blank password is accepted. It does not call resolveNames, so it only probes the host and
     * builds the connector.
     */
    public static ExchangeSyncManager getOffice365UserConnectionCheckManager(final String pimServerHost,
        final String userName,
        final String userPassword,
        final String accessToken) {

        // Host and UserName are always required
        validateNotBlankParameter(pimServerHost);
        validateNotBlankParameter(userName);

        // Password is required unless it's using OAuth
        if (accessToken == null) {

            validateNotBlankParameter(userPassword);

        }

        // Office 365 logons carry no domain, so an empty domain is passed.
        final EWSConnectorInterface exchangeConnector = createEwsConnector(PimServiceType.OFFICE365,
            pimServerHost,
            userName,
            userPassword,
            StringUtils.EMPTY,
            accessToken);

        return new ExchangeSyncManager(exchangeConnector);
    }

    /**
     * Office 365 impersonation check: resolves the user name on the server and, if that fails,
     * replaces the error code chosen in validateUserInformation with one that depends on whether
     * OAuth was used.
     */
    public static ExchangeSyncManager getOffice365ImpersonationConnectionCheckManager(final String pimServerHost,
        final String userName,
        final String userPassword,
        final String accessToken) {

        validateNotBlankParameter(pimServerHost);
        validateNotBlankParameter(userName);

        // Password is required unless it's using OAuth
        if (accessToken == null) {

            validateNotBlankParameter(userPassword);

        }

        final EWSConnectorInterface exchangeConnector = createEwsConnector(PimServiceType.OFFICE365,
            pimServerHost,
            userName,
            userPassword,
            StringUtils.EMPTY,
            accessToken);

        // createEwsConnector already applies these two settings for Office 365; they are repeated
        // here with the same values.
        exchangeConnector.setMailboxSharingType(1);
        exchangeConnector.setForcedSharingAddress(userName);

        try {

            validateUserInformation(PimServiceType.OFFICE365, exchangeConnector, userName, null);

        } catch (final CalendarPimSyncServiceException ex) {

            // Password logons map to the generic connection error; OAuth logons map to the
            // OAuth-specific error and pass the user name as a message argument. Both branches
            // keep the caught exception as the cause.
            if (accessToken == null) {

                final CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(PimServiceType.OFFICE365,
                    CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER,
                    ex);

                throw new CalendarPimSyncServiceException(errorCode, ex);

            } else {

                final CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(PimServiceType.OFFICE365,
                    CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_EMAIL_SERVER_OAUTH,
                    ex);

                throw new CalendarPimSyncServiceException(errorCode,
                                                          new Object[]{
                                                          userName }, ex);

            }

        }

        return new ExchangeSyncManager(exchangeConnector);
    }

    /**
     * Builds the manager that syncs a user's Exchange mailbox by logging on as the impersonation
     * account. userName and syncAccount are not checked for blankness; they only feed
     * getDefaultPrimaryEmail.
     */
    public static ExchangeSyncManager getExchangeSyncManager(final String pimServerHost,
        final String impersonationUserName,
        final String impersonationUserPassword,
        final String domain,
        final String userName,
        final String syncAccount) {

        validateNotBlankParameter(pimServerHost);
        validateNotBlankParameter(impersonationUserName);
        validateNotBlankParameter(impersonationUserPassword);
        validateNotBlankParameter(domain);

        final EWSConnectorInterface exchangeConnector = createEwsConnector(PimServiceType.EXCHANGE,
            pimServerHost,
            impersonationUserName,
            impersonationUserPassword,
            domain,
            null);

        exchangeConnector.setMailboxSharingType(1);

        // Derives the mailbox address to sync; see getDefaultPrimaryEmail for the order of
        // preference.
        final String userPrimaryEmailAddress = getDefaultPrimaryEmail(domain, userName, syncAccount);

        // Validation runs before the forced address is set, so an address that matches no resolved
        // contact throws before the connector is configured further.
        validateUserInformation(PimServiceType.EXCHANGE, exchangeConnector, userName, userPrimaryEmailAddress);

        // Force the sync process to use the provided primary email address
        exchangeConnector.setForcedSharingAddress(userPrimaryEmailAddress);

        return new ExchangeSyncManager(exchangeConnector);
    }

    /**
     * Office 365 sync manager: no server-side name check is done here, and the sync account is
     * used as the mailbox address without being resolved.
     */
    public static ExchangeSyncManager getOffice365SyncManager(final String pimServerHost,
        final String impersonationUserName,
        final String impersonationUserPassword,
        final String syncAccount,
        final String accessToken) {

        validateNotBlankParameter(pimServerHost);
        validateNotBlankParameter(impersonationUserName);

        // Password is required unless it's using OAuth
        if (accessToken == null) {

            validateNotBlankParameter(impersonationUserPassword);

        }

        validateNotBlankParameter(syncAccount);

        final EWSConnectorInterface exchangeConnector = createEwsConnector(PimServiceType.OFFICE365,
            pimServerHost,
            impersonationUserName,
            impersonationUserPassword,
            StringUtils.EMPTY,
            accessToken);

        // createEwsConnector already set the forced address to the impersonation user name; the
        // call below is applied afterwards, so syncAccount is the last value set.
        exchangeConnector.setMailboxSharingType(1);

        // Force the primary email address from the given info
        exchangeConnector.setForcedSharingAddress(syncAccount);

        return new ExchangeSyncManager(exchangeConnector);
    }

    private static synchronized String getDefaultPrimaryEmail(final String domain,
        final String userName,
        final String syncAccount) {

        if (userName.contains("@")) {               //$NON-NLS-1$

            return userName;
        }

        // Use the sync account if it's a valid email address
        // If not valid, then try to combine the domain with the username
        String primaryEmailAddress = syncAccount;
        if (StringUtils.isBlank(syncAccount) || !syncAccount.contains("@")) {  //$NON-NLS-1$

            primaryEmailAddress = userName + "@" + domain;       //$NON-NLS-1$
        }

        return primaryEmailAddress;
    }

    /**
     * Calls resolveNames for the user name. When primaryEmailAddress is given, it also requires
     * one resolved contact whose GAL mailbox address equals it, both sides lowercased with the
     * session locale. A null primaryEmailAddress makes this a connection check only. Any throwable
     * from resolveNames becomes a CalendarPimSyncServiceException with a code chosen by
     * PimErrorCodeResolver. That choice starts from a default that depends on the service type.
     */
    private static void validateUserInformation(final PimServiceType pimServerType,
        final EWSConnectorInterface exchangeConnector,
        final String userName,
        final String primaryEmailAddress) {

        List<EWSContactDTO> resolvedNames = null;

        try {

            resolvedNames = exchangeConnector.resolveNames(userName);

        } catch (final Throwable th) {

            final CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(pimServerType,
                PimServiceType.EXCHANGE.equals(pimServerType) ? CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER
                    : CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_EMAIL_SERVER_OAUTH,
                th);

            throw new CalendarPimSyncServiceException(errorCode,
                                                      new Object[]{
                                                      userName }, th);

        }

        if (primaryEmailAddress == null) {

            // Only check the connection settings and the name
            return;
        }

        // Nothing resolved means no address can be matched; this is reported with its own code,
        // distinct from a mismatch below.
        if ((resolvedNames == null) || (resolvedNames.size() == 0)) {

            LOG.debug("No Exchange contact information was found for user {0}",                    //$NON-NLS-1$
                new Object[]{
                userName
            });
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.COULD_NOT_FIND_PRIMARY_EMAIL,
                                                      new String[]{
                                                      userName });
        }

        // Locale built from the session's locale code so both sides of the comparison are
        // lowercased with the same rules.
        final Locale requestLocale = new Locale(SystemSessionContext.getLocaleCode());

        // Compare lowercase email addresses
        final String primaryEmailAddressLower = primaryEmailAddress.toLowerCase(requestLocale);

        // The first exact match returns. Contacts that differ are only logged, and the exception
        // after the loop is thrown only when none match.
        for (final EWSContactDTO contact : resolvedNames) {

            final String contactPrimaryEmail = contact.getGalMailboxEmailAddress().toLowerCase(requestLocale);

            if (primaryEmailAddressLower.equals(contactPrimaryEmail)) {

                LOG.debug("Found primary email address {0} for user {1}",             //$NON-NLS-1$
                    new Object[]{
                    primaryEmailAddress,
                    userName
                });

                // Only one contact match needed
                return;

            } else {

                // The resolved contact may be an alias of the user account
                LOG.debug("Partial match for contact {0} : {1}",                        //$NON-NLS-1$
                    new Object[]{
                    userName,
                    contactPrimaryEmail });
            }

        }

        LOG.debug("Could not validate primary email address {0} for user {1}",     //$NON-NLS-1$
            new Object[]{
            primaryEmailAddress,
            userName
        });

        // Message arguments are the expected address, then the user name.
        throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INCORRECT_PRIMARY_EMAIL,
                                                  new String[]{
                                                  primaryEmailAddress,
                                                  userName });

    }

    /**
     * Probes the host first, so an unreachable server fails before any connector is created.
     * UnknownHostException becomes UNKNOWN_SERVER_HOST with the host as argument; every other
     * failure from the probe is logged and wrapped as CANNOT_CONNECT_TO_SERVER.
     */
    private static EWSConnectorInterface createEwsConnector(final PimServiceType pimServerType,
        final String pimServerHost,
        final String userName,
        final String userPassword,
        final String domain,
        final String accessToken) {

        // Logon name in domain-backslash-user form; see EXCHANGE_DOMAIN_SEPARATOR.
        final String exchangeUser = domain + EXCHANGE_DOMAIN_SEPARATOR + userName;

        LOG.debug("Creating EWSJ connector for host={0}  user={1}  domain={2}",                //$NON-NLS-1$
            new Object[]{
            pimServerHost,
            exchangeUser,
            domain
        });

        try {

            checkHostConnectivity(pimServerType, pimServerHost);

        } catch (final UnknownHostException uhex) {

            LOG.error("Cannot connect to {0} server {1}. Reason: {2}",                 //$NON-NLS-1$
                new Object[]{
                pimServerType,
                pimServerHost,
                uhex.getMessage()
            });

            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNKNOWN_SERVER_HOST,
                                                      new String[]{
                                                      pimServerHost });

        } catch (final Throwable th) {

            LOG.error("Cannot connect to {0} server {1}. Reason: {2}",                 //$NON-NLS-1$
                new Object[]{
                pimServerType,
                pimServerHost,
                th.getMessage()
            });

            final Exception ex = new Exception(th);

            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER, ex);

        }

        // Uses the shared, lazily built factory; SSL is always requested.
        final EWSConnectorInterface exchangeConnector = getConnectorFactory().createEWSConnector(pimServerHost,
                                                                                                 exchangeUser,
                                                                                                 userPassword,
                                                                                                 EXCHANGE_PREFIX,
                                                                                                 USE_EXCHANGE_SSL,
                                                                                                 userName,
                                                                                                 true);

        // Office 365 connectors always get sharing type 1 and the user name as forced address;
        // callers may set these again afterwards.
        if (PimServiceType.OFFICE365.equals(pimServerType)) {

            exchangeConnector.setMailboxSharingType(1);
            exchangeConnector.setForcedSharingAddress(userName);

        }

        // Configure OAuth2 token
        if (accessToken != null) {

            // The token is set through a static EWSGeneralConfiguration call rather than on this
            // connector. Both branches set it, so each call replaces whatever token the previous
            // call left.
            EWSGeneralConfiguration.setOauth2Token(accessToken);

        } else {

            // Make sure token is null if password is supplied
            EWSGeneralConfiguration.setOauth2Token(null);
        }

        exchangeConnector.setDomain(domain);

        exchangeConnector.setUseNTLMAuthentication(false);

        return exchangeConnector;
    }

    /**
     * Opens a TCP connection with a ten-second timeout and closes it at once; only reachability is
     * tested, with no TLS or EWS request. For Exchange a host:port value overrides port 443, e.g.
     * exch01:8443 probes port 8443. A value with more than one colon or a non-numeric port is
     * rejected. Office 365 always probes 443.
     */
    private static void checkHostConnectivity(final PimServiceType pimServerType, final String pimServerHost) throws IOException {

        SocketAddress sockaddr = null;
        Socket socket = null;

        try {

            switch (pimServerType) {

                case EXCHANGE:

                    if (pimServerHost.contains(":")) {                     //$NON-NLS-1$

                        // User entered a port number in the host name, they want to use something different than the normal secure port
                        final String[] splittedHosts = pimServerHost.split(":");            //$NON-NLS-1$
                        if ((splittedHosts.length != 2) || !NumberUtils.isCreatable(splittedHosts[1])) {
                            // Format: <SERVER_IP>:<PORT>
                            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_IP_ADDRESS_SYNTAX);

                        }

                        sockaddr = new InetSocketAddress(splittedHosts[0], Integer.parseInt(splittedHosts[1]));

                    } else {

                        // Always use HTTPS for host connectivity check
                        sockaddr = new InetSocketAddress(pimServerHost, DEFAULT_EXCHANGE_PORT);

                    }

                    break;

                case OFFICE365:

                    // Always use HTTPS for host connectivity check
                    sockaddr = new InetSocketAddress(pimServerHost, DEFAULT_EXCHANGE_PORT);

                    break;

                default:

                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_PIM_SERVICE_TYPE,
                                                              new String[]{
                                                              pimServerType.toString() });

            }

            // connect throws UnknownHostException when the name cannot be resolved, which
            // createEwsConnector maps to its own error code.
            socket = new Socket();
            socket.connect(sockaddr, EXCHANGE_SERVER_TEST_TIMEOUT);

        } finally {

            // The socket is closed in finally on both success and failure; a close error is only
            // logged so it cannot hide the connect result.
            try {

                if (socket != null) {

                    socket.close();
                }

            } catch (final IOException ex) {

                LOG.debug("Could not close connection to Exchange server: {0}  -  Reason: ",                //$NON-NLS-1$
                    new Object[]{
                    pimServerHost,
                    StackUtils.getStackTraceSummary(ex)
                });

                // Don't report this error to the user, it's not important cause the connectivity tests were succesful
            }

        }
    }

    /**
     * Null, empty and whitespace-only values all fail with UNSPECIFIED_CONNECTION_SETTINGS; the
     * error does not say which parameter was blank.
     */
    private static void validateNotBlankParameter(final String parameterValue) {

        if (StringUtils.isBlank(parameterValue)) {

            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSPECIFIED_CONNECTION_SETTINGS);
        }

    }
}
