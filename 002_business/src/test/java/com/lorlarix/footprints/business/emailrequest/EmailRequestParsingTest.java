package com.lorlarix.footprints.business.emailrequest;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * How an e-mail request is read (MessageParser in the started server): the workspace named in the subject or the
 * body, the title from the rest of the subject, and of a reply only what was written above the notification's
 * quoted text (the installed OLD_TEXT_DELIMITER line).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class EmailRequestParsingTest {

	@Autowired
	private MessageParser _messageParser;

	@Test
	public void subjectNamesTheWorkspaceAndGivesTheTitle() {
		Map<String, Object> subject = _messageParser.parseSubject("Printer on fire WS=12");
		assertEquals("12", subject.get(SpecialField.WS.name()));
		assertEquals("Printer on fire", ((String) subject.get(SpecialField.SUBJECT_FROM_EMAIL.name())).trim());
	}

	@Test
	public void replyKeepsOnlyTheNewTextAboveTheQuotedNotification() {
		Map<String, Object> body = _messageParser.parseBody("The printer still smokes.\nWS=12\n\n"
				+ "Reply above this line\n________________________________________\nTicket 7 was updated.");
		assertEquals("12", body.get(SpecialField.WS.name()));
		assertEquals("The printer still smokes.", ((String) body.get(SpecialField.BODY_CONTENTS.name())).trim());
	}

	@Test
	public void theSecurityTokenIsReadButNotKeptInTheBodyText() {
		Map<String, Object> body = _messageParser.parseBody("I approve.\n\nSECURITY_TOKEN=a1b2c3--------");
		assertEquals("a1b2c3--------", body.get(SpecialField.SECURITY_TOKEN.name()));
		assertEquals("I approve.", ((String) body.get(SpecialField.BODY_CONTENTS.name())).trim());
	}
}
