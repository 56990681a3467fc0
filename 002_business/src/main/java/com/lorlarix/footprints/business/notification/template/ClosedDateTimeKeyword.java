/*
 * Resolves the Closed Date and Time email keyword to the time an item was set to Closed, formatted
 * for the reading user. Both resolve methods call one builder. It returns an empty string unless
 * the item has a field with the updated-on attribute role and its current status equals Closed,
 * ignoring case. It then walks the item's history, which it shares through the working cache with
 * the closed-by keyword. It formats the creation date of the first UPDATED event, in the map's
 * iteration order, whose status change has a Closed new value.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.history.ContainerHistoryService;
import com.lorlarix.footprints.business.container.history.FieldChange;
import com.lorlarix.footprints.business.container.history.HistoryEvent;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.DataChangeAction;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ClosedDateTimeKeyword")
public class ClosedDateTimeKeyword extends BaseKeyword {

  private static final String LABEL = "Closed Date and Time";
  private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

  @Autowired
  private ContainerHistoryService _historyService;
  @Autowired
  private ContainerDefinitionService _containerDefinitionService;

  @Autowired
  private NotificationAdministrationHelper _notificationHelper;
  @Autowired
  private NotificationEmailHelper _notificationEmailHelper;

  public ClosedDateTimeKeyword() {
    super(LABEL, CATEGORY);
  }

  @Override
  public KeywordValueResolveType getKeywordValueResolveType() {
    return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
  }

  @Override
  public String resolveValue(final AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { keywordsWorkingCache });
    // Plain-text path; the user is needed here for the date format and the time zone.
    return getClosedDataTime(dynamicItem, user, false, keywordsWorkingCache);
  }

  @Override
  public String resolveValueAsHtml(final AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { keywordsWorkingCache });
    // The HTML flag is passed on, but the builder marks it unused, so both variants return
    // identical text.
    return getClosedDataTime(dynamicItem, user, true, keywordsWorkingCache);
  }

  private String getClosedDataTime(final AggregateDynamicItem dynamicItem, ApplicationUser user, boolean isHtml,
      final Map<String, Object> keywordsWorkingCache) {
    /*
     * Handle error cases:
     * 
     * - Get the field of the item marked with the "updated on" attribute role
     * 
     * - If the item has no such field : return ""
     * 
     * - If the status field value is null or empty : return ""
     * 
     * - If status isn't "Closed" : return ""
     */
    NopUtils.unused(new Object[] { isHtml });
    // Only the existence of an updated-on field gates the result; the reported time comes from the
    // history event, not from that field.
    final Object udaptedOnAttribute = _notificationHelper.getDynamicItemFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_ON, dynamicItem);
    if (udaptedOnAttribute == null) {
      return "";
    }
    String statusFieldValue = _notificationHelper.getFieldValueByFieldRole(FieldRole.STATUS, dynamicItem);
    if (statusFieldValue == null || statusFieldValue.isEmpty()) {
      return "";
    }
    // The current status is matched case-insensitively, and so is the value held by the history
    // event.
    boolean isClosed = statusFieldValue.equalsIgnoreCase(STATUS_CLOSED);
    if (!isClosed) {
      return "";
    }

    // The user's date pattern is extended with a 24-hour time, so a user pattern of dd/MM/yyyy
    // gives dd/MM/yyyy HH:mm:ss.
    String dateFormat = _notificationEmailHelper.getUserDateFormat(user) + " HH:mm:ss";
    // The time zone is chosen from both the user and the item, so the same event can render
    // differently for different recipients.
    DateTimeZone timeZone = _notificationEmailHelper.getUserTimeZone(user, dynamicItem);

    ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

    // Kept under the same key as in ClosedByKeyword, so one history load serves both keywords in a
    // render; if either keyword already ran, the history service is not called.
    Map<DateTime, List<HistoryEvent>> historyEventsByDate = getFromCache(CACHE_KEY_DYNAMIC_ITEM_HISTORY, keywordsWorkingCache,
        new Callable<Map<DateTime, List<HistoryEvent>>>() {
          @Override
          public Map<DateTime, List<HistoryEvent>> call() throws Exception {
            return _historyService.getDynamicItemHistory(itemDefinitionVersion.getId(), dynamicItem.getId());
          }
        });

    // Walk the history events and stop at the first one that changed the status field to closed
    for (Map.Entry<DateTime, List<HistoryEvent>> entry : historyEventsByDate.entrySet()) {
      for (HistoryEvent historyEvent : entry.getValue()) {
        // Check the status change
        if (historyEvent.getAction().equals(DataChangeAction.UPDATED.getDescription())) {
          List<FieldChange> fieldChangeList = historyEvent.getFieldChanges();
          for (FieldChange fieldChange : fieldChangeList) {
            if (fieldChange.getFieldName().equals(itemDefinitionVersion.findFieldByFieldRole(FieldRole.STATUS).getInternalName())) {
              // If status changed to closed then that's the value we want to return
              if ("Closed".equalsIgnoreCase(String.valueOf(fieldChange.getNewValue()))) {
                // The event's creation date is moved into the recipient's zone before formatting.
                // A new value of closed or CLOSED also matches, because the comparison ignores
                // case.
                DateTime dateTime = DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                return DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateTime);
              }
            }
          }
        }
      }
    }

    // The status is Closed now, but no recorded update set it, so there is no time to report.
    return "";
  }

}
