/*
 * Lazily creates a single shared LicensingService, wired with the configuration service bean from
 * the core Spring context. Every caller gets the same instance, so its cached license is shared.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;

import org.springframework.context.ApplicationContext;

public final class LicensingServiceFactory {

    private static LicensingService _INSTANCE;

    private LicensingServiceFactory() {
    }

    /**
     * Needs the core application context to be ready on the first call, otherwise the bean lookup
     * cannot run.
     */
    private static LicensingService constructLicensingService() {
        ApplicationContext ac = CoreSpringContext.getApplicationContext();
        SystemConfigurableObjectService configurationService =
            (SystemConfigurableObjectService) ac.getBean(SystemConfigurableObjectService.class);

        LicensingService licensingService = new LicensingService(configurationService);

        return licensingService;
    }

    /**
     * Synchronized so that concurrent first callers cannot build two services with separate
     * license caches.
     */
    public static synchronized LicensingService getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = constructLicensingService();
        }

        return _INSTANCE;
    }
}
