/*
 * Builds the change history of one dynamic item from audit trail entries, turning each entry into
 * a HistoryEvent and grouping the events by the start date of their audit activity. The item's
 * fields are first narrowed by the current user's viewing permissions and by a fixed list of
 * excluded roles. The remaining field names decide which audit properties are queried and which
 * field changes appear in events. findHistoryEvents pages the query and, without the see-all-users
 * permission, restricts time entries to the current user; getDynamicItemHistory loads every entry
 * and sorts it by entry type. Both paths share the date grouping, the per-type conversion and the
 * actor-name resolution.
 */
package com.lorlarix.footprints.business.container.history;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.calendar.service.PagedQueryResult;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.DefaultDynamicItemValuesParser;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditActivity;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntry;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryDataChange;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.audittrail.PropertyChange;
import com.lorlarix.footprints.core.domain.audittrail.RawAuditMessage;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see ContainerHistoryService
 *
 */
@Service
public class DefaultContainerHistoryService implements ContainerHistoryService {

    /**
     * Used only by resolveScheduleFieldValue, to replace a schedule field's stored uid with the
     * work schedule's name.
     */
    @Autowired
    private WorkScheduleManager _workScheduleManager;

    /**
     * SYSTEM, RULE and DELETED are passed as label keys to TranslationHelper under the audit trail
     * namespace when findUsernameFromUserActivity builds actor names for rule and component
     * activities.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "SYSTEM", usageType = StringUsageType.MESSAGE_TEXT)
    public static final String SYSTEM = "System";
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "RULE", usageType = StringUsageType.MESSAGE_TEXT)
    public static final String RULE = "Rule";
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "DELETED", usageType = StringUsageType.MESSAGE_TEXT)
    public static final String DELETED = "deleted";

    /**
     * Separator between the translated rule label and the rule's external name; the other branches
     * of findUsernameFromUserActivity write the same separator inline.
     */
    private static final String DOUBLE_COLON = " :: ";
    /**
     * filterUnsupportedFieldsForHistory removes fields with these roles. Their names then fall
     * into the not-allowed list built by getNotAllowedFields, because they are missing from the
     * allowed names.
     */
    private static final List<FieldRole> FILTERED_ROLES = Lists.newArrayList(FieldRole.ATTRIBUTE_CREATED_BY, FieldRole.ATTRIBUTE_CREATED_ON,
            FieldRole.ATTRIBUTE_UPDATED_BY, FieldRole.ATTRIBUTE_UPDATED_ON, FieldRole.ICON_NAME);

