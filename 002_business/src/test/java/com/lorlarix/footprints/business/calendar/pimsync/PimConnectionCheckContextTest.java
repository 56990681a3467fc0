/*
 * Checks two failure paths of pimServiceFactory's Exchange impersonation check, using loopback
 * sockets as the server. In the first, a port is reserved and released at once, so nothing listens
 * there and the check must end with CANNOT_CONNECT_TO_SERVER. In the second, a socket stays open,
 * so the TCP connect succeeds. The failure must then come later as a plain RuntimeException rather
 * than the sync-service exception.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.core.domain.business.syncing.PimServiceType;

/**
 * The Exchange connection check of the server's pimServiceFactory: a server that does not answer is
 * reported as such, and a server that answers gets no connector while the Exchange library's key
 * store (/privkeystore) is absent, as it stays.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class PimConnectionCheckContextTest {

    @Autowired
    private PimServiceFactory _pimServiceFactory;

    @Test
    public void aCheckStopsAtAServerThatDoesNotAnswerOrAtTheMissingKeyStore() throws Exception {
        int closedPort;
        // Port 0 lets the operating system choose a free port. Closing the socket at the end of
        // the block leaves that port with no listener.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        try {
            _pimServiceFactory.getImpersonationCheckService(PimServiceType.EXCHANGE, "127.0.0.1:" + closedPort, "CONTOSO", "sync", "pw", null);
            fail("a server that does not answer was accepted");
        } catch (CalendarPimSyncServiceException ex) {
            assertEquals(CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER, ex.getErrorCode());
        }

        // The second check only tests the intended case while this resource is missing from the
        // test class path.
        assertNull(getClass().getResource("/privkeystore"));
        // The operating system accepts the TCP connect into the backlog even though nothing ever
        // reads from this socket.
        try (ServerSocket exchange = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            _pimServiceFactory.getImpersonationCheckService(PimServiceType.EXCHANGE, "127.0.0.1:" + exchange.getLocalPort(), "CONTOSO", "sync", "pw", null);
            fail("a connector was made without the library's key store");
        } catch (RuntimeException ex) {
            // Excluding the connection error type means this case cannot pass by failing at the
            // connect step.
            assertFalse(ex instanceof CalendarPimSyncServiceException);
        }
    }
}
