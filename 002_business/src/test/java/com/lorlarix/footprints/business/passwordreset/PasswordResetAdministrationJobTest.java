/*
 * Drives the administration service through one scenario in two sessions. As admin it saves the
 * internal-only settings with two new questions, reads them back, then saves a one-question list
 * that reuses the first question's id. As a freshly added customer it then tries to read the
 * settings. endSession closes any session that a failing assertion leaves open, and the question
 * helper builds a question with a given id, null for one not yet stored.
 */
package com.lorlarix.footprints.business.passwordreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The password reset administration from the started server: the administrator turns the internal reset on and sets
 * the security questions (added, then one changed and the other dropped); a customer may not read the settings.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class PasswordResetAdministrationJobTest {

	@Autowired
	private DefaultPasswordResetAdministrationService _passwordResetAdministrationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@After
	public void endSession() {
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void administratorSetsTheInternalResetAndItsQuestions() {
		// The settings and question calls below run as the admin user.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		PasswordResetConfigurationInfo settings = new PasswordResetConfigurationInfo();
		settings.setInternalPasswordResetEnabled(true);
		settings.setExternalPasswordResetEnabled(false);
		settings.setPassword("Directory-pw1");
		// Both ids are null, so both questions are new.
		_passwordResetAdministrationService.savePasswordResetConfiguration(settings,
				Arrays.asList(question(null, "Your first pet?"), question(null, "Your home town?")));
		assertTrue(_passwordResetAdministrationService.isInternalPasswordResetEnabled());
		assertFalse(_passwordResetAdministrationService.isExternalPasswordResetEnabled());
		List<PasswordResetQuestion> questions = _passwordResetAdministrationService.getQuestions();
		assertEquals(2, questions.size());

		// Reusing the first stored question's id marks it as the one to change. The second
		// question is left out of the list.
		PasswordResetQuestion kept = questions.get(0);
		_passwordResetAdministrationService.saveQuestions(Arrays.asList(question(kept.getId(), "Your first teacher?")));
		// Reading back shows the saved list replaces the old one: the same id now carries the new
		// text, and the omitted question is gone.
		questions = _passwordResetAdministrationService.getQuestions();
		assertEquals(1, questions.size());
		assertEquals(kept.getId(), questions.get(0).getId());
		assertEquals("Your first teacher?", questions.get(0).getQuestion());
		// Ended before switching users, since each user's calls run in that user's own session.
		SystemSessionContext.invalidateSession();

		// A new customer, kept unique by the base-36 stamp, is stored by addUser and becomes the
		// session user.
		_systemSessionService.createUserSession(_userManagementService.addUser(
				new ApplicationUser("customer" + Long.toString(System.nanoTime(), 36), "Customer-pw1"),
				new CustomerSystemProfile(), new ArrayList<WorkspaceProfile>()));
		try {
			// Must fail with ACCESS_DENIED. fail's AssertionError is not a
			// SecurityServiceException, so it is not caught here.
			_passwordResetAdministrationService.getPasswordResetConfigurationInfo();
			fail("a customer read the password reset settings");
		} catch (SecurityServiceException ex) {
			assertEquals(SecurityServiceErrorCode.ACCESS_DENIED, ex.getErrorCode());
		}
	}

	/**
	 * A null id marks a question that is not yet stored; a stored id marks the one to update.
	 */
	private static PasswordResetQuestion question(Long id, String text) {
		PasswordResetQuestion question = new PasswordResetQuestion();
		question.setId(id);
		question.setQuestion(text);
		return question;
	}
}
