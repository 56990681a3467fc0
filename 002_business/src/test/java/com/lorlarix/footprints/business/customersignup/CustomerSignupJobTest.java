/*
 * Drives the sign-up service from start to end against the started server. An administrator
 * session writes the sign-up and password-reset settings. That session is then dropped, so the
 * checks on a taken login, a fresh login and the sign-up itself run with no session. The session
 * in SystemSessionContext is the only state carried from step to step. endSession clears it after
 * the test, whether it passed or failed, so the next test starts with none.
 */
package com.lorlarix.footprints.business.customersignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.passwordreset.DefaultPasswordResetAdministrationService;
import com.lorlarix.footprints.core.domain.business.settings.CustomerSignupConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Customer sign-up from the started server, as the sign-up page runs it with no session: the administrator turns it on
 * for the built-in Customer role; a taken user id is refused (with the link to the password reset, which is on); a
 * free one gets its (empty, no contact book is set) prefill; the sign-up itself stops at its licence check, as there
 * is no licence, and no user is made.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class CustomerSignupJobTest {

	/** The built-in system-level Customer role (install seed). */
	private static final long CUSTOMER_ROLE_ID = 20002L;

	@Autowired
	private CustomerSignupService _customerSignupService;

	@Autowired
	private DefaultPasswordResetAdministrationService _passwordResetAdministrationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * Runs after every test. It acts only when a failure came before the test dropped its own
	 * session; the check skips the call when no session is left.
	 */
	@After
	public void endSession() {
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void signUpChecksTheUserIdAndStopsAtTheLicence() {
		// Saving settings needs an administrator session. The sign-up calls below run only after
		// this session is invalidated.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		CustomerSignupConfigurationInfo configuration = _customerSignupService.getConfiguration();
		// The service gives null when no sign-up settings were saved yet, so a new object is
		// filled in instead.
		if (configuration == null) {
			configuration = new CustomerSignupConfigurationInfo();
		}
		configuration.setEnabled(Boolean.TRUE);
		configuration.setSystemRoleId(CUSTOMER_ROLE_ID);
		// With no contact definition, the prefill for a free login comes back empty, which the
		// check further down relies on.
		configuration.setContactDefinitionId(null);
		// An empty array, so the sign-up is given no workspace roles.
		configuration.setWorkspaceRoleIds(new Long[0]);
		_customerSignupService.saveConfiguration(configuration);
		PasswordResetConfigurationInfo reset = new PasswordResetConfigurationInfo();
		// With the internal reset on, a taken login is refused with the error code that offers the
		// reset link, as checked below.
		reset.setInternalPasswordResetEnabled(true);
		reset.setExternalPasswordResetEnabled(false);
		reset.setPassword("Directory-pw1");
		// The stored questions are passed back with the new settings, copied into an ArrayList.
		_passwordResetAdministrationService.savePasswordResetConfiguration(reset,
				new ArrayList<PasswordResetQuestion>(_passwordResetAdministrationService.getQuestions()));
		// From here on there is no session, as for a visitor of the sign-up page.
		SystemSessionContext.invalidateSession();

		assertTrue(_customerSignupService.isCustomerSignUpEnabled());
		try {
			// This is the login the administrator session was built from, so it is surely taken.
			_customerSignupService.getContactDataForRegistration("admin");
			fail("a taken user id was offered for sign-up");
		} catch (CustomerSignupServiceException ex) {
			assertEquals(CustomerSignupServiceErrorCode.USER_ID_ALREADY_EXIST_AND_INTERNAL_PASSWORD_RESET_IS_ENABLED, ex.getErrorCode());
		}
		// nanoTime in base 36 gives each run its own login; for example, 1234567890 becomes
		// "kf12oi", so the login is "signupkf12oi".
		String login = "signup" + Long.toString(System.nanoTime(), 36);
		assertTrue(_customerSignupService.getContactDataForRegistration(login).isEmpty());

		CustomerSignupRequest request = new CustomerSignupRequest();
		request.setUserId(login);
		request.setPassword("Signup-pw1");
		request.setEmailAddress(login + "@example.com");
		request.setFirstName("Sam");
		request.setLastName("Signup");
		// An empty map, because with no contact definition there are no contact fields to send.
		request.setContactData(new HashMap<String, Object>());
		// Two question-and-answer pairs for the password reset of the new user.
		request.setPasswordResetQuestionAnswers(Arrays.<Map.Entry<String, String>>asList(
				new AbstractMap.SimpleEntry<>("Your first pet?", "Rex"), new AbstractMap.SimpleEntry<>("Your home town?", "Springfield")));
		try {
			// The test server has no licence, so the sign-up is expected to stop with
			// NOT_ENOUGH_CMDB_LICENSES.
			_customerSignupService.signupCustomer(request);
			fail("a customer signed up with no licence");
		} catch (CustomerSignupServiceException ex) {
			assertEquals(CustomerSignupServiceErrorCode.NOT_ENOUGH_CMDB_LICENSES, ex.getErrorCode());
		}
		// findUserByLogin, unlike the getUserByLogin above, is checked for null here. No user may
		// exist under the new login after the refusal.
		assertNull(_userManagementService.findUserByLogin(login));
	}
}
