/*
 * Checks, under the session context of SystemComponent.SYSTEM, that with no licence installed the
 * MOBILE feature is not reported as entitled and fails access validation with a licence-retrieval
 * error code.
 */
package com.lorlarix.footprints.core.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class EntitlementHelperTest {

    @Test
    public void withNoLicenceAFeatureIsNotEntitled() {
        // The assertions run inside the callback passed to executeWithComponentContext; the null
        // it returns is only the callback's required result.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, () -> {
            assertFalse(EntitlementHelper.isEntitled(LicenseItemType.MOBILE));
            try {
                // isEntitled answers false without throwing, but validateEntitlementAccess must
                // throw; reaching fail means the call returned normally.
                EntitlementHelper.validateEntitlementAccess(LicenseItemType.MOBILE);
                fail("no licence is installed: the feature must not be entitled");
            } catch (final LicensingServiceException e) {
                // The code's answer when the licensing configuration holds no licence.
                assertSame(LicensingServiceErrorCode.FAILED_TO_RETRIEVE_LICENSE_FROM_CONFIGURATION, e.getErrorCode());
            }
            return null;
        });
    }
}
