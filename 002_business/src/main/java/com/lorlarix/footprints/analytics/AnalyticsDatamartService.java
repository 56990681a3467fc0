package com.lorlarix.footprints.analytics;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The loads of the datamart that the reports read.
 */
public interface AnalyticsDatamartService {

    void launchDatamartIncrementalLoad() throws Exception;

    DateTime getDatamartLastLoad(List<Long> itemIds);

    String getDatamartRunningFullLoadStartTime(List<Long> itemIds);

    String getLastDatamartFullLoadDurationInMinutes(List<Long> itemIds);
}
