/*
 * Holds one reference to each of the six analytics services for the report engine plug-in, reached
 * through a single instance. Each setter replaces the stored service, and each getter returns
 * whatever was last set, or null if nothing has been set. Callers therefore depend on registration
 * having happened before their lookup. The volatile fields make a service set on one thread
 * visible to a getter on another without locking.
 */
package com.lorlarix.footprints.analytics.provider;

import com.lorlarix.footprints.analytics.AnalyticsDataAccessService;
import com.lorlarix.footprints.analytics.AnalyticsDatamartService;
import com.lorlarix.footprints.analytics.AnalyticsReportsManagementService;
import com.lorlarix.footprints.analytics.AnalyticsSystemConfigurationService;
import com.lorlarix.footprints.analytics.AnalyticsSystemDefinitionService;
import com.lorlarix.footprints.analytics.AnalyticsUserPreferencesService;

/**
 * Where the report engine plug-in finds the services of the program; each service registers itself
 * when it is created.
 */
public final class ServiceProvider {

    /**
     * Created when the class initializes, so getInstance needs no lock and always returns the same
     * object.
     */
    private static final ServiceProvider INSTANCE = new ServiceProvider();

    private volatile AnalyticsDataAccessService _dataAccess;
    private volatile AnalyticsDatamartService _datamartService;
    private volatile AnalyticsReportsManagementService _reportsManagement;
    private volatile AnalyticsSystemConfigurationService _systemConfiguration;
    private volatile AnalyticsSystemDefinitionService _systemDefinition;
    private volatile AnalyticsUserPreferencesService _userPreferences;

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private ServiceProvider() {
    }

    public static ServiceProvider getInstance() {
        return INSTANCE;
    }

    public AnalyticsDataAccessService getDataAccess() {
        return _dataAccess;
    }

    /**
     * Setting again replaces the earlier service, and passing null empties the slot.
     */
    public void setDataAccess(AnalyticsDataAccessService dataAccess) {
        _dataAccess = dataAccess;
    }

    public AnalyticsDatamartService getDatamartService() {
        return _datamartService;
    }

    public void setDatamartService(AnalyticsDatamartService datamartService) {
        _datamartService = datamartService;
    }

    public AnalyticsReportsManagementService getReportsManagement() {
        return _reportsManagement;
    }

    public void setReportsManagement(AnalyticsReportsManagementService reportsManagement) {
        _reportsManagement = reportsManagement;
    }

    public AnalyticsSystemConfigurationService getSystemConfiguration() {
        return _systemConfiguration;
    }

    public void setSystemConfiguration(AnalyticsSystemConfigurationService systemConfiguration) {
        _systemConfiguration = systemConfiguration;
    }

    public AnalyticsSystemDefinitionService getSystemDefinition() {
        return _systemDefinition;
    }

    public void setSystemDefinition(AnalyticsSystemDefinitionService systemDefinition) {
        _systemDefinition = systemDefinition;
    }

    public AnalyticsUserPreferencesService getUserPreferences() {
        return _userPreferences;
    }

    public void setUserPreferences(AnalyticsUserPreferencesService userPreferences) {
        _userPreferences = userPreferences;
    }
}
