/*
 * Two tests of PortalLogoHelper. The first saves the bundled system logo and compares the bytes
 * the file store returns with the classpath resource, then stores a four-byte upload as a
 * temporary logo, persists it and reads back its name, bytes and extension. The second offers an
 * exe file and expects it to be refused.
 */
package com.lorlarix.footprints.business.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Portal logos from the started server: the system logo (images/fp_logo.png) and an uploaded logo are stored in the
 * file store and read back; an uploaded logo stays temporary until it is persisted; a file that is no image is refused.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class PortalLogoJobTest {

	@Autowired
	private PortalLogoHelper _portalLogoHelper;

	@Test
	public void systemAndUploadedLogosAreStoredAndReadBack() throws Exception {
		UploadPortalLogoInfo system = _portalLogoHelper.saveSystemPortalLogo();
		assertEquals("fp_logo.png", system.getLogoFileName());
		byte[] bundled;
		// Read from the classpath to compare byte for byte with what the file store returns.
		try (InputStream in = getClass().getResourceAsStream("/images/fp_logo.png")) {
			bundled = IOUtils.toByteArray(in);
		}
		try (InputStream in = _portalLogoHelper.getLogo(system.getLogoGuid()).getInputStream()) {
			assertArrayEquals(bundled, IOUtils.toByteArray(in));
		}

		byte[] uploaded = { 1, 2, 3, 4 };
		UploadPortalLogoInfo temp = _portalLogoHelper.saveTempLogo(new ByteArrayInputStream(uploaded), "our logo", "gif");
		// A temporary logo has no file name recorded until it is persisted.
		assertNull(_portalLogoHelper.getFileNameByLogoGuid(temp.getLogoGuid()));
		_portalLogoHelper.persistTempLogo(temp.getLogoGuid());
		// The stored name is the file name, a dot and the extension.
		assertEquals("our logo.gif", _portalLogoHelper.getFileNameByLogoGuid(temp.getLogoGuid()));
		PortalLogoStreamHolder logo = _portalLogoHelper.getLogo(temp.getLogoGuid());
		try (InputStream in = logo.getInputStream()) {
			assertArrayEquals(uploaded, IOUtils.toByteArray(in));
		}
		// The extension is kept apart from the stored name and returned with the stream.
		assertEquals("gif", logo.getFileExtension());
	}

	@Test
	public void aFileThatIsNoImageIsRefused() {
		try {
			// The error code shows the file is refused for its extension, so a one-byte body is
			// enough.
			_portalLogoHelper.saveLogo(new ByteArrayInputStream(new byte[] { 1 }), "setup", "exe");
			fail("an .exe was stored as a logo");
		} catch (PortalServiceException ex) {
			assertEquals(PortalServiceErrorCode.LOGO_FILE_INVALID_EXTENSION, ex.getErrorCode());
		}
	}
}
