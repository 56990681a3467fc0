/*
 * Resolves the "Last Edited By" notification keyword for a dynamic item by reading the item's
 * change history and returning the user recorded on the first history event whose action matches a
 * known data change action. resolveValue first checks that the item carries an updated-by value,
 * then obtains the history through getFromCache with the shared keyword working cache, and scans
 * it. The HTML variant returns the same text.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.history.ContainerHistoryService;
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
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("LastEditedByKeyword")
public class LastEditedByKeyword extends BaseKeyword {

    private static final String LABEL = "Last Edited By";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * Used only inside the cache loader, to fetch the item's history events grouped by date.
     */
    @Autowired
    private ContainerHistoryService _historyService;

    /**
     * Supplies the active definition version whose id the history lookup needs.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    public LastEditedByKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * Returns an empty string in two cases: the item has no value for the ATTRIBUTE_UPDATED_BY
     * field role, or no history event has a recognised action.
     */
    @Override
    public String resolveValue(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(notificationRecipientUser, keywordsWorkingCache);
        Object udaptedByAttribute = _notificationHelper.getDynamicItemFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY, aggregateDynamicItem );
        // A null from the helper ends resolution early, before any history is loaded.
        if (udaptedByAttribute == null) {
            return StringUtils.EMPTY;
        }

        // The loader is passed to getFromCache with the key "DynamicItemHistory" and the shared
        // working cache. It needs an ACTIVE definition version for the item's definition id,
        // because that version's id is passed with the item id to the history service.
        Map<DateTime, List<HistoryEvent>> historyEventsByDate = getFromCache("DynamicItemHistory", keywordsWorkingCache, new Callable<Map<DateTime, List<HistoryEvent>>>() {

            @Override
            public Map<DateTime, List<HistoryEvent>> call() throws Exception {
                ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(aggregateDynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
                return _historyService.getDynamicItemHistory(itemDefinitionVersion.getId(), aggregateDynamicItem.getId());
            }
        });

        // the user of the first history event with a known data change action is the last editor
        for (Entry<DateTime, List<HistoryEvent>> entry : historyEventsByDate.entrySet()) {
            for (HistoryEvent historyEvent : entry.getValue()) {

                // Each event's action string is compared with the description of every
                // DataChangeAction value. An event whose action equals one of those descriptions
                // ends the whole search and its user is returned. Events with any other action
                // text are skipped and the scan moves on.
                for (DataChangeAction dataChangeActionEnum : DataChangeAction.values()) {

                    if (historyEvent.getAction().equals(dataChangeActionEnum.getDescription())) {
                        return historyEvent.getUser();
                      }
                }
            }

        }
        return StringUtils.EMPTY;
    }

    /**
     * Delegates to resolveValue, so the HTML form carries the same user text.
     */
    @Override
    public String resolveValueAsHtml(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(notificationRecipientUser, keywordsWorkingCache);
        return resolveValue(aggregateDynamicItem, notificationRecipientUser, keywordsWorkingCache);
    }

}
