/*
 * Checks that a failed ESAPI start leaves System.out and System.err as they were. The test points
 * ESAPI at a configuration class that does not exist, expects EsapiUtils.initialize to throw, and
 * then puts the previous configuration back.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.PrintStream;

import org.junit.Test;
import org.owasp.esapi.ESAPI;

public class EsapiUtilsTest {

    @Test
    public void restoresTheConsoleStreamsWhenEsapiFailsToStart() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        // This call loads EsapiUtils while the working configuration is still set, so the class's
        // own loading cannot fail under the missing one.
        EsapiUtils.encodeForHtml("loads the class with the working configuration");
        String configuration = ESAPI.initialize("com.lorlarix.footprints.MissingSecurityConfiguration");
        try {
            EsapiUtils.initialize();
            fail("ESAPI started without its configuration");
        } catch (RuntimeException expected) {
            // the missing configuration class stops ESAPI
        } finally {
            // Restores the configuration value saved earlier so that later ESAPI users run with
            // the working configuration.
            ESAPI.initialize(configuration);
        }

        assertSame(out, System.out);
        assertSame(err, System.err);
    }
}
