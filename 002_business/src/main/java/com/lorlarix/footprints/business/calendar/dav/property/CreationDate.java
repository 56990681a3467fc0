package com.lorlarix.footprints.business.calendar.dav.property;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.text.DateFormat;
import java.util.Date;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.util.HttpDateFormat;

public class CreationDate extends StandardDavProperty {
	
	// One formatter per thread, since DateFormat is not thread-safe.
	private static ThreadLocal<DateFormat> _DateFormatLocal =
		new ThreadLocal<DateFormat>();

	public CreationDate(Date date) {
		super(DavPropertyName.CREATIONDATE, dateToString(date), false);
	}
	
	/**
	 * Return date as string; the current UTC time is used when date is null.
	 */
	private static String dateToString(Date date) {
		// Each thread builds its formatter once and then reuses it, so formatting never shares a
		// DateFormat between threads.
		DateFormat dateFormat = _DateFormatLocal.get();
		
		if (dateFormat == null) {
			dateFormat = new HttpDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			_DateFormatLocal.set(dateFormat);
		}
		
		Date dateToFormat = date;
		
		// A null date means now, read from SystemTimeService rather than the JVM clock, so the
		// value follows the service's notion of current UTC time.
		if (dateToFormat == null) {
			dateToFormat = CoreSpringContext.getBean(SystemTimeService.class)
				.getCurrentUtcDateTime().toDate();
		}
		
		return dateFormat.format(dateToFormat);
	}
}