    /**
     * Ranks entries by type only: data changes first, then AuditMessage instances, then anything
     * else. Entries of equal rank compare as 0, so the stable Collections.sort keeps their
     * incoming order; for example [message, other, change] becomes [change, message, other].
     */
    private static final Comparator<AuditEntry> AUDIT_ENTRY_COMPARATOR = new Comparator<AuditEntry>() {

        @Override
        public int compare(AuditEntry entry1, AuditEntry entry2) {
            if (entry1 instanceof AuditEntryDataChange) {
                if (entry2 instanceof AuditEntryDataChange) {
                    return 0;
                } else {
                    return -1;
                }
            }
            // Reached only when entry1 is not a data change, so the inner check is always false
            // and a data-change entry2 always ranks ahead.
            if (entry2 instanceof AuditEntryDataChange) {
                if (entry1 instanceof AuditEntryDataChange) {
                    return 0;
                } else {
                    return 1;
                }
            }
            if (entry1 instanceof AuditMessage) {
                if (entry2 instanceof AuditMessage) {
                    return 0;
                } else {
                    return -1;
                }
            }
            // Reached only when neither entry is a data change and entry1 is not an AuditMessage,
            // so a message entry2 ranks ahead.
            if (entry2 instanceof AuditMessage) {
                if (entry1 instanceof AuditMessage) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return 0;
        }

    };

    @Autowired
    private AuditTrailService _auditTrailService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefaultDynamicItemValuesParser _dynamicItemParser;

    /**
     * The allowed field names and the not-allowed names (the item's other fields, plus the cost
     * marker when the user lacks that permission) both go to the audit query. Converted events are
     * grouped by activity start date. Every date's PagedQueryResult carries the total count of the
     * whole query, not the size of that date's list.
     */
    public Map<DateTime, PagedQueryResult<HistoryEvent>> findHistoryEvents(final ItemDefinitionVersion item, final long dynamicItemId, final int offset,
            final int limit) {
        Set<FieldDefinitionVersion> allowedFields = filterFieldsByViewingPermissions(item);
        allowedFields = filterUnsupportedFieldsForHistory(allowedFields);
        List<String> fields = getAllowedFieldsNames(allowedFields);

        List<String> notAllowedFields = getNotAllowedFields(fields, item);

        PagedQueryResult<AuditEntry> auditEntries = findAuditEntries(item, dynamicItemId, fields, notAllowedFields, offset, limit);

        // Entries keep their query order inside each date list, because grouping appends them in
        // iteration order.
        Map<DateTime, List<AuditEntry>> auditEventsByDate = findAuditEntriesByDate(auditEntries.getResults());
        Map<DateTime, List<HistoryEvent>> historyEventsByDate = new HashMap<>();
        for (Entry<DateTime, List<AuditEntry>> pair : auditEventsByDate.entrySet()) {
            if (!historyEventsByDate.containsKey(pair.getKey())) {
                historyEventsByDate.put(pair.getKey(), new ArrayList<>());
            }
            for (AuditEntry entry : auditEventsByDate.get(pair.getKey())) {
                // RawAuditMessage is tested before AuditMessage, so an entry matching both gets
                // the raw-message conversion. Entries of any other type are skipped, which can
                // leave a date key with an empty list.
                if (entry instanceof AuditEntryDataChange) {
                    final HistoryEvent event = toHistoryEvent((AuditEntryDataChange) entry, allowedFields);
                    historyEventsByDate.get(pair.getKey()).add(event);
                } else if (entry instanceof RawAuditMessage) {
                    historyEventsByDate.get(pair.getKey()).add(toHistoryEvent((RawAuditMessage) entry));
                } else if (entry instanceof AuditMessage) {
                    historyEventsByDate.get(pair.getKey()).add(toHistoryEvent((AuditMessage) entry));
                }
            }
        }

        // The HashMap above has no order, so results are copied into a TreeMap with reversed
        // natural order to put the newest date first.
        Map<DateTime, PagedQueryResult<HistoryEvent>> results = new TreeMap<>(Collections.reverseOrder());
        for (final Entry<DateTime, List<HistoryEvent>> pair : historyEventsByDate.entrySet()) {
            // Example: the page holds 10 of 37 matching entries spread over 3 dates; each of the
            // three results reports count 37.
            results.put(pair.getKey(), new PagedQueryResult<HistoryEvent>(auditEntries.getCount(), pair.getValue()));
        }
        return results;
    }

    /**
     * Keys are the activities' start DateTime values. Entries share a list only when their
     * activities started at equal DateTime values, and within a list they keep input order.
     */
    private Map<DateTime, List<AuditEntry>> findAuditEntriesByDate(final List<AuditEntry> auditEntries) {
        Map<DateTime, List<AuditEntry>> auditEventsByDate = new HashMap<>();
        for (AuditEntry auditEntry : auditEntries) {
            if (!auditEventsByDate.containsKey(auditEntry.getAuditActivity().getStartedDate())) {
                auditEventsByDate.put(auditEntry.getAuditActivity().getStartedDate(), new ArrayList<>());
            }
            auditEventsByDate.get(auditEntry.getAuditActivity().getStartedDate()).add(auditEntry);
        }
        return auditEventsByDate;
    }

    /**
     * Both branches run a page query and a count query. The count query gets the same criteria
     * without offset and limit. Without the see-all-users permission, the filtered variants also
     * receive the current user or component id and the "__TIME_ENTRY__" marker.
     */
    private PagedQueryResult<AuditEntry> findAuditEntries(final ItemDefinitionVersion item, final Long dynamicItemId, final List<String> fields, final List<String> notAllowedFields,
            final int offset, final int limit) {

        // Entries are matched by the AggregateDynamicItem class name and the item's definition id,
        // not by the version id passed in.
        final String className = AggregateDynamicItem.class.getName();
        final Long itemDefinitionId = item.getItemDefinitionId();
        final Long containerDefnId = item.getContainerDefinitionVersion().getDefinition().getId();

        final List<AuditEntry> auditEvents;
        final Long count;
        final boolean canSeeAllUsersTimeEntires = canSeeAllUsersTimeEntries(containerDefnId);
        if (canSeeAllUsersTimeEntires) {
            auditEvents = _auditTrailService.findByObjectParamsDesc(dynamicItemId, className, itemDefinitionId, fields, notAllowedFields, offset, limit);
            count = _auditTrailService.countAuditEntriesByObjectParams(dynamicItemId, className, itemDefinitionId, fields, notAllowedFields);
        } else {
            final Long currentUserId = getCurrentUserId();
            auditEvents = _auditTrailService.findByObjectParamsFilteredDesc(dynamicItemId, className, itemDefinitionId, fields, notAllowedFields, currentUserId, "__TIME_ENTRY__",
                    offset, limit);
            count = _auditTrailService.countAuditEntriesByObjectParamsFiltered(dynamicItemId, className, itemDefinitionId, fields, notAllowedFields, currentUserId, "__TIME_ENTRY__");
        }
        return new PagedQueryResult<AuditEntry>(count, auditEvents);
    }

    /**
     * Indexes every field of the item by name; Guava's uniqueIndex throws IllegalArgumentException
     * if two fields share a name. Example: fields A, B and C with only A allowed gives [B, C],
     * plus "__COST_ENTRY__" when rate and cost may not be seen.
     */
    private List<String> getNotAllowedFields(final Collection<String> fields, final ItemDefinitionVersion item) {
        Map<String, FieldDefinitionVersion> fieldsMap = Maps.uniqueIndex(item.findFieldDefinitionVersions(), new InternalNameFunction());
        // Sets.filter returns a view, so it is copied into an ArrayList to allow the later add of
        // the cost marker.
        List<String> notAllowedFields = Lists.newArrayList(Sets.filter(fieldsMap.keySet(), new Predicate<String>() {
            @Override
            public boolean apply(final String input) {
                return !fields.contains(input);
            }
        }));

        final Long containerDefnId = item.getContainerDefinitionVersion().getDefinition().getId();
        boolean rateAndCostAllowed = isRateAndCostAllowed(containerDefnId);

        if (!rateAndCostAllowed) {
            notAllowedFields.add("__COST_ENTRY__");
        }
        return notAllowedFields;
    }

    /**
     * Loads the version by id, then queries every audit entry of its definition, with no paging
     * and no not-allowed or time-entry filtering. Field permissions apply only during conversion:
     * data-change events keep only changes to visible fields, but the events themselves remain.
     */
    @Override
    public Map<DateTime, List<HistoryEvent>> getDynamicItemHistory(final long itemDefinitionVersionId, final long dynamicItemId) {
        final ItemDefinitionVersion itemDV = _containerDefinitionService.getById(itemDefinitionVersionId, ItemDefinitionVersion.class);

        final List<AuditEntry> auditEvents = _auditTrailService.findAllByObjectParams(dynamicItemId, AggregateDynamicItem.class.getName(), itemDV.getDefinition().getId());

        // Sorting before grouping puts data changes ahead of messages in each date's list, since
        // grouping keeps iteration order.
        Collections.sort(auditEvents, AUDIT_ENTRY_COMPARATOR);

        Set<FieldDefinitionVersion> fields = filterFieldsByViewingPermissions(itemDV);
        fields = filterUnsupportedFieldsForHistory(fields);

        return toHistoryEventList(auditEvents, fields);
    }

    /**
     * Starts from the user of the last event and overrides it with every group starter it meets,
     * so the last starter in the list wins. Example: [rule, u1 (starter), u2 (starter)] gives u2.
     * An empty result list makes the first get throw IndexOutOfBoundsException.
     */
    public String getEventStarterForDate(final PagedQueryResult<HistoryEvent> historyEvents) {
        String eventStarter = historyEvents.getResults().get(historyEvents.getResults().size() - 1).getUser();
        for (HistoryEvent historyEvent : historyEvents.getResults()) {
            if (historyEvent.isEventGroupStarter()) {
                eventStarter = historyEvent.getUser();
            }
        }
        return eventStarter;
    }

    /**
     * Same selection over a plain list: the last group starter's user, or the last event's user
     * when no starter exists.
     */
    @Override
    public String getEventStarterForDate(final List<HistoryEvent> historyEvents) {
        String eventStarter = historyEvents.get(historyEvents.size() - 1).getUser();
        for (HistoryEvent historyEvent : historyEvents) {
            if (historyEvent.isEventGroupStarter()) {
                eventStarter = historyEvent.getUser();
            }
        }
        return eventStarter;
    }

    /**
     * Filters fields of {@link ItemDefinitionVersion item} passed as parameter, based on current user's permissions.
     * @param item {@link ItemDefinitionVersion}, collection of fields to be filtered
     * @return collection of allowed fields
     */
    Set<FieldDefinitionVersion> filterFieldsByViewingPermissions(final ItemDefinitionVersion item) {
        return SecurityUtils.filterFieldsByViewingPermissions(item);
    }

    /**
     * Checks whether the current user has permission to see cost and rate fields in the given container.
     * @param containerDefnId id of {@link com.lorlarix.footprints.core.domain.business.ContainerDefinition}
     * @return true if rate and cost info may be seen
     */
    boolean isRateAndCostAllowed(final Long containerDefnId) {
        return SecurityUtils.hasContainerPermission(containerDefnId, ContainerPermission.TIME_TRACKING_SEE_RATE_AND_COST_INFO);
    }

    /**
     * Checks whether the current user has permission to see all other users' entered time in the given container.
     * @param containerDefnId id of {@link com.lorlarix.footprints.core.domain.business.ContainerDefinition}
     * @return true if all users' time entries may be seen
     */
    boolean canSeeAllUsersTimeEntries(final Long containerDefnId) {
        return SecurityUtils.hasContainerPermission(containerDefnId, ContainerPermission.TIME_TRACKING_SEE_ALL_USERS_INFO);
    }

    /**
     * Returns the id the user or the id corresponding with the component.
     * @return id
     */
    Long getCurrentUserId() {
        return SystemSessionContext.getUserIdOrComponentId();
    }

    /**
     * Maps a field to its name, or to an empty string for a null field. getNotAllowedFields uses
     * it for map keys and getAllowedFieldsNames uses it for the allowed name list.
     */
    private class InternalNameFunction implements Function<FieldDefinitionVersion, String> {

        @Override
        public String apply(final FieldDefinitionVersion input) {
            if (input != null) {
                return input.getName();
            }
            return "";
        }

    }

    /**
     * Cases are checked in order: a user id gives the user's name and marks the event as a group
     * starter; a rule that is not deleted gives "Rule :: external name"; a deleted rule gives
     * "Rule :: (deleted)"; the RULE system component gives "System :: Rule"; any other component
     * gives "System :: component name". Labels are translated, and the result stays "Unknown user"
     * when the activity is null or has none of these.
     */
    private String findUsernameFromUserActivity(final AuditActivity auditActivity, final HistoryEvent event) {
        String userName = "Unknown user";
        if (auditActivity != null) {
            if (auditActivity.getUser() != null) {
                userName = UserUtils.getAnyUserNameByIdUnsecured(auditActivity.getUser().getId());
                event.setEventGroupStarter(true);
            } else {
                if (auditActivity.getAuditRuleName() != null && auditActivity.getAuditRuleName().getRuleDeleteDate() == null) {
                    userName = TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, RULE, getCurrentUserLanguage()) + DOUBLE_COLON
                            + auditActivity.getAuditRuleName().getRuleExternalName();
                } else if (auditActivity.getAuditRuleName() != null && auditActivity.getAuditRuleName().getRuleDeleteDate() != null) {
                    userName = TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, RULE, getCurrentUserLanguage()) + " :: ("
                            + TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, DELETED, getCurrentUserLanguage()) + ")";
                } else {
                    if (auditActivity.getComponent() != null && SystemComponent.RULE.getId().equals(auditActivity.getComponent().getId())) {
                        userName = TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, SYSTEM, getCurrentUserLanguage()) + " :: "
                                + TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, RULE, getCurrentUserLanguage());
                    } else {
                        if (auditActivity.getComponent() != null) {
                            userName = TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, SYSTEM, getCurrentUserLanguage()) + " :: "
                                    + auditActivity.getComponent().getName();
                        }
                    }
                }
            }
        }
        return userName;
    }

    /**
     * Uses the message text as stored, where the AuditMessage variant uses the localized text.
     */
    private HistoryEvent toHistoryEvent(final RawAuditMessage entry) {
        final HistoryEvent event = new HistoryEvent();
        event.setCreationDate(entry.getCreatedDate());
        event.setAction(entry.getMessage());
        final String userName = findUsernameFromUserActivity(entry.getAuditActivity(), event);
        event.setUser(userName);
        return event;
    }

    private HistoryEvent toHistoryEvent(final AuditMessage entry) {
        final HistoryEvent event = new HistoryEvent();
        event.setCreationDate(entry.getCreatedDate());
        event.setAction(entry.getLocalizedMessage());
        final String userName = findUsernameFromUserActivity(entry.getAuditActivity(), event);
        event.setUser(userName);
        return event;
    }

    /**
     * Each property change is compared by name against every allowed field. A change to a field
     * outside the set adds no FieldChange, and a name matching several fields adds one per match.
     * The actor is resolved after the field changes, and that step may set the group-starter flag.
     */
    private HistoryEvent toHistoryEvent(final AuditEntryDataChange entry, final Iterable<FieldDefinitionVersion> fields) {
        final HistoryEvent event = new HistoryEvent();
        event.setCreationDate(entry.getCreatedDate());
        event.setAction(entry.getDataChangeAction());

        if (CollectionUtils.isNotEmpty(entry.getPropertyChanges())) {
            for (PropertyChange propertyChange : entry.getPropertyChanges()) {
                final String fieldName = propertyChange.getAuditingProperty().getPropertyName();
                for (FieldDefinitionVersion field : fields) {
                    if (field.getName().equals(fieldName)) {
                        event.addFieldChange(toFieldChange(propertyChange, field));
                    }
                }
            }
        }

        final String userName = findUsernameFromUserActivity(entry.getAuditActivity(), event);
        event.setUser(userName);
        return event;
    }

    /**
     * Old and new values take the same path: a schedule uid is resolved to a name first, then
     * DefaultDynamicItemValuesParser turns the value into the field's display form.
     */
    private FieldChange toFieldChange(final PropertyChange propertyChange, final FieldDefinitionVersion field) {
        final FieldChange fieldChange = new FieldChange();
        fieldChange.setFieldName(propertyChange.getAuditingProperty().getPropertyName());

        final Object parsedOldValue = _dynamicItemParser.parseValue(field, resolveScheduleFieldValue(field, propertyChange.getOldValue()));
        final Object parsedNewValue = _dynamicItemParser.parseValue(field, resolveScheduleFieldValue(field, propertyChange.getNewValue()));

        fieldChange.setOldValue(parsedOldValue);
        fieldChange.setNewValue(parsedNewValue);
        return fieldChange;
    }

    /**
     * Applies only to non-null schedule-field values. When no schedule is found for the uid, the
     * raw value is returned unchanged.
     */
    private Object resolveScheduleFieldValue(final FieldDefinitionVersion field, final Object value) {
        if (FieldType.SCHEDULEFIELD.equals(field.getFieldType()) && value != null) {
            final String workScheduleName = _workScheduleManager.getWorkScheduleNameByUid(value.toString());
            if (workScheduleName != null) {
                return workScheduleName;
            }
        }

        return value;
    }

    private Set<FieldDefinitionVersion> filterUnsupportedFieldsForHistory(final Set<FieldDefinitionVersion> fields) {
        // Returns a Sets.filter view over the given set rather than a copy. Null fields are
        // excluded along with the filtered roles.
        return Sets.filter(fields, new Predicate<FieldDefinitionVersion>() {

            @Override
            public boolean apply(final FieldDefinitionVersion field) {
                if (field != null) {
                    return !FILTERED_ROLES.contains(field.getFieldRole());
                }
                return false;
            }
        });
    }

    /**
     * Transform audit entries to history events.
     *
     * @param auditEvents Event source
     * @param allowedFields fields whose changes are included
     * @return Transformed events.
     */
    private Map<DateTime, List<HistoryEvent>> toHistoryEventList(final List<AuditEntry> auditEvents, final Iterable<FieldDefinitionVersion> allowedFields) {
        Map<DateTime, List<AuditEntry>> auditEventsByDate = findAuditEntriesByDate(auditEvents);
        // Unlike findHistoryEvents, this builds the newest-first TreeMap directly and returns
        // plain lists with no counts.
        Map<DateTime, List<HistoryEvent>> historyEventsByDate = new TreeMap<>(Collections.reverseOrder());
        for (Entry<DateTime, List<AuditEntry>> pair : auditEventsByDate.entrySet()) {
            if (!historyEventsByDate.containsKey(pair.getKey())) {
                historyEventsByDate.put(pair.getKey(), new ArrayList<>());
            }
            for (AuditEntry entry : auditEventsByDate.get(pair.getKey())) {
                if (entry instanceof AuditEntryDataChange) {
                    final HistoryEvent event = toHistoryEvent((AuditEntryDataChange) entry, allowedFields);
                    historyEventsByDate.get(pair.getKey()).add(event);
                } else if (entry instanceof RawAuditMessage) {
                    historyEventsByDate.get(pair.getKey()).add(toHistoryEvent((RawAuditMessage) entry));
                } else if (entry instanceof AuditMessage) {
                    historyEventsByDate.get(pair.getKey()).add(toHistoryEvent((AuditMessage) entry));
                }
            }
        }
        return historyEventsByDate;
    }

    private List<String> getAllowedFieldsNames(final Collection<FieldDefinitionVersion> allowedFields) {
        // Copies the transformed view into a list, so later changes to the field set do not affect
        // the names passed to the audit query.
        return new ArrayList<String>(Collections2.transform(allowedFields, new InternalNameFunction()));
    }

    /**
     * Returns null when the current user has no system profile. That null is passed on as the
     * language for every label translation in findUsernameFromUserActivity.
     */
    private String getCurrentUserLanguage() {
        SystemProfile currentUserProfile = UserUtils.getCurrentUserSystemProfile();
        if (currentUserProfile != null) {
            return currentUserProfile.getLanguage();
        }
        return null;
    }
}
