package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.springframework.context.ApplicationContext;

/**
 * <b>EntitlementProcessorFactory<b><br>
 * Class which can construct EntitlementProcessor .
 */
public final class EntitlementProcessorFactory {

    /**
     * Single shared processor, created on the first call to getInstance.
     */
    private static EntitlementProcessor _INSTANCE;

    // Disable the default constructor to prevent the creation of instances of this class
    private EntitlementProcessorFactory () { }

    // region Private Methods

    /**
    * Construct new instance of {@link com.lorlarix.footprints.core.licensing.EntitlementProcessor EntitlementProcessor}
    */
    private static EntitlementProcessor constructLicensingService() {
        // Requires the Spring application context to be initialized and to hold CachingService and
        // SystemTimeService beans.
        ApplicationContext ac = CoreSpringContext.getApplicationContext();
        CachingService cachingService = ac.getBean(CachingService.class);
        SystemTimeService systemTimeService =  ac.getBean(SystemTimeService.class);
        EntitlementProcessor entitlementProcessor = new EntitlementProcessor(systemTimeService, cachingService);
        // init runs after the constructor because it needs the caching service the constructor
        // stores.
        entitlementProcessor.init();
        return entitlementProcessor;
    }

    // endregion Private Methods

    // region Public Methods

    /**
     * This method returns instance of EntitlementProcessor
     * @return instance of EntitlementProcessor
     */
    public static synchronized EntitlementProcessor getInstance() {
        // getInstance is synchronized so that concurrent first calls cannot build two processors
        // or create the caches twice.
        if (_INSTANCE == null) {
            _INSTANCE = constructLicensingService();
        }

        return _INSTANCE;
    }

    // endregion Public Methods
}
