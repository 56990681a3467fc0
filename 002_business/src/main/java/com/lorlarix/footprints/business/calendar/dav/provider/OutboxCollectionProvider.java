/*
 * Answers POST requests on a calendar outbox collection. post reads the request body through the
 * inherited input context as an iCalendar Calendar. It passes that calendar, together with a new
 * ScheduleMultiResponse, to processPostRequest. It then always writes the ScheduleMultiResponse
 * back as XML. The status is 200 unless reading or processing throws.
 */
package com.lorlarix.footprints.business.calendar.dav.provider;

import com.lorlarix.footprints.business.calendar.dav.DavException;
import com.lorlarix.footprints.business.calendar.dav.DavRequest;
import com.lorlarix.footprints.business.calendar.dav.DavResource;
import com.lorlarix.footprints.business.calendar.dav.DavResourceFactory;
import com.lorlarix.footprints.business.calendar.dav.DavResponse;
import com.lorlarix.footprints.business.calendar.dav.caldav.ScheduleMultiResponse;
import com.lorlarix.footprints.business.calendar.dav.io.DavInputContext;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.IOException;

import net.fortuna.ical4j.model.Calendar;

public class OutboxCollectionProvider extends CollectionProvider {
	
	private static final Log LOG = LogFactory.getLog();

	public OutboxCollectionProvider(DavResourceFactory resourceFactory, EntityFactory entityFactory) {
		super(resourceFactory, entityFactory);
	}

	@Override
	public void post(DavRequest request, DavResponse response, DavResource resource)
	throws DavException, IOException {
		if (LOG.isTraceEnabled()) {
			NopUtils.unused(resource);
			LOG.trace("Handling POST method for Outbox");
		}
		
		int status = 200;
		
		ScheduleMultiResponse ms = new ScheduleMultiResponse();
		
		try {
			DavInputContext ctx = (DavInputContext)createInputContext(request);
			Calendar calendar = ctx.getCalendar(true);

			processPostRequest(calendar, ms);
		}
		catch(Throwable t) {
			// Any Throwable from building the input context, parsing the calendar or processing it
			// only changes the status to 500. The exception is neither logged nor rethrown, and
			// the response body is still sent below.
			status = 500;
		}
		
		response.sendXmlResponse(ms, status);
	}
	
	private void processPostRequest(Calendar calendar, ScheduleMultiResponse ms) {
		NopUtils.unused(ms, calendar);
	}
}
