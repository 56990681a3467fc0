/*
 * Checks the server's PIM sync service in two ways against a GraphStandIn server that is started
 * once for the class: its OAuth client-credentials token requests, and its Graph look-up of users
 * by mail. startGraph puts the GraphStandIn certificate into a temporary PKCS12 trust store. It
 * installs that store both as HttpsURLConnection's default socket factory and through the
 * javax.net.ssl properties, and points the login and Graph root settings at the server. stopGraph
 * restores the saved socket factory and trust-store properties, closes the server and deletes the
 * file. Each test runs in an admin session that signIn opens and signOut ends.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.standin.GraphStandIn;

/**
 * The OAuth tokens (client credentials) for the sync (ADAL) and for Microsoft 365 mail (MSAL) and the
 * Graph user check of the server's PIM sync service, against the Azure AD / Graph stand-in
 * (stubs/GraphStandIn), reached through the settings footprints.microsoftLoginUrl and
 * footprints.graphServiceRoot. The tokens need the system
 * configuration permission: the administrator asks for it. The stand-in's certificate is made trusted
 * between startGraph and stopGraph only (the incoming-mail job's test calls them too).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class OAuthGraphUserCheckTest {

    private static GraphStandIn _graph;
    /**
     * These hold the values found before startGraph replaced them, so stopGraph can put them back.
     * A null trust-store value means the property was not set.
     */
    private static SSLSocketFactory _defaultSocketFactory;
    private static String _defaultTrustStore;
    /**
     * The temporary file holding the GraphStandIn certificate; stopGraph deletes it.
     */
    private static File _trustStore;

    @Autowired
    private DefaultCalendarPimSyncService _pimSyncService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Before
    public void signIn() {
        // The token calls need the system configuration permission, so every test acts as the
        // admin user.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
    }

    @After
    public void signOut() {
        // Ends the session opened in signIn, so the next test does not inherit an admin session.
        SystemSessionContext.invalidateSession();
    }

    @BeforeClass
    public static void startGraph() throws Exception {
        // The tenant, client id and secret given here must match what the tests send. The look-up
        // should find only these two users, and one of them has an apostrophe in its address.
        _graph = new GraphStandIn("contoso-tenant", "fp-client", "fp-secret")
                .addUser("anna@contoso.example", "Anna Agent")
                .addUser("o'neil@contoso.example", "Pat O'Neil")
                .start();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // load(null, null) makes an empty in-memory store; a KeyStore must be loaded before any
        // entry can be set.
        trusted.load(null, null);
        trusted.setCertificateEntry("graph", _graph.getCertificate());
        // The store is written to a file because the javax.net.ssl.trustStore property takes a
        // path. The password it is saved with is the one set as trustStorePassword below.
        _trustStore = File.createTempFile("graph-trust", ".p12");
        try (OutputStream out = new FileOutputStream(_trustStore)) {
            trusted.store(out, "trust".toCharArray());
        }
        // Builds a TLS context whose only trust anchors come from that one-certificate store, for
        // code that connects through HttpsURLConnection's default factory.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trustManagers.getTrustManagers(), null);
        _defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // The property route reaches code that uses the JVM's default SSL context instead of
        // HttpsURLConnection's factory; it only takes effect if that context has not been built
        // yet.
        _defaultTrustStore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", _trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The server reads these settings to reach the login and Graph endpoints, so they must be
        // set before any test asks for a token.
        System.setProperty("footprints.microsoftLoginUrl", _graph.getLoginUrl());
        System.setProperty("footprints.graphServiceRoot", _graph.getGraphServiceRoot());
    }

    @AfterClass
    public static void stopGraph() {
        HttpsURLConnection.setDefaultSSLSocketFactory(_defaultSocketFactory);
        // A null saved value means the property was unset before, and System.setProperty rejects
        // null, so the property is cleared instead.
        if (_defaultTrustStore == null) {
            System.clearProperty("javax.net.ssl.trustStore");
        } else {
            System.setProperty("javax.net.ssl.trustStore", _defaultTrustStore);
        }
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        _graph.close();
        _trustStore.delete();
    }

    /** The stand-in that startGraph started (the incoming-mail job's test uses it too). */
    public static GraphStandIn graph() {
        return _graph;
    }

    @Test
    public void getsATokenAndFindsUsersByMail() {
        // A client-credentials request for the sync, using the same client id, secret and tenant
        // registered in startGraph.
        String token = _pimSyncService.getAccessTokenForSync("fp-client", "fp-secret", "contoso-tenant");
        assertNotNull(token);
        assertTrue(_pimSyncService.doesUserExistsInOAuth(token, "anna@contoso.example"));
        assertTrue(_pimSyncService.doesUserExistsInOAuth(token, "o'neil@contoso.example"));
        // An address never added to the server must give false rather than throw.
        assertFalse(_pimSyncService.doesUserExistsInOAuth(token, "nobody@contoso.example"));
        // the Microsoft 365 mail token (MSAL) of the same client
        assertTrue(_pimSyncService.doesUserExistsInOAuth(_pimSyncService.getAccessToken("fp-client", "fp-secret", "contoso-tenant"), "anna@contoso.example"));
    }

    @Test
    public void refusesAWrongClientSecret() {
        // A wrong secret must surface as CalendarPimSyncServiceException carrying an error code.
        // Any other exception type propagates and fails the test.
        try {
            _pimSyncService.getAccessTokenForSync("fp-client", "wrong-secret", "contoso-tenant");
            fail("a wrong client secret got a token");
        } catch (CalendarPimSyncServiceException ex) {
            assertNotNull(ex.getErrorCode());
        }
    }
}
