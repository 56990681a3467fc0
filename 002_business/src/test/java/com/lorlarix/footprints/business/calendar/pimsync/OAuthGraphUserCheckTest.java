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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lorlarix.footprints.standin.GraphStandIn;

/**
 * The OAuth token for the sync (ADAL, client credentials) and the Graph user check of
 * DefaultCalendarPimSyncService, against the Azure AD / Graph stand-in (stubs/GraphStandIn), reached
 * through the settings footprints.microsoftLoginUrl and footprints.graphServiceRoot. The service
 * cannot join the server's context yet (it needs CalendarService, whose DefaultWorkScheduleManager
 * waits for the container datamart and definition services of the business join), so its own class
 * runs here on its own. The stand-in's certificate is made trusted for this run only.
 */
public class OAuthGraphUserCheckTest {

    private static GraphStandIn _graph;
    private static SSLSocketFactory _defaultSocketFactory;
    private static String _defaultTrustStore;
    private static File _trustStore;

    @BeforeClass
    public static void startGraph() throws Exception {
        _graph = new GraphStandIn("contoso-tenant", "fp-client", "fp-secret")
                .addUser("anna@contoso.example", "Anna Agent")
                .addUser("o'neil@contoso.example", "Pat O'Neil")
                .start();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("graph", _graph.getCertificate());
        _trustStore = File.createTempFile("graph-trust", ".p12");
        try (OutputStream out = new FileOutputStream(_trustStore)) {
            trusted.store(out, "trust".toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trustManagers.getTrustManagers(), null);
        _defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        _defaultTrustStore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", _trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("footprints.microsoftLoginUrl", _graph.getLoginUrl());
        System.setProperty("footprints.graphServiceRoot", _graph.getGraphServiceRoot());
    }

    @AfterClass
    public static void stopGraph() {
        HttpsURLConnection.setDefaultSSLSocketFactory(_defaultSocketFactory);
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

    @Test
    public void getsATokenAndFindsUsersByMail() {
        DefaultCalendarPimSyncService service = new DefaultCalendarPimSyncService();
        String token = service.getAccessTokenForSync("fp-client", "fp-secret", "contoso-tenant");
        assertNotNull(token);
        assertTrue(service.doesUserExistsInOAuth(token, "anna@contoso.example"));
        assertTrue(service.doesUserExistsInOAuth(token, "o'neil@contoso.example"));
        assertFalse(service.doesUserExistsInOAuth(token, "nobody@contoso.example"));
    }

    @Test
    public void refusesAWrongClientSecret() {
        try {
            new DefaultCalendarPimSyncService().getAccessTokenForSync("fp-client", "wrong-secret", "contoso-tenant");
            fail("a wrong client secret got a token");
        } catch (CalendarPimSyncServiceException ex) {
            assertNotNull(ex.getErrorCode());
        }
    }
}
