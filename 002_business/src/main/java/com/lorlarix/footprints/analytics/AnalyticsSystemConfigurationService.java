package com.lorlarix.footprints.analytics;

import java.util.Date;
import java.util.Map;

/**
 * System settings the report engine needs.
 */
public interface AnalyticsSystemConfigurationService {

    Date getCurrentTime();

    Map<Long, String> getSavedSearches();
}
