/*
 * Checks two behaviours of DeploymentManagerImpl. First, it decrypts the keys listed in
 * encrypted_params using the key from the environment properties file that the thread's context
 * class loader finds. Second, its upgrade-path search ignores packs that loop back to the start
 * version. The first test changes both the context class loader and the static EncryptionUtils
 * initialization data, so the loader is put back in a finally block before any assertion runs. The
 * second test writes a version flow XML file and points version_update_file at it.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdatePack;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.InitializationData;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentManagerImplTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * encryptiontool-beans.xml initialises EncryptionUtils from the footprints-environment.properties
     * found on the classpath, so encrypted_params are decrypted with that file's key.
     */
    @Test
    public void decryptsEncryptedParamsWithTheEnvironmentFileKey() throws Exception {
        // The secret is encrypted with the data that will be written to the file, and then
        // different data is installed. The assertion can therefore pass only if the manager loads
        // the key from the file rather than using the data already installed.
        InitializationData fileData = EncryptionUtils.createInitializationData("first initialization passphrase 1234", 128);
        EncryptionUtils.setInitializationData(fileData);
        String encrypted = EncryptionUtils.encrypt("secret");
        EncryptionUtils.setInitializationData(EncryptionUtils.createInitializationData("other initialization passphrase 5678", 128));

        File dir = _folder.getRoot();
        try (Writer out = new FileWriter(new File(dir, "footprints-environment.properties"))) {
            // The file carries the strength and the three data parts of fileData, which is the set
            // used to encrypt the secret.
            out.write("EncryptionStrength=128\nData0=" + fileData.getData0() + "\nData1=" + fileData.getData1()
                    + "\nData2=" + fileData.getData2() + "\n");
        }
        DeploymentConfiguration config = new DeploymentConfiguration();
        config.put("application_admin_password", encrypted);
        // encrypted_params names the keys to decrypt, and the manager is expected to remove it
        // once handled, as the final assertNull shows.
        config.put("encrypted_params", "application_admin_password");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // This folder's environment file comes before the one in the resources.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader) {
            @Override
            public URL getResource(String name) {
                // findResource searches only this loader's own URL, so the temporary folder is
                // tried before the parent, which reverses the usual parent-first order.
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        });
        try {
            // Constructing the manager performs the decryption, and close releases the manager
            // before the loader is put back.
            new DeploymentManagerImpl(config).close();
        } finally {
            // Restoring the loader in finally means a failing constructor does not leave the
            // temporary loader in place for later tests.
            Thread.currentThread().setContextClassLoader(loader);
        }

        assertEquals("secret", config.get("application_admin_password"));
        assertNull(config.get("encrypted_params"));
    }

    /**
     * The downgrade pack 1.5 -> 1.0 loops back to the start version; that loop is no second path to 2.0.
     */
    @Test
    public void aPackLoopingBackToTheStartVersionIsNoSecondUpgradePath() throws Exception {
        File flow = _folder.newFile("versions.xml");
        try (Writer out = new FileWriter(flow)) {
            // Packs a and b form the path 1.0 to 1.1 to 2.0. Packs c and d form a cycle 1.0 to 1.5
            // to 1.0. Pack e starts at 3.0, which cannot be reached from 1.0.
            out.write("<versions><head version=\"2.0\"/><upgradepacks>"
                    + "<upgradepack file=\"a.xml\" from=\"1.0\" to=\"1.1\"/><upgradepack file=\"b.xml\" from=\"1.1\" to=\"2.0\"/>"
                    + "<upgradepack file=\"c.xml\" from=\"1.0\" to=\"1.5\"/><upgradepack file=\"d.xml\" from=\"1.5\" to=\"1.0\"/>"
                    + "<upgradepack file=\"e.xml\" from=\"3.0\" to=\"3.1\"/></upgradepacks></versions>");
        }
        DeploymentConfiguration config = new DeploymentConfiguration();
        config.put("version_update_file", flow.getAbsolutePath());

        List<VersionUpdatePack> packs = new DeploymentManagerImpl(config).getUseableVersionUpdatePacks("1.0", "2.0");
        // Only a and b come back, in path order, because the cycle through 1.5 adds no pack toward
        // 2.0.
        assertEquals(2, packs.size());
        assertEquals("1.1", packs.get(0).getToVersion());
        assertEquals("2.0", packs.get(1).getToVersion());
    }
}
