/*
 * Computes extra values that rules can read from a dynamic item, currently how much of a work
 * target's scheduled time has passed. At startup it registers itself in the holder qualified
 * "droolsRuleService". For each item, addAdditionalFields checks through ServicePortfolioHelper
 * whether the active definition is a work target. If so, the item gets an elapsed-time percentage:
 * the trigger date comes from the linked ticket or the work target, the target date from the work
 * target, and both spans are measured by WorkScheduleManager on the item's schedule.
 */
package com.lorlarix.footprints.business.rule;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.RuleAdditionalFieldHelperDelegate;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class RuleAdditionalFieldHelper implements RuleAdditionalFieldHelperDelegate {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Key under which the elapsed-time percentage is stored among the item's additional fields.
     */
    public static final String ELAPSED_TIME_FIELD = "WORK_TARGET_ELAPSED_TIME";

    private static final String GENERIC_LINKING_FIELD = "GENERIC_LINKING";

    private static final double PERCENT_100 = 100.0;

    private static final double PERCENT_0 = 0.0;

    @Autowired
    @Qualifier("droolsRuleService")
    private ExternalServiceHolder<RuleAdditionalFieldHelperDelegate> _externalServiceHolder;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ServicePortfolioHelper _servicePortfolioHelper;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @PostConstruct
    private void init() {
        // Until this runs, the holder cannot hand this helper to callers.
        _externalServiceHolder.setService(this);
    }

    /**
     * Collects names of additional fields to be added to dynamic item.
     *
     * @return Names of additional fields.
     */
    public static Collection<String> getAdditionalFieldsNames() {
        // Lists both field names, though addAdditionalFields here fills only ELAPSED_TIME_FIELD.
        return Arrays.asList(new String[] { ELAPSED_TIME_FIELD, GENERIC_LINKING_FIELD });
    }

    /**
     * Adds additional fields to provided dynamic item when it is a work target.
     *
     * @param mapAccessibleDynamicItem Dynamic item to add fields to.
     * @param dynamicItem Source dynamic item.
     */
    @Override
    public void addAdditionalFields(final MapAccessibleAggregateDynamicItem mapAccessibleDynamicItem, final AggregateDynamicItem dynamicItem) {
        // Uses the definition's active version, not necessarily the version the item was saved
        // with.
        ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(dynamicItem.getDefinitionId());
        if (_servicePortfolioHelper.checkIsWorkTarget(itemDefinitionVersion)) {
            // Items that are not work targets get no additional fields at all.
            Map<String, Object> additionalFields = new HashMap<>();
            additionalFields.put(ELAPSED_TIME_FIELD, calculateElapsedTimePercentageForWorkTarget(dynamicItem, itemDefinitionVersion));
            mapAccessibleDynamicItem.addAdditionalFields(additionalFields);
        }
    }

    /**
     * Returns 0 when either date is missing, otherwise the schedule-based percentage;
     * package-private so it can be called apart from addAdditionalFields.
     */
    BigDecimal calculateElapsedTimePercentageForWorkTarget(AggregateDynamicItem workTarget, ItemDefinitionVersion workTargetDefinitionVersion) {
        //search targetDate
        Set<FieldDefinitionVersion> workTargetFieldDefinitionVersions = workTargetDefinitionVersion.findFieldDefinitionVersions();
        String targetDateFieldName = _servicePortfolioHelper.findInternalNameByFieldRole(workTargetFieldDefinitionVersions, FieldRole.SERVICE_PORTFOLIO_TARGET_DATE);
        DateTime targetDate = workTarget.getDateTimeValueByName(targetDateFieldName);

        //search triggerDate
        AggregateDynamicItem ticket = _servicePortfolioHelper.findLinkedTicket(workTarget, DynamicItemDependencies.RULES.getFilter());
        // With no linked ticket the trigger date stays null, so the result is 0 even though the
        // work target has its own creation date.
        DateTime triggerDate = null;
        double elapsedTimePercents = PERCENT_0;
        if (ticket != null) {
            ItemDefinitionVersion ticketItemDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(ticket.getDefinitionId());
            // The trigger-date setting is a text field on the work target, looked up by role among
            // the work target's own fields.
            String triggerDateFieldName = _servicePortfolioHelper.findInternalNameByFieldRole(workTargetFieldDefinitionVersions,
                    FieldRole.SERVICE_PORTFOLIO_TRIGGER_DATE);
            //trigger is the ticket's creation date
            if ("createDate".equals(workTarget.getTextValueByName(triggerDateFieldName))) {
                // When that text is "createDate" the ticket's created-on field is read, found by
                // role in the ticket's active definition.
                Set<FieldDefinitionVersion> ticketFieldDVs = ticketItemDefinitionVersion.findFieldDefinitionVersions();
                triggerDate = ticket.getDateTimeValueByName(_servicePortfolioHelper.findInternalNameByFieldRole(ticketFieldDVs, FieldRole.ATTRIBUTE_CREATED_ON));
            } else {
                //otherwise the work target's creation date
                triggerDate = workTarget.getDateTimeValueByName(
                        _servicePortfolioHelper.findInternalNameByFieldRole(workTargetFieldDefinitionVersions, FieldRole.ATTRIBUTE_CREATED_ON));
            }
        }
        //if triggerDate and targetDate specified
        if (targetDate != null && triggerDate != null) {
            // The schedule UID is read as text from the work target and passed on unchanged.
            String scheduleFieldName = _servicePortfolioHelper.findInternalNameByFieldRole(workTargetFieldDefinitionVersions, FieldRole.SERVICE_PORTFOLIO_SCHEDULE);
            String scheduleUid = workTarget.getTextValueByName(scheduleFieldName);
            elapsedTimePercents = calculateElapsedTimePercentage(scheduleUid, triggerDate, targetDate);
        }

        // new BigDecimal(double) keeps the full binary expansion, so 100/3 becomes a long decimal
        // rather than 33.33.
        return new BigDecimal(elapsedTimePercents);
    }

    private double calculateElapsedTimePercentage(String scheduleUid, DateTime triggerDate, DateTime targetDate) {
        // Uses the service's current UTC time, so tests can control the clock through
        // SystemTimeService.
        DateTime nowDate = _systemTimeService.getCurrentUtcDateTime();
        // Both spans start at the trigger and are measured on the same schedule, so time outside
        // working hours counts toward neither.
        long elapsedTime = _workScheduleManager.calculateDuration(scheduleUid, triggerDate, nowDate);
        long allTime = _workScheduleManager.calculateDuration(scheduleUid, triggerDate, targetDate);
        //elapsedTimePercentage
        double result = elapsedTime * PERCENT_100 / allTime;
        // Because the numerator is a double, a zero allTime gives NaN (0/0) or Infinity (x/0)
        // instead of throwing; both are logged and reported as 100%.
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            LOG.error("Unable to calculate elapsed time percentage for triggerDate={0}, nowDate={1} and targetDate={2}, returned 100%", formatter.print(triggerDate),
                    formatter.print(nowDate), formatter.print(targetDate));
            result = PERCENT_100;
        }
        return result;
    }
}
