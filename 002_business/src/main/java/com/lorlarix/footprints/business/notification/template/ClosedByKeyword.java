/*
 * Resolves the Closed By email keyword to the user recorded in history as having closed an item.
 * It returns an empty string unless the item has a field with the updated-by attribute role and
 * its current status equals Closed, ignoring case. Otherwise it loads the item's history, which is
 * kept in the working cache under the key the closed date-time keyword also uses. It returns the
 * user of the first UPDATED event, in the map's iteration order, that set the status field to
 * Closed. The HTML variant returns the same plain value.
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
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ClosedByKeyword")
public class ClosedByKeyword extends BaseKeyword {

  private static final String LABEL = "Closed By";
  private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

  @Autowired
  private ContainerHistoryService _historyService;
  @Autowired
  private ContainerDefinitionService _containerDefinitionService;

  @Autowired
  private NotificationAdministrationHelper _notificationHelper;
  @Autowired
  private NotificationEmailHelper _notificationEmailHelper;

  public ClosedByKeyword() {
    super(LABEL, CATEGORY);
  }

  @Override
  public KeywordValueResolveType getKeywordValueResolveType() {
    return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
  }

  @Override
  public String resolveValue(final AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    /*
     * Handle error cases:
     * 
     * - Get the field of the item marked with the "updated by" attribute role
     * 
     * - If the item has no such field : return ""
     * 
     * - If the status field value is null or empty : return ""
     * 
     * - If status isn't "Closed" : return ""
     */
    NopUtils.unused(new Object[] { user, keywordsWorkingCache });
    // Only the presence of the updated-by field is checked; its value is not read.
    final Object udaptedByAttribute = _notificationHelper.getDynamicItemFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY, dynamicItem);
    if (udaptedByAttribute == null) {
      return "";
    }
    String statusFieldValue = _notificationHelper.getFieldValueByFieldRole(FieldRole.STATUS, dynamicItem);
    if (statusFieldValue == null || statusFieldValue.isEmpty()) {
      return "";
    }
    // The current status and the history match below are both compared case-insensitively.
    boolean isClosed = statusFieldValue.equalsIgnoreCase(STATUS_CLOSED);
    if (!isClosed) {
      return "";
    }

    // The history lookup and the status field's internal name both come from the definition's
    // ACTIVE version.
    ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

    // Shared cache key: whichever history keyword runs first in a render makes the service call,
    // and the other reuses the same map.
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
            // Field changes are matched by the internal name of the field holding the STATUS role,
            // and that name is looked up again for each change.
            if (fieldChange.getFieldName().equals(itemDefinitionVersion.findFieldByFieldRole(FieldRole.STATUS).getInternalName())) {
              // If status changed to closed then that's the value we want to return
              if (STATUS_CLOSED.equalsIgnoreCase(String.valueOf(fieldChange.getNewValue()))) {
                // A null new value becomes the text null through String.valueOf, so it never
                // matches Closed. The event's user string is returned as it is recorded in
                // history.
                return historyEvent.getUser();
              }
            }
          }
        }
      }
    }

    // Reached when the status is Closed now but no UPDATED event recorded a change to Closed.
    return "";
  }

  @Override
  public String resolveValueAsHtml(final AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { user, keywordsWorkingCache });
    // No markup is added, so the HTML body gets the same text as the plain one.
    return resolveValue(dynamicItem, user, keywordsWorkingCache);
  }

}
