/*
 * Application service contract for reading the items of an external feed of a given type, paged by
 * start index and maximum result count. Its default exception type is
 * ExternalFeedServiceException.
 */
package com.lorlarix.footprints.core.externalfeed;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

@SuppressWarnings("javadoc")
@DefaultServiceException("com.lorlarix.footprints.core.externalfeed.ExternalFeedServiceException")
public interface ExternalFeedService extends ApplicationService {
	List<FeedItem> readFeed(String feedUrl, ExternalFeedType type, Integer startIndex, Integer maxResults);
}
