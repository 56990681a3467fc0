/*
 * Sets the server up for one internal reset scenario and puts it back afterwards.
 * startTheMailServer starts GreenMail on a free loopback port, then as admin points the messaging
 * settings at it, turns notifications on, enables only the internal reset and swaps the internal
 * password policy for one that needs eight characters and a digit, keeping the old flag and policy
 * in fields. stopTheMailServer writes both back as admin and stops GreenMail. The test itself runs
 * with no session: it adds a customer, registers answers, runs the notification sender job by hand
 * to deliver the queued mail, then tries two new passwords.
 */
package com.lorlarix.footprints.business.passwordreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.business.notification.NotificationEmailSenderJob;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.business.passwordreset.internal.InternalPasswordResetService;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationPasswordPolicy;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The internal password reset of a customer from the started server, with GreenMail as the SMTP server: the customer
 * registers two answers, a request with a wrong answer is refused, a request with the right ones sends the reset link
 * by mail (through the notification sender job), a new password that breaks the policy is not taken and one that
 * keeps it is.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class PasswordResetJobTest {

	@Autowired
	private InternalPasswordResetService _internalPasswordResetService;

	@Autowired
	private DefaultPasswordResetAdministrationService _passwordResetAdministrationService;

	@Autowired
	private DefaultNotificationAdministrationService _notificationAdministrationService;

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	private GreenMail _greenMail;

	/**
	 * The notification flag as found before the test, written back in stopTheMailServer.
	 */
	private Boolean _notificationsEnabled;

	/**
	 * The internal method's policy as found before the test, written back in stopTheMailServer.
	 */
	private AuthenticationPasswordPolicy _passwordPolicy;

	@Before
	public void startTheMailServer() throws IOException {
		// GreenMail listens only on the loopback address, on a port found free just before.
		ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		_greenMail = new GreenMail(smtp);
		_greenMail.start();
		// The settings calls below run as the admin user.
		asAdministrator();
		MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
		// With no stored messaging settings, a new object is saved holding just the SMTP host and
		// port.
		if (messaging == null) {
			messaging = new MessagingConfigurationInfo();
		}
		messaging.setSmtpServerName("127.0.0.1");
		messaging.setSmtpServerPort(Long.valueOf(smtp.getPort()));
		_notificationAdministrationService.saveConfigurationInfo(messaging);
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		_notificationsEnabled = notifications.isNotificationEnabled();
		// Notifications are switched on so that the reset mail goes out through the sender job.
		notifications.setNotificationEnable(Boolean.TRUE);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		PasswordResetConfigurationInfo settings = new PasswordResetConfigurationInfo();
		settings.setInternalPasswordResetEnabled(true);
		settings.setExternalPasswordResetEnabled(false);
		settings.setPassword("Directory-pw1");
		// The questions already stored are passed back in a new list rather than a different set.
		_passwordResetAdministrationService.savePasswordResetConfiguration(settings, new ArrayList<PasswordResetQuestion>(
				_passwordResetAdministrationService.getQuestions()));
		AuthenticationMethod internal = _securityAuthenticationAdministrationService.getInternalAuthenticationMethod();
		_passwordPolicy = internal.getPasswordPolicy();
		// Needs a length of 8 and a digit, with no other character class. no-digits has 9
		// characters but no digit, so it fails; Brand-new-pw2 has 13 characters and a 2, so it
		// passes.
		AuthenticationPasswordPolicy eightWithADigit = new AuthenticationPasswordPolicy();
		eightWithADigit.setMinimumLength(8);
		eightWithADigit.setRequireDigit(Boolean.TRUE);
		eightWithADigit.setRequireUppercaseCharacter(Boolean.FALSE);
		eightWithADigit.setRequireLowercaseCharacter(Boolean.FALSE);
		eightWithADigit.setRequireSpecialCharacter(Boolean.FALSE);
		eightWithADigit.setAllowedSpecialCharacters("");
		setPasswordPolicy(eightWithADigit);
		// Ended so that the test's calls run without a session.
		SystemSessionContext.invalidateSession();
	}

	@After
	public void stopTheMailServer() {
		// Restoring the settings needs the admin session again.
		asAdministrator();
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		notifications.setNotificationEnable(_notificationsEnabled);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		setPasswordPolicy(_passwordPolicy);
		SystemSessionContext.invalidateSession();
		// Stopped last, after the server no longer needs the mail settings for this test.
		_greenMail.stop();
	}

	@Test
	public void customerGetsTheResetLinkByMailAndSetsANewPassword() throws Exception {
		// Base-36 letters and digits keep the login unique, and they are safe to place unescaped
		// in the link pattern below.
		String login = "reset" + Long.toString(System.nanoTime(), 36);
		String email = login + "@example.com";
		ApplicationUser customer = _userManagementService.addUser(new ApplicationUser(login, "Customer-pw1"),
				new CustomerSystemProfile(), new ArrayList<WorkspaceProfile>());
		// Registers with the customer's current password and two answers.
		_internalPasswordResetService.registerUser(login, "Customer-pw1", email,
				answers("Your first pet?", "Rex", "Your home town?", "Springfield"));
		assertEquals(2, _internalPasswordResetService.getUserQuestions(login).size());

		// A wrong second answer makes the request return false rather than throw.
		assertFalse(_internalPasswordResetService.requestPasswordReset(login,
				answers("Your first pet?", "Rex", "Your home town?", "Shelbyville")));
		// REX is accepted although Rex was registered, so answers are compared without regard to
		// case.
		assertTrue(_internalPasswordResetService.requestPasswordReset(login,
				answers("Your first pet?", "REX", "Your home town?", "Springfield")));
		// The sender job is run by hand through its whole preRun, run and postRun cycle, with null
		// for each argument, so the queued mail is sent without waiting for a scheduler.
		NotificationEmailSenderJob sender = new NotificationEmailSenderJob();
		sender.preRun(null);
		sender.run(null);
		sender.postRun(null);
		// Waits up to 10 seconds for one message to arrive.
		assertTrue(_greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage mail = _greenMail.getReceivedMessagesForDomain(email)[0];
		assertEquals("Password Reset", mail.getSubject());
		// The link must carry the username, a numeric expires value and a non-blank hash.
		Matcher link = Pattern.compile("/passwordreset/submit/internal\\?username=" + login + "&expires=\\d+&hash=\\S+")
				.matcher(GreenMailUtil.getBody(mail));
		// The mail body is the failure message, so a failed match shows what was sent.
		assertTrue(GreenMailUtil.getBody(mail), link.find());

		// The policy rejects the password: the call returns false and the old password still
		// validates.
		assertFalse(_internalPasswordResetService.resetPassword(login, "no-digits"));
		assertTrue(_userManagementService.validateUserPassword(customer, "Customer-pw1"));
		assertTrue(_internalPasswordResetService.resetPassword(login, "Brand-new-pw2"));
		assertTrue(_userManagementService.validateUserPassword(customer, "Brand-new-pw2"));
	}

	private static List<PasswordResetQuestionAnswer> answers(String question1, String answer1, String question2, String answer2) {
		return Arrays.asList(answer(question1, answer1), answer(question2, answer2));
	}

	private static PasswordResetQuestionAnswer answer(String question, String answer) {
		PasswordResetQuestionAnswer questionWithAnswer = new PasswordResetQuestionAnswer();
		questionWithAnswer.setQuestion(question);
		questionWithAnswer.setAnswer(answer);
		return questionWithAnswer;
	}

	/**
	 * Reads the internal method afresh and saves it with only the policy replaced.
	 */
	private void setPasswordPolicy(AuthenticationPasswordPolicy policy) {
		AuthenticationMethod internal = _securityAuthenticationAdministrationService.getInternalAuthenticationMethod();
		internal.setPasswordPolicy(policy);
		_securityAuthenticationAdministrationService.updateAuthenticationMethod(internal);
	}

	private void asAdministrator() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
	}

	/**
	 * Binding port 0 makes the OS pick a free port. The socket is closed at once so GreenMail can
	 * bind that port.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
