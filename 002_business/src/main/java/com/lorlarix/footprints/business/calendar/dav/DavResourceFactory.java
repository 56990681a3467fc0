/*
 * Turns locators into resources: resolve maps a locator, with or without the current request, to a
 * resource, and createResource wraps a given Item at a locator. It also hands out the calendar
 * content helper, client filter manager and query processor.
 */
package com.lorlarix.footprints.business.calendar.dav;

import com.lorlarix.footprints.business.calendar.content.CalendarContentHelper;
import com.lorlarix.footprints.business.calendar.icalendar.ICalendarClientFilterManager;
import com.lorlarix.footprints.business.calendar.query.CalendarQueryProcessor;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;

public abstract interface DavResourceFactory
{
  DavResource resolve(DavResourceLocator locator, DavRequest request)
    throws DavException;

  DavResource resolve(DavResourceLocator locator)
    throws DavException;

  DavResource createResource(DavResourceLocator locator, Item item)
    throws DavException;

  CalendarContentHelper getCalendarContentHelper();

  ICalendarClientFilterManager getClientFilterManager();

  CalendarQueryProcessor getCalendarQueryProcessor();
}
