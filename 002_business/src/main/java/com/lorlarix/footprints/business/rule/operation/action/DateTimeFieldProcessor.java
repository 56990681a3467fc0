/*
 * Field processor for date and date-time values. setFieldValueInternal turns an incoming DateTime,
 * LocalDate or formatted string into a Joda value and writes it to the new dynamic item only when
 * it differs from the current value, returning whether it changed. getStringFieldValue renders the
 * stored value in the current user's format and time zone, and falls back to the raw value's text
 * when formatting fails.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.usermanagement.UserDateTimeFormatProvider;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("dateTimeFieldProcessor")
public class DateTimeFieldProcessor extends SimpleFieldProcessor {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private UserDateTimeFormatProvider _userDateTimeFormatProvider;

    @Override
    public boolean setFieldValueInternal(AggregateDynamicItemRuleContext context, String fieldInternalName,
            Object value) {
        AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
        Object dateTimeValue = null;

        // Joda values are stored as given and strings are parsed. Null passes through, so it can
        // clear the field; any other type throws IllegalStateException.
        if (value instanceof DateTime || value instanceof LocalDate) {
            dateTimeValue = value;
        } else if (value instanceof String) {
            // Strings are first read as a UTC timestamp with milliseconds, giving a DateTime. Text
            // without the time part fails that parse and is read as a date-only LocalDate instead;
            // text matching neither pattern lets the second IllegalArgumentException propagate.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(DateTimeZone.UTC);

            try {
                // Try to parse value with time part.
                dateTimeValue = formatter.parseDateTime((String)value);
            } catch (IllegalArgumentException e) {
                // Parse date without time part.
                dateTimeValue = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC).parseLocalDate((String)value);
            }
        } else if (value != null) {
            throw new IllegalStateException("Illegal value type");
        }

        // Both the write and the returned flag depend on fieldValueChanged, so an equal value
        // causes no write and returns false.
        boolean valueChanged = fieldValueChanged(dateTimeValue, newDynamicItem, fieldInternalName);

        if (valueChanged) {
            newDynamicItem.setDynamicFieldValue(fieldInternalName, dateTimeValue);
        }

        return valueChanged;
    }

    @Override
    public String getStringFieldValue(AggregateDynamicItemRuleContext context, String fieldInternalName) {
        AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
        FieldDefinitionVersion field = context.getItemDefinitionVersion().findFieldByInternalName(fieldInternalName);
        Object value = newDynamicItem.getDynamicFieldValue(fieldInternalName);

        // DATETIMEFIELD values use the user's date-time format and DATEFIELD values the user's
        // date format. Other field types, and null, fall through to Objects.toString, which gives
        // an empty string for null.
        if (value != null) {
            try {

                FieldType fieldType = field.getFieldType();

                if (fieldType == FieldType.DATETIMEFIELD) {
                    Pair<String, String> dateTimeFormat = _userDateTimeFormatProvider.getCurrentUserDateTimeFormat();
                    return formatDateTime(value, dateTimeFormat);
                } else if (fieldType == FieldType.DATEFIELD) {
                    Pair<String, String> dateTimeFormat = _userDateTimeFormatProvider.getCurrentUserDateFormat();
                    return formatDateTime(value, dateTimeFormat);
                }
            } catch (Throwable ex) {
                // Any failure while formatting is logged, and the raw value's text is returned
                // instead.
                LOG.error("Couldn't parse '" + fieldInternalName + "' value, use raw '" + value + "'.", ex);
            }
        }

        return Objects.toString(value, "");
    }

    /**
     * The pair holds the pattern first and a time zone id second. A DateTime is shifted into that
     * zone before formatting, a LocalDate is formatted without a zone, and any other stored type
     * gives an empty string.
     */
    private String formatDateTime(Object value, Pair<String, String> dateTimeFormat) {
        String dateFormat = dateTimeFormat.getFirstElement();
        String timeZoneId = dateTimeFormat.getSecondElement();

        if (value instanceof DateTime) {
            DateTime dateTime = DateTimeZoneUtils.convertDateTimeTimeZone(((DateTime)value), timeZoneId);
            return dateTime.toString(dateFormat);
        }

        if (value instanceof LocalDate) {
            return ((LocalDate)value).toString(dateFormat);
        }

        return "";
    }
}
