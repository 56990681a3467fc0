package com.lorlarix.footprints.core.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.core.domain.core.EmailMessagingItem;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.util.ReflectionTestUtils;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultMessagingServiceTest {

	@Autowired
	private MessagingService _messagingService;

	@Autowired
	private DefaultMessagingConfigurationInfoChangeListener _messagingConfiguration;

	@After
	public void forgetTestConfiguration() {
		_messagingConfiguration.messagingConfigurationInfoChanged();
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The SMTP server of the tests, given to the service the way a stored configuration reaches it:
	 * as the messaging configuration its listener holds (no configuration values are stored here).
	 */
	private void useSmtpServer(final int port) {
		ReflectionTestUtils.setField(_messagingConfiguration, "_messagingConfigurationInfo", new MessagingConfigurationInfo() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getSmtpServerName() {
				return "127.0.0.1";
			}

			@Override
			public Long getSmtpServerPort() {
				return Long.valueOf(port);
			}

			@Override
			public Boolean getUseAuthentication() {
				return Boolean.FALSE;
			}

			@Override
			public String getEncryptionMethod() {
				return "No Encryption";
			}
		});
	}

	@Test
	public void twoMailsReachTheSmtpServer() throws Exception {
		final GreenMail greenMail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		try {
			useSmtpServer(greenMail.getSmtp().getPort());
			final EmailMessagingItem first = new EmailMessagingItem("desk@example.com",
					Collections.singletonList("alice@example.com"), "First subject", "First body", null);
			_messagingService.sendMessage(first);
			_messagingService.sendMessage(new EmailMessagingItem("desk@example.com", null,
					Collections.singletonList("bob@example.com"), "Second subject", null, "<p>Second body</p>",
					Collections.singletonList("carol@example.com"), null, (Map<String, byte[]>) new HashMap<String, byte[]>()));

			assertTrue(greenMail.waitForIncomingEmail(5000, 3));
			assertEquals(StatusType.SENT, first.getStatusType());
			final MimeMessage[] received = greenMail.getReceivedMessages();
			assertEquals(3, received.length);
			assertEquals("First subject", received[0].getSubject());
			assertEquals("First body", GreenMailUtil.getBody(received[0]));
			assertEquals("alice@example.com", received[0].getRecipients(RecipientType.TO)[0].toString());
			assertEquals("Second subject", received[1].getSubject());
			assertTrue(GreenMailUtil.getBody(received[1]).contains("<p>Second body</p>"));
			assertEquals("bob@example.com", received[1].getRecipients(RecipientType.TO)[0].toString());
			assertArrayEquals(new String[] { "carol@example.com" },
					Arrays.stream(received[1].getRecipients(RecipientType.CC)).map(Object::toString).toArray());
		} finally {
			greenMail.stop();
		}
	}

	@Test
	public void mailToAServerThatRefusesFails() throws Exception {
		useSmtpServer(freePort());
		final EmailMessagingItem email = new EmailMessagingItem("desk@example.com",
				Collections.singletonList("alice@example.com"), "Refused", "Nobody listens", null);
		try {
			_messagingService.sendMessage(email);
			fail("A mail to a closed port was sent.");
		} catch (MessagingServiceException ex) {
			assertEquals(MessagingServiceErrorCode.CANNOT_SEND_MESSAGE, ex.getErrorCode());
		}
		assertEquals(StatusType.ERROR, email.getStatusType());
	}
}
