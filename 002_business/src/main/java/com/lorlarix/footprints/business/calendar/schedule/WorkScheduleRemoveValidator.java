/*
 * Decides whether a work schedule may be deleted, throwing a CalendarServiceException that names
 * the first blocking reason. The checks run in a fixed order: the system default schedule,
 * containers assigned to it, quick templates whose schedule-field value is its uid, active
 * work-target records based on it, and active service-level-target items that reference it. The
 * last three checks read definition metadata through ContainerDefinitionService, and the last two
 * use CommonSearchQuery and DefinitionSubtypeFinder. Those optional beans therefore have to be
 * present whenever a non-default schedule with no assigned containers is checked.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.calendar.CalendarServiceErrorCode;
import com.lorlarix.footprints.business.calendar.CalendarServiceException;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionSubtypeFinder;
import com.lorlarix.footprints.business.container.search.CommonSearchQuery;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkScheduleRemoveValidator {

    /**
     * Column name that is matched against the schedule uid when counting work-target records.
     */
    public static final String WORK_TARGET_SCHEDULE_ATTR = "based_on_schedule";

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Injected only when a matching bean exists; otherwise the field stays null.
     */
    @Autowired(required = false)
    private CommonSearchQuery _searchQuery;

    @Autowired(required = false)
    private DefinitionSubtypeFinder _subtypeFinder;

    /**
     * Returns true only after every check passes; any failing check throws instead, so false is
     * never returned and later checks are skipped once one fails.
     */
    public boolean validateWorkScheduleBeforeRemove(ScheduleCollectionItem schedule) {
        if (schedule.isDefault()) {
            throw new CalendarServiceException(CalendarServiceErrorCode.DELETE_DEFAULT_SYSTEM_WORK_SCHEDULE);
        }

        List<Long> assignedConatienrs = schedule.getAssignedConatienrs();
        if (CollectionUtils.isNotEmpty(assignedConatienrs)) {
            // The display name is passed as the message argument so that the error can name the
            // schedule.
            throw new CalendarServiceException(CalendarServiceErrorCode.DELETE_WORKSCHEDULE_ASSIGNED_TO_CONTAINERS,
                                               new Object[]{schedule.getDisplayName()});
        }

        // All schedule fields, active and draft, are gathered first and then searched for a quick
        // template value equal to this schedule's uid.
        QuickTemplateDefinitionVersion template =
            findConnectedQuickTemplate(schedule.getUid(), findAllWorkScheduleFields());
        if (template != null) {
            throw new CalendarServiceException(CalendarServiceErrorCode.DELETE_WORKSCHEDULE_ASSIGNED_TO_QIUCKTEMPLATE,
                                               new Object[]{schedule.getDisplayName(), template.getExternalName()});
        }

        validateWorkTargetsWithSchedule(schedule);
        validateSltWithSchedule(schedule);

        return true;
    }

    private void validateWorkTargetsWithSchedule(ScheduleCollectionItem schedule) {
        DefinitionSubtype subtype = _subtypeFinder.getDefinitionSubtypeByName("WORK_TARGET");
        // Only ACTIVE item definitions of the WORK_TARGET subtype are searched, and each
        // definition maps to its own table.
        List<ItemDefinitionVersion> workTargetDefs =
            _containerDefinitionService.findByTypeAndSubtypeAndStatus(DefinitionType.ITEM, subtype,
                                                                      DefinitionVersionStatus.ACTIVE, -1, -1);
        // Check whether any active work target record is based on this schedule
        boolean hasRelatedWorkTargets =
            workTargetDefs.stream()
                .anyMatch(i -> _searchQuery.getRecordCountByColumnValue(getWorkTagetFullTableName(i),
                                                                        WORK_TARGET_SCHEDULE_ATTR, schedule.getUid()) != 0);

        if (hasRelatedWorkTargets) {
            throw new CalendarServiceException(CalendarServiceErrorCode.DELETE_WORKSCHEDULE_ASSIGNED_TO_WORK_TARGETS,
                                               new Object[]{schedule.getDisplayName()});
        }
    }

    private String getWorkTagetFullTableName(ItemDefinitionVersion itemDef) {
        // Qualifies the table by schema: for example, schema "s1" and name "target" give
        // "s1.target".
        return itemDef.getItemSchemaName() + "." + itemDef.getName();
    }

    /**
     * Walks each field's parent item, that item's quick templates and their values. It returns the
     * first template with a value for that field equal to scheduleUid, or null if none matches.
     */
    private QuickTemplateDefinitionVersion findConnectedQuickTemplate(String scheduleUid,
                                                                      Iterable<FieldDefinitionVersion> workScheduleFields) {
        for (FieldDefinitionVersion field : workScheduleFields) {
            String fieldGuid = field.getDefinitionGuid();
            ItemDefinitionVersion parentItem = field.getParentItemDefinitionVersion();
            for (QuickTemplateDefinitionVersion quickTempalte : parentItem.findQuickTemplateDefinitionVersions()) {
                for (QuickTemplateValueDefinitionVersion templateValue : quickTempalte.findValueDefinitionVersions()) {
                    // Calling equals on scheduleUid means that a template value of null simply
                    // does not match.
                    if (templateValue.getFieldDefinitionGuid().equals(fieldGuid) &&
                        scheduleUid.equals(templateValue.getValue())) {
                        return quickTempalte;
                    }
                }
            }
        }
        return null;
    }

    private List<FieldDefinitionVersion> findAllWorkScheduleFields() {
        List<FieldDefinitionVersion> workScheduleFields = Lists.newArrayList();

        // Both active and draft field versions are scanned, so a schedule used only in a draft
        // definition's template still blocks removal.
        List<FieldDefinitionVersion> activeFields =
            _containerDefinitionService.findByTypeAndStatus(DefinitionType.FIELD, DefinitionVersionStatus.ACTIVE, 0, 0);
        List<FieldDefinitionVersion> draftFields =
            _containerDefinitionService.findByTypeAndStatus(DefinitionType.FIELD, DefinitionVersionStatus.DRAFT, 0, 0);

        for (FieldDefinitionVersion field : activeFields) {
            if (field.getFieldType().equals(FieldType.SCHEDULEFIELD)) {
                workScheduleFields.add(field);
            }
        }
        for (FieldDefinitionVersion field : draftFields) {
            if (field.getFieldType().equals(FieldType.SCHEDULEFIELD)) {
                workScheduleFields.add(field);
            }
        }

        return workScheduleFields;
    }

    private void validateSltWithSchedule(ScheduleCollectionItem schedule) {
        DefinitionSubtype subtype =
            _subtypeFinder.getDefinitionSubtypeByName("SERVICE_LEVEL_TARGET");
        List<ItemDefinitionVersion> sltItemDefinitionVersions =
            _containerDefinitionService.findByTypeAndSubtypeAndStatus(DefinitionType.ITEM, subtype,
                                                                      DefinitionVersionStatus.ACTIVE, -1, -1);

        // The pair's first element is passed to the error message as the reported item, and the
        // second is treated as a total count; a null result lets the check pass.
        Pair<String, Long> result =
            _searchQuery.findDynamicItemNumberByFieldTypeAndValueWithTotal(sltItemDefinitionVersions,
                                                                           FieldType.SCHEDULEFIELD, schedule.getUid());

        if (result != null) {
            // When the total is above one, the message names the reported item and the number of
            // others: a total of 3 reports that item plus 2 more. A total of one or less falls
            // through to the single-SLT error.
            if (result.getSecondElement() > 1) {
                throw new CalendarServiceException(CalendarServiceErrorCode.DELETE_WORKSCHEDULE_ASSIGNED_TO_MANY_SLT,
                                                   new Object[]{schedule.getDisplayName(), result.getFirstElement(),
                                                   result.getSecondElement() - 1});
            }
            throw new CalendarServiceException(CalendarServiceErrorCode.DELETE_WORKSCHEDULE_ASSIGNED_TO_SLT,
                                               new Object[]{schedule.getDisplayName(), result.getFirstElement()});
        }

    }

}
