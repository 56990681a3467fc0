package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.history.FieldChange;
import com.lorlarix.footprints.business.container.history.HistoryEvent;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds the label and category shared by all keywords. Every resolve variant throws
 * UnsupportedOperationException, so a subclass must override each form it supports.
 */
public abstract class BaseKeyword implements Keyword {

  protected static final String USER = "User: ";
  protected static final String EVENT = "Event: ";
  protected static final String TIME = "Time: ";
  protected static final String DATE = "Date: ";

  protected static final String TO = " to ";
  protected static final String SET = "Set ";
  protected static final String UPDATE = "Update ";
  protected static final String INSERT = "Insert ";
  protected static final String STATUS_CLOSED = "Closed";

  protected static final Object HISTORY_SEPARATOR = "--------------------------------------------";

  /**
   * Keys into the per-resolution working cache, which keywords share. Every keyword using one key
   * must store the same value type, because getFromCache casts without checking.
   */
  protected static final String CACHE_KEY_DYNAMIC_ITEM_HISTORY = "DynamicItemHistory";
  protected static final String CACHE_KEY_ATTACHMENTS = "Attachments";

  protected static final String TABLE_HEADER = "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>"
      + "<TD ALIGN=LEFT><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>Date</B></FONT></TD>"
      + "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>Time</B></FONT></TD>" + "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>User</B></FONT></TD>"
      + "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>Event</B></FONT></TD>";

  private final String _label;
  private final KeywordCategory _category;

  @Override
  public String getLabel() {
    return _label;
  }

  /**
   * The untranslated label itself is the lookup key in the EMAIL_KEYWORDS namespace.
   */
  public String getLocalizedLabel(String localeCode) {
    return TranslationHelper.getTranslatedLabel(TranslationNamespace.EMAIL_KEYWORDS, getLabel(), localeCode);
  }

  @Override
  public String getLocalizedLabel() {
    // Passes a null locale code through to TranslationHelper.
    return getLocalizedLabel(null);
  }

  @Override
  public KeywordCategory getCategory() {
    return _category;
  }

  public BaseKeyword(String label, KeywordCategory category) {
    _label = label;
    _category = category;
  }

  /*
   * default implementation for the non-in memory kewords is throw UnsupportedOperationException
   */
  @Override
  public String resolveValueAsHtml(final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { keywordsWorkingCache });
    throw new UnsupportedOperationException();
  }

  @Override
  public String resolveValue(final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { keywordsWorkingCache });
    throw new UnsupportedOperationException();
  }

  @Override
  public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { dynamicItem, user, keywordsWorkingCache });
    throw new UnsupportedOperationException();
  }

  @Override
  public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { dynamicItem, user, keywordsWorkingCache });
    throw new UnsupportedOperationException();
  }

  /**
   * Check if the given cacheKey is present as a key in the cache and return its value. Otherwise, calculate its value with the given
   * function and store it in the cache.
   * 
   * @param cacheKey the key to look up in the provided cache
   * @param keywordsWorkingCache the cache for the keywords to save & get the values from
   * @param function the calculation function to calculate the value if the key is not found in provided cache
   * @return a cached or calculated value for the given cache key
   */
  @SuppressWarnings("unchecked")
  protected <T> T getFromCache(String cacheKey, final Map<String, Object> keywordsWorkingCache, Callable<T> function) {

    // Uses containsKey rather than a null check on get, so a null result is cached too and the
    // function is not run again.
    if (keywordsWorkingCache.containsKey(cacheKey)) {
      // The cast is unchecked. A value of another type stored under this key fails with
      // ClassCastException in the caller, not here.
      return (T) keywordsWorkingCache.get(cacheKey);
    }
    try {
      T keywordValue = function.call();
      keywordsWorkingCache.put(cacheKey, keywordValue);
      return keywordValue;
    } catch (Throwable ex) {
      throw new NotificationTemplateServiceException(NotificationTemplateServiceErrorCode.TEMPLATE_PROCESSING_ERROR, ex);
    }
  }

  /**
   * Walks the result HistoryEvent objects and processes the FieldChange objects to convert the Calendar values to String that handles
   * the timezone of the user.
   * 
   * @param historyEventsByDate the map of date keys represented by DateTime and the list of events that occurred across that
   *          particular date
   * @param dateFormatForProperties the Date + Time format used for the values at properties
   * @param timeZone the timezone to be used
   */
  protected void convertDateTimeFieldValuesToCorrectTimezone(Map<DateTime, List<HistoryEvent>> historyEventsByDate, String dateFormatForProperties,
      DateTimeZone timeZone) {
    // Changes the FieldChange objects in place. When the map is the cached history, later readers
    // see Strings instead of Calendars. Running it a second time changes nothing, because the
    // values are no longer Calendars.
    for (Map.Entry<DateTime, List<HistoryEvent>> entry : historyEventsByDate.entrySet()) {
      for (HistoryEvent historyEvent : entry.getValue()) { // Each event
        for (FieldChange fieldChange : historyEvent.getFieldChanges()) { // Each event has FieldChange objects
          // To handle Calendar field values
          if (fieldChange.getNewValue() instanceof Calendar) {
            // New value
            Date date = ((Calendar) fieldChange.getNewValue()).getTime();
            // The instant is first placed in timeZone and then formatted. Example: 15:00 UTC with
            // a UTC+2 zone formats as 17:00 in dateFormatForProperties.
            DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(date.getTime(), timeZone);
            String stamp = DateTimeZoneUtils.convertDateTimeToString(dateFormatForProperties, dateTime);
            fieldChange.setNewValue(stamp);
            // Old value
            if (fieldChange.getOldValue() != null) {
              // The old value is converted only when the new value is a Calendar, and it is then
              // cast to Calendar as well.
              date = ((Calendar) fieldChange.getOldValue()).getTime();
              dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(date.getTime(), timeZone);
              stamp = DateTimeZoneUtils.convertDateTimeToString(dateFormatForProperties, dateTime);
              fieldChange.setOldValue(stamp);
            }
          }
        }
      }
    }
  }

}
