/*
 * Reads a DAV request body as an iCalendar object: the body is parsed on the first call, the
 * result is cached, and every call checks whether a METHOD property is allowed.
 */
package com.lorlarix.footprints.business.calendar.dav.io;

import com.lorlarix.footprints.business.calendar.dav.DavException;
import com.lorlarix.footprints.business.calendar.dav.UnprocessableEntityException;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Property;

import org.apache.jackrabbit.webdav.io.InputContextImpl;

/**
 * The body of a DAV request, read as an iCalendar stream.
 */
public class DavInputContext extends InputContextImpl {

    /**
     * Cached parse result; it stays null until the first successful parse.
     */
    private Calendar _calendar;

    public DavInputContext(HttpServletRequest request, InputStream in) {
        super(request, in);
    }

    /**
     * The parsed calendar (parsed once). Without allowCalendarWithMethod a calendar that carries
     * an iTIP METHOD is refused.
     */
    public Calendar getCalendar(boolean allowCalendarWithMethod) throws DavException {
        // The parse happens only once, because the body stream can be read only once; later calls
        // reuse the cached calendar.
        if (_calendar == null) {
            if (!hasStream()) {
                // A request without a body is reported as 422, not as a parse error.
                throw new UnprocessableEntityException("No calendar in the request body");
            }
            try {
                _calendar = new CalendarBuilder().build(getInputStream());
            } catch (Exception e) {
                // Any parse failure, whether from I/O or the iCalendar parser, becomes 422 with
                // the parser's message.
                throw new UnprocessableEntityException("Invalid calendar: " + e.getMessage());
            }
        }
        // Checked on every call, after caching; a call refused here still leaves the calendar
        // cached, so a later call that allows METHOD returns it.
        if (!allowCalendarWithMethod && _calendar.getProperty(Property.METHOD) != null) {
            throw new UnprocessableEntityException("Calendar must not have a METHOD property");
        }
        return _calendar;
    }
}
