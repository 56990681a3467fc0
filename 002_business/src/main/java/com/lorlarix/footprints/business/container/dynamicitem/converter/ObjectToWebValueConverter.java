package com.lorlarix.footprints.business.container.dynamicitem.converter;

import java.util.Collection;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.springframework.stereotype.Component;

/**
 * Turns item values into what grids show: dates and times as java.util.Date (dates at midnight
 * UTC), several choices as one comma separated text; other values unchanged.
 */
@Component
public class ObjectToWebValueConverter {

	/**
	 * The field is optional; without it the value's own type decides.
	 */
	public Object convert(Object value, FieldDefinitionVersion field) {
		if (value instanceof ReadableInstant) {
			return new java.util.Date(((ReadableInstant) value).getMillis());
		}
		if (value instanceof LocalDate) {
			return ((LocalDate) value).toDateTimeAtStartOfDay(DateTimeZone.UTC).toDate();
		}
		if (value instanceof Collection) {
			return StringUtils.join((Collection<?>) value, ", ");
		}
		return value;
	}

}
