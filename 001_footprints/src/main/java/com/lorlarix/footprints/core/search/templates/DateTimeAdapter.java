package com.lorlarix.footprints.core.search.templates;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class is used to map {@link DateTime} object to
 * a String of epoch milliseconds and vice versa during JAXB marshalling/unmarshalling.
 * 
 */
public class DateTimeAdapter extends XmlAdapter<String, DateTime> {

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
     */
    @Override
    public DateTime unmarshal(String v) throws Exception {
        // Input must be decimal epoch milliseconds, so "0" gives 1970-01-01T00:00Z. Text that is
        // not a number makes parseLong throw. The result is always in UTC.
        return new DateTime(Long.parseLong(v), DateTimeZone.UTC);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
     */
    @Override
    public String marshal(DateTime v) throws Exception {
        // Only the instant is written and the zone is dropped, so a round trip gives the same
        // instant in UTC.
        return Long.toString(v.getMillis());
    }

}
