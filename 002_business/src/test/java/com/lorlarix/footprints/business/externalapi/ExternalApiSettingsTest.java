/*
 * Checks the API configuration service, the endpoint publisher and one translation helper against
 * the running server context. The settings test reads the installed defaults, flips the enabled
 * flag as the administrator and flips it back, then expects a customer's save to be denied. The
 * endpoint test saves a different URL-generation host, builds a second publisher bean, fetches its
 * WSDL from localhost and restores the host. endSession closes any session a test leaves open,
 * such as the customer's.
 */
package com.lorlarix.footprints.business.externalapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The SOAP API settings from the started server: the installed settings answer their defaults, the administrator
 * changes them and a customer may not; the endpoint starts whatever host the links are to point at; and the texts of
 * the e-mail requests are read from the installed translations.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ExternalApiSettingsTest {

	@Autowired
	private DefaultExternalApiConfigurationService _externalApiConfigurationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Autowired
	private ApplicationContext _context;

	@After
	public void endSession() {
		// Without this, a test that fails between opening and closing a session, or the customer
		// test, which never closes its own session, would leave that session for the next test.
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void administratorChangesTheApiSettingsAndACustomerMayNot() {
		// Read without any session; the expected http and localhost are the values the installed
		// configuration holds.
		ExternalApiSystemConfigurationInfo settings = _externalApiConfigurationService.getSystemConfigurationInfo();
		assertEquals("http", settings.getProtocolUrlGeneration());
		assertEquals("localhost", settings.getServerUrlGeneration());
		Boolean enabled = settings.isExternalApiEnabled();

		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		// Saves and reads back the opposite of the stored flag, so the check works whichever value
		// was installed; the original flag is then saved back.
		settings.setExternalApiEnabled(Boolean.valueOf(!enabled.booleanValue()));
		_externalApiConfigurationService.saveConfigurationInfo(settings);
		assertEquals(Boolean.valueOf(!enabled.booleanValue()), _externalApiConfigurationService.getSystemConfigurationInfo().isExternalApiEnabled());
		settings.setExternalApiEnabled(enabled);
		_externalApiConfigurationService.saveConfigurationInfo(settings);
		// The admin session is closed before the customer session is opened.
		SystemSessionContext.invalidateSession();

		// A base-36 nanoTime suffix gives a login that earlier runs have not used.
		ApplicationUser customer = _userManagementService.addUser(
				new ApplicationUser("customer" + Long.toString(System.nanoTime(), 36), "Customer-pw1"),
				new CustomerSystemProfile(), new ArrayList<WorkspaceProfile>());
		_systemSessionService.createUserSession(customer);
		try {
			// Saves the same settings object the administrator saved, so only the user differs.
			_externalApiConfigurationService.saveConfigurationInfo(settings);
			fail("a customer changed the API settings");
		} catch (SecurityServiceException ex) {
			assertEquals(SecurityServiceErrorCode.ACCESS_DENIED, ex.getErrorCode());
		}
	}

	/**
	 * With the URL-generation host set to a name that is not this machine's, the endpoint starts as the server's start
	 * makes it and listens on its port here.
	 */
	@Test
	public void theEndpointStartsWhenTheUrlGenerationHostIsAnotherName() throws Exception {
		ExternalApiSystemConfigurationInfo settings = _externalApiConfigurationService.getSystemConfigurationInfo();
		String server = settings.getServerUrlGeneration();
		// Saving the host needs the administrator's session.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		settings.setServerUrlGeneration("desk.example.org");
		_externalApiConfigurationService.saveConfigurationInfo(settings);
		try {
			// createBean builds and initializes a new publisher under the saved settings, and the
			// address it reports supplies the port.
			ExternalApiEndpointPublisher endpoint = _context.getAutowireCapableBeanFactory().createBean(ExternalApiEndpointPublisher.class);
			// The WSDL is fetched from localhost on that port, so the endpoint must listen on this
			// machine even though the saved host has another name.
			String here = "http://localhost:" + new URL(endpoint.getAddress()).getPort() + "/footprints/services/ExternalApiService?wsdl";
			assertTrue(IOUtils.toString(new URL(here), "UTF-8").contains("name=\"ExternalApiService\""));
			// Stops the extra endpoint so that its port is released.
			endpoint.destroy();
		} finally {
			// Saves the original host back even if the check fails; the admin session is still
			// open here, and endSession ends it.
			settings.setServerUrlGeneration(server);
			_externalApiConfigurationService.saveConfigurationInfo(settings);
		}
	}

	@Test
	public void emailRequestTextsComeFromTheTranslations() {
		// Two known keys return their texts, and an unknown key is returned unchanged.
		assertEquals("vote", EmailIncomingConstants.getTranslation("VOTE_TEXT"));
		assertEquals("Your e-mail request could not be processed: %s", EmailIncomingConstants.getTranslation("EMAIL_INCOMING_ERROR_SUBJECT"));
		assertEquals("NOT_A_KEY", EmailIncomingConstants.getTranslation("NOT_A_KEY"));
	}
}
