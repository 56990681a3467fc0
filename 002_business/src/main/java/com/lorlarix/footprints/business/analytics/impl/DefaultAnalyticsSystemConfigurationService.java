/*
 * Serves analytics with the current system time and the saved searches the current user can reach.
 * Both come through the injected AnalyticsServicesHelper, and the instance registers itself in the
 * ServiceProvider singleton when constructed.
 */
package com.lorlarix.footprints.business.analytics.impl;

import com.lorlarix.footprints.analytics.AnalyticsSystemConfigurationService;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultAnalyticsSystemConfigurationService implements AnalyticsSystemConfigurationService
{

    @Autowired
    private AnalyticsServicesHelper _servicesHelper;


    public DefaultAnalyticsSystemConfigurationService()
    {
        ServiceProvider.getInstance().setSystemConfiguration( this );
    }


    @Override
    public Date getCurrentTime()
    {
        // Uses the same UTC time source that report saving uses for its modification stamp.
        return _servicesHelper.getSystemTimeService().getCurrentUtcDateTime().toDate();
    }


    @Override
    public Map<Long, String> getSavedSearches()
    {
        // A LinkedHashMap keeps the order in which the search service returned the queries.
        Map<Long, String> savedSearches = new LinkedHashMap<Long, String>();
        QueryExecutionCriteria queryExecutionCriteria = new QueryExecutionCriteria();
        // A default QueryExecutionCriteria is passed with no fields set.
        List<SearchQuery> queries = _servicesHelper.getContainerSearchService().getSearchQueriesAccessibleForUserForAnalytics( queryExecutionCriteria );

        for( SearchQuery query : queries )
        {
            // Queries not flagged for service analytics are left out, so an id missing from the
            // map may still be accessible elsewhere.
            if( query.getIncludeInServiceAnalytics() )
            {
                savedSearches.put( query.getId(), query.getName() );
            }
        }

        return savedSearches;
    }

}
