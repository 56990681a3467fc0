/*
 * Checks authentication and permission for the SOAP service at its HTTP address. Before the test,
 * the API is switched on as the administrator and the previous setting is kept in _enabled; after
 * the test, that setting is saved back, so the configuration is left as it was found. The test
 * fetches the WSDL, makes an agent with the system admin role and a customer, and calls
 * listContainerDefinitions through a new CXF proxy for each set of credentials. The right
 * credentials return an answer, while a wrong password and the customer each raise a
 * SOAPFaultException whose message is compared word for word.
 */
package com.lorlarix.footprints.business.externalapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.externalapi.entity.ListContainerDefinitionsRequest;
import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The SOAP API as its users call it: a JAX-WS client over HTTP at the address the server published, with the HTTP
 * basic credentials of an agent who may use the web services. The WSDL is served; the agent's call runs; a wrong
 * password and a customer (no web-service permission) are refused with a SOAP fault.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ExternalApiJobTest {

	@Autowired
	private ExternalApiEndpointPublisher _endpoint;

	@Autowired
	private DefaultExternalApiConfigurationService _externalApiConfigurationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * Holds the setting found before the test, which restoreTheApiSetting saves back.
	 */
	private Boolean _enabled;

	@Before
	public void enableTheApi() {
		// setApiEnabled returns the value it replaced.
		_enabled = setApiEnabled(Boolean.TRUE);
	}

	@After
	public void restoreTheApiSetting() {
		// Saves back the setting found before the test, even when the test failed.
		setApiEnabled(_enabled);
	}

	@Test
	public void anAgentCallsTheApiOverHttpAndWrongCredentialsAreRefused() throws Exception {
		// Appending "?wsdl" to the address fetches the service description over plain HTTP; the
		// check only looks for the service's name in it.
		assertTrue(IOUtils.toString(new URL(_endpoint.getAddress() + "?wsdl"), "UTF-8").contains("name=\"ExternalApiService\""));
		String stamp = Long.toString(System.nanoTime(), 36);
		AgentSystemProfile profile = new AgentSystemProfile("Agent ws" + stamp, LicenseType.FIXED);
		profile.setAuthenticationMethod(_securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
		profile.setRole(_userManagementRoleService.getSystemAdminRole());
		ApplicationUser agent = _userManagementService.addUser(new ApplicationUser("ws" + stamp, "Soap-pw1"), profile,
				new ArrayList<WorkspaceProfile>());
		// Adds a user with a customer profile and no role, the kind of user the last call expects
		// to be refused.
		ApplicationUser customer = _userManagementService.addUser(new ApplicationUser("wsc" + stamp, "Soap-pw1"),
				new CustomerSystemProfile(), new ArrayList<WorkspaceProfile>());

		// Any non-null answer passes.
		assertNotNull(client(agent.getLogin(), "Soap-pw1").listContainerDefinitions(new ListContainerDefinitionsRequest()));
		try {
			// The password differs from the stored one only in the case of its first letter, so
			// this call checks that the password is case-sensitive.
			client(agent.getLogin(), "soap-pw1").listContainerDefinitions(new ListContainerDefinitionsRequest());
			fail("a wrong password was accepted");
		} catch (SOAPFaultException ex) {
			assertEquals("Credentials could not be validated.", ex.getMessage());
		}
		try {
			// The password is correct here, so this fault comes from the permission check and not
			// from authentication.
			client(customer.getLogin(), "Soap-pw1").listContainerDefinitions(new ListContainerDefinitionsRequest());
			fail("a customer used the web services");
		} catch (SOAPFaultException ex) {
			// refused by ExternalApiAspect
			assertEquals("The user has no permission to use the web services.", ex.getMessage());
		}
	}

	/**
	 * A new proxy is built per call, because the credentials are fixed when the proxy is created.
	 */
	private ExternalApiService client(String login, String password) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(ExternalApiService.class);
		factory.setAddress(_endpoint.getAddress());
		factory.setUsername(login);
		factory.setPassword(password);
		return (ExternalApiService) factory.create();
	}

	/**
	 * Opens an administrator session for the save, returns the earlier value and ends the session
	 * in the finally block, even when the save throws.
	 */
	private Boolean setApiEnabled(Boolean enabled) {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		try {
			ExternalApiSystemConfigurationInfo settings = _externalApiConfigurationService.getSystemConfigurationInfo();
			Boolean before = settings.isExternalApiEnabled();
			settings.setExternalApiEnabled(enabled);
			_externalApiConfigurationService.saveConfigurationInfo(settings);
			return before;
		} finally {
			SystemSessionContext.invalidateSession();
		}
	}
}
