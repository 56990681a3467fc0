package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.InitializationData;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;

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
        InitializationData fileData = EncryptionUtils.createInitializationData("first initialization passphrase 1234", 128);
        EncryptionUtils.setInitializationData(fileData);
        String encrypted = EncryptionUtils.encrypt("secret");
        EncryptionUtils.setInitializationData(EncryptionUtils.createInitializationData("other initialization passphrase 5678", 128));

        File dir = _folder.getRoot();
        try (Writer out = new FileWriter(new File(dir, "footprints-environment.properties"))) {
            out.write("EncryptionStrength=128\nData0=" + fileData.getData0() + "\nData1=" + fileData.getData1()
                    + "\nData2=" + fileData.getData2() + "\n");
        }
        DeploymentConfiguration config = new DeploymentConfiguration();
        config.put("application_admin_password", encrypted);
        config.put("encrypted_params", "application_admin_password");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // This folder's environment file comes before the one in the resources.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader) {
            @Override
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        });
        try {
            new DeploymentManagerImpl(config).close();
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }

        assertEquals("secret", config.get("application_admin_password"));
        assertNull(config.get("encrypted_params"));
    }
}
