/*
 * Holds one shared LicenseItemDescriptorBuilder, built lazily on the first getInstance call. It is
 * assembled from the ContainerDefinitionHelperHolder and UserManagementHelper beans of the
 * application context that CoreSpringContext returns at that moment. getInstance is synchronized,
 * so concurrent first calls build it only once, and a failed build leaves the field null so the
 * next call tries again.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import org.springframework.context.ApplicationContext;

/**
 *
 * <p>Factory for LicenseItemDescriptorBuilder.</p>
 *
 */
public final class LicenseItemDescriptorBuilderFactory {
    private static LicenseItemDescriptorBuilder _INSTANCE;

    private LicenseItemDescriptorBuilderFactory() {
    }

    private static LicenseItemDescriptorBuilder constructLicensingService() {
        ApplicationContext ac = CoreSpringContext.getApplicationContext();

        ContainerDefinitionHelperHolder containerDefinitionHelperHolder =
                ac.getBean(ContainerDefinitionHelperHolder.class);
        UserManagementHelper userManagementHelper =
                ac.getBean(UserManagementHelper.class);
        return new LicenseItemDescriptorBuilder(containerDefinitionHelperHolder, userManagementHelper);
    }

    public static synchronized LicenseItemDescriptorBuilder getInstance() {
        if (_INSTANCE == null)
            _INSTANCE = constructLicensingService();

        return _INSTANCE;
    }
}
