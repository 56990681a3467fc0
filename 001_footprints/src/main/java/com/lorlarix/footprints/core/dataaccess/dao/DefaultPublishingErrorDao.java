/*
 * Repository for PublishingError rows with one finder that lists the errors of a publishing log
 * through a named query.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.PublishingError;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultPublishingErrorDao class.
 * 
 */
@Repository
public class DefaultPublishingErrorDao extends DefaultBaseDao<PublishingError> implements PublishingErrorDao {

    /** Constructor. */
    public DefaultPublishingErrorDao() {
        super(PublishingError.class);
    }

    @Override
    public List<PublishingError> findByPublishingLogId(Long publishingLogId) {
        // The id has no null check, so a null publishingLogId reaches the query as a null
        // parameter; no limit is applied to the rows returned.
        return executeNamedQuery(PublishingError.FIND_BY_PUBLISHING_LOG_ID, new QueryParameter("publishingLogId",
                publishingLogId));
    }
}
