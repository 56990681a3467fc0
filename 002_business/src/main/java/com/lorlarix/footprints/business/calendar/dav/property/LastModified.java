package com.lorlarix.footprints.business.calendar.dav.property;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.text.DateFormat;
import java.util.Date;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.util.HttpDateFormat;

public class LastModified extends StandardDavProperty {
	
	// One formatter per thread, since DateFormat is not thread-safe.
	private static ThreadLocal<DateFormat> _DateFormatLocal =
		new ThreadLocal<DateFormat>();

	public LastModified(Date date) {
		super(DavPropertyName.GETLASTMODIFIED, dateToString(date), false);
	}
	
	/**
	 * Return last modified date as string; the current UTC time is used when date is null.
	 */
	private static String dateToString(Date date) {
		// Each thread builds its formatter once and then reuses it, so formatting never shares a
		// DateFormat between threads.
		DateFormat dateFormat = _DateFormatLocal.get();
		
		if (dateFormat == null) {
			// HTTP date form with day name and zone, unlike the ISO pattern with a literal Z in
			// CreationDate.
			dateFormat = new HttpDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
			_DateFormatLocal.set(dateFormat);
		}
		
		Date dateToFormat = date;
		
		// A null date means now, taken from SystemTimeService, the same source CreationDate uses.
		if (dateToFormat == null) {
			dateToFormat = CoreSpringContext.getBean(SystemTimeService.class)
				.getCurrentUtcDateTime().toDate();
		}
		
		return dateFormat.format(dateToFormat);
	}
}
