/*
 * Checks that EncryptionUtils accepts 256-strength initialization data installed after
 * 128-strength data. The 128 data is restored in finally because the installed data is static
 * state shared with other tests.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncryptionUtilsTest {

    @Test
    public void installsInitializationDataCreatedWithAnotherStrength() {
        InitializationData data128 = EncryptionUtils.createInitializationData("initialization passphrase 128", 128);
        EncryptionUtils.setInitializationData(data128);
        try {
            EncryptionUtils.setInitializationData(EncryptionUtils.createInitializationData("initialization passphrase 256", 256));

            assertTrue(EncryptionUtils.isValidInput("initialization passphrase 256"));
        } finally {
            EncryptionUtils.setInitializationData(data128);
        }
    }
}
