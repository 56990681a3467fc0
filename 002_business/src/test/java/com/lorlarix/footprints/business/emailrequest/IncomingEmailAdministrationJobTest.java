/*
 * Exercises the incoming-mailbox administration as the administrator. Two mailboxes are added
 * under addresses made unique by one time stamp. A third with a repeated address must fail with an
 * error code. One mailbox is read back, changed and read again, and then both are deleted. The
 * administrator session opened at the start is closed by endSession afterwards, even on failure.
 * The mailbox helper builds every definition the same way except for address, protocol and port.
 */
package com.lorlarix.footprints.business.emailrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.notification.NotificationServiceErrorCode;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The incoming-mail administration from the started server: the administrator names an IMAP and a POP3 mailbox,
 * changes one, and removes them; a second mailbox with an address already taken is refused.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class IncomingEmailAdministrationJobTest {

	@Autowired
	private DefaultIncomingEmailAdministration _incomingEmailAdministration;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * Closes the administrator session when the test leaves it open; the check skips the call when
	 * there is none.
	 */
	@After
	public void endSession() {
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void administratorNamesChangesAndRemovesMailboxes() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		// One stamp serves both addresses, so each run has its own pair and a mailbox left by an
		// earlier run does not block the adds.
		String stamp = Long.toString(System.nanoTime(), 36);
		// The returned definition carries the id that is used below to read, change and delete it.
		EmailIncomingServer imap = _incomingEmailAdministration.addEmailServer(mailbox("desk" + stamp + "@example.com", "IMAP", 3143));
		EmailIncomingServer pop3 = _incomingEmailAdministration.addEmailServer(mailbox("help" + stamp + "@example.com", "POP3", 3110));
		assertTrue(_incomingEmailAdministration.hasIncomingEmailServers());
		try {
			// Only the address repeats the IMAP mailbox, while protocol and port differ, so the
			// refusal can come only from the address.
			_incomingEmailAdministration.addEmailServer(mailbox("desk" + stamp + "@example.com", "POP3", 3110));
			fail("a second mailbox with the same address was added");
		} catch (IncomingEmailException ex) {
			assertEquals(NotificationServiceErrorCode.INVALID_ARGUMENT, ex.getErrorCode());
		}

		EmailIncomingServer stored = _incomingEmailAdministration.getEmailServerDefinition(imap.getId());
		assertEquals("IMAP", stored.getEmailRetrievalProtocol());
		// The password is read back as it was given to the helper.
		assertEquals("Mailbox-pw1", stored.getEmailAccountPassword());
		stored.setEmailServerPort(Long.valueOf(3993));
		stored.setEmailRetrievalProtocol("IMAP/SSL");
		// Port and protocol are changed in one update; reading the mailbox again shows that both
		// were stored.
		_incomingEmailAdministration.updateEmailServer(stored);
		stored = _incomingEmailAdministration.getEmailServerDefinition(imap.getId());
		assertEquals(Long.valueOf(3993), stored.getEmailServerPort());
		assertEquals("IMAP/SSL", stored.getEmailRetrievalProtocol());

		_incomingEmailAdministration.deleteEmailServer(imap.getId());
		_incomingEmailAdministration.deleteEmailServer(pop3.getId());
		// Once deleted, reading by the id gives null rather than an exception.
		assertNull(_incomingEmailAdministration.getEmailServerDefinition(imap.getId()));
	}

	/**
	 * The address also serves as the account id. Every mailbox built here points at localhost and
	 * has the same password.
	 */
	private static EmailIncomingServer mailbox(String address, String protocol, long port) {
		EmailIncomingServer server = new EmailIncomingServer();
		server.setEmailAddress(address);
		server.setEmailAccountId(address);
		server.setEmailAccountPassword("Mailbox-pw1");
		server.setEmailRetrievalProtocol(protocol);
		server.setEmailServerAddress("localhost");
		server.setEmailServerPort(Long.valueOf(port));
		return server;
	}
}
