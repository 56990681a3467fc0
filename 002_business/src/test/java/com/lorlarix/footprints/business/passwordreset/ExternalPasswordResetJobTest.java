/*
 * Runs one end-to-end reset against a real LDAPS directory. startTheDirectory makes a key pair
 * with the JDK's keytool, serves LDAPS from it and returns the certificate. The test uploads that
 * certificate, binds it to host and port and saves the settings, all under an administrator
 * session, then ends that session before the user-facing calls. stopTheDirectory runs whether or
 * not the test failed: it puts back the system properties captured when the test instance was
 * built, ends any session still open and shuts the directory down.
 */
package com.lorlarix.footprints.business.passwordreset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.passwordreset.external.ExternalPasswordResetService;
import com.lorlarix.footprints.core.domain.ExternalSystemCertificate;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The external password reset from the started server against the Active Directory stand-in, an UnboundID in-memory
 * directory over LDAPS on a free port (no schema checks, so it keeps the AD attributes sAMAccountName, unicodePwd and
 * lockoutTime as plain values): the administrator uploads the directory's certificate and sets the connection; a user
 * registers with his directory password (a wrong one is refused), and his reset writes the new unicodePwd and clears
 * his lockout.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ExternalPasswordResetJobTest {

	/**
	 * Root of the in-memory directory: startTheDirectory creates it and its ou=people branch, and
	 * the settings use it as the search base, so the user entry must sit beneath it.
	 */
	private static final String BASE_DN = "dc=example,dc=org";

	@Autowired
	private ExternalPasswordResetService _externalPasswordResetService;

	@Autowired
	private DefaultPasswordResetAdministrationService _passwordResetAdministrationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * Stays null until startTheDirectory builds it, so the cleanup checks it before shutting down.
	 */
	private InMemoryDirectoryServer _directory;

	/** The LDAP connection manager builds its connection environment on the system properties: they are put back. */
	private final Properties _systemProperties = (Properties) System.getProperties().clone();

	@After
	public void stopTheDirectory() {
		// Restored first, so properties the LDAP connection set during the test do not carry over
		// to later tests in the same JVM.
		System.setProperties(_systemProperties);
		// Checked first because the test may fail while the administrator session is still open,
		// or after it has already been ended.
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
		if (_directory != null) {
			// Passing true also closes client connections still open to the directory.
			_directory.shutDown(true);
		}
	}

	@Test
	public void directoryUserRegistersAndResetsHisPassword() throws Exception {
		// The base-36 nanoTime suffix gives a fresh account name and DN on each run against the
		// same server data.
		String stamp = Long.toString(System.nanoTime(), 36);
		// A new temporary directory means keytool never finds an existing store that already holds
		// the alias.
		File keyStoreFile = new File(Files.createTempDirectory("directory").toFile(), "directory.p12");
		byte[] certificate = startTheDirectory(keyStoreFile);
		String account = "jdoe" + stamp;
		String dn = "cn=Jane Doe " + stamp + ",ou=people," + BASE_DN;
		// Old-pw1 in userPassword is what the in-memory server checks a bind against, so it is the
		// password registration must present. The nonzero lockoutTime makes the later reset to 0
		// observable.
		_directory.add("dn: " + dn, "objectClass: person", "cn: Jane Doe " + stamp, "sn: Doe", "sAMAccountName: " + account,
				"distinguishedName: " + dn, "displayName: Jane Doe", "userPassword: Old-pw1", "lockoutTime: 133000000000000000");

		// The upload and configuration calls run in the admin user's session.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		// The stored certificate's id links it both to the host and port below and to the
		// settings.
		ExternalSystemCertificate uploaded = _passwordResetAdministrationService.loadSecurityCertificate(
				new MockMultipartFile("file", "directory.cer", "application/pkix-cert", certificate));
		// The host is the loopback IP that appears as the ip entry in the generated certificate's
		// subject alternative names.
		_passwordResetAdministrationService.saveSecurityCertificate("127.0.0.1", Long.valueOf(_directory.getListenPort()), uploaded.getId());
		PasswordResetConfigurationInfo settings = new PasswordResetConfigurationInfo();
		settings.setExternalPasswordResetEnabled(true);
		settings.setInternalPasswordResetEnabled(false);
		settings.setActiveDirectoryServer("127.0.0.1");
		settings.setActiveDirectoryPort(Long.valueOf(_directory.getListenPort()));
		settings.setSearchBase(BASE_DN);
		settings.setDistinguishedName("cn=Directory Manager");
		settings.setPassword("Directory-pw1");
		settings.setCaCertificateId(uploaded.getId());
		settings.setPasswordPolicy("Eight characters or more");
		// Validated before it is saved; any exception it throws ends the test here.
		_passwordResetAdministrationService.validateConfigurationInformation(settings, true);
		// The questions already stored are passed back in a new list rather than a different set.
		_passwordResetAdministrationService.savePasswordResetConfiguration(settings,
				new ArrayList<PasswordResetQuestion>(_passwordResetAdministrationService.getQuestions()));
		// Registration and reset then run with no session.
		SystemSessionContext.invalidateSession();

		try {
			// fail throws an AssertionError, which is not a PasswordResetServiceException, so it
			// escapes the catch when a wrong password is accepted.
			_externalPasswordResetService.registerUser(account, "Not-my-pw1", account + "@example.com", answers());
			fail("a wrong directory password registered the user");
		} catch (PasswordResetServiceException ex) {
			assertEquals(PasswordResetServiceErrorCode.INVALID_USER_CREDENTIALS, ex.getErrorCode());
		}
		_externalPasswordResetService.registerUser(account, "Old-pw1", account + "@example.com", answers());
		// Both pairs from answers() were stored.
		assertEquals(2, _externalPasswordResetService.getUserQuestions(account).size());

		assertTrue(_externalPasswordResetService.resetPassword(account, "New-pw2"));
		// Read straight from the in-memory server, bypassing the service, to see what the reset
		// actually wrote.
		SearchResultEntry entry = _directory.getEntry(dn);
		// unicodePwd in Active Directory holds the password wrapped in double quotes and encoded
		// as UTF-16LE. For New-pw2 that is 9 characters, or 18 bytes.
		assertArrayEquals("\"New-pw2\"".getBytes(StandardCharsets.UTF_16LE), entry.getAttributeValueBytes("unicodePwd"));
		// A lockoutTime of 0 means the account is no longer locked.
		assertEquals("0", entry.getAttributeValue("lockoutTime"));
	}

	/** Starts the directory over LDAPS with a new key pair for 127.0.0.1; returns its certificate (DER). */
	private byte[] startTheDirectory(File keyStoreFile) throws Exception {
		// Uses the keytool of the JDK running the test, found under java.home.
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "directory", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keyStoreFile.getPath(), "-storepass", "directory", "-keypass", "directory")
				.redirectErrorStream(true).start();
		// Output is drained before waitFor so a full pipe cannot stall keytool;
		// redirectErrorStream sends its errors down the same stream.
		process.getInputStream().readAllBytes();
		// A nonzero exit means no usable key store was written.
		assertEquals(0, process.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, "directory".toCharArray());
		}
		// The key manager serves the key under alias directory; no trust manager is given.
		SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStoreFile, "directory".toCharArray(), "PKCS12", "directory"), null);
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		// With no schema the server accepts attributes and object classes it does not define.
		config.setSchema(null);
		// The bind DN and password that the saved settings use for the service's connection.
		config.addAdditionalBindCredentials("cn=Directory Manager", "Directory-pw1");
		// Port 0 lets the OS choose a free port, which getListenPort reports later. Only the
		// loopback address is bound.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getLoopbackAddress(), 0,
				ssl.createSSLServerSocketFactory(), null));
		_directory = new InMemoryDirectoryServer(config);
		// The base entry and the people branch are added before listening starts, so they exist
		// before any client connects.
		_directory.add("dn: " + BASE_DN, "objectClass: domain", "dc: example");
		_directory.add("dn: ou=people," + BASE_DN, "objectClass: organizationalUnit", "ou: people");
		_directory.startListening();
		// DER bytes of the generated certificate, which the upload sends as directory.cer.
		return keyStore.getCertificate("directory").getEncoded();
	}

	/**
	 * Two question and answer pairs; the test later expects exactly two stored questions.
	 */
	private static List<PasswordResetQuestionAnswer> answers() {
		PasswordResetQuestionAnswer pet = new PasswordResetQuestionAnswer();
		pet.setQuestion("Your first pet?");
		pet.setAnswer("Rex");
		PasswordResetQuestionAnswer town = new PasswordResetQuestionAnswer();
		town.setQuestion("Your home town?");
		town.setAnswer("Springfield");
		return Arrays.asList(pet, town);
	}
}
