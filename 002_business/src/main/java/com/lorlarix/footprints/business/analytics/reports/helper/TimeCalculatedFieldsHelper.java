/*
 * Holds the fixed catalogue of time-based calculated report fields, in which each field code is
 * tied to a translatable label, a lifecycle event id and the names of the work-hour and clock-hour
 * field chunks. The static initializer fills four maps once, when the class loads, so callers need
 * no setup. The static methods only read those maps: one localizes the labels, one picks a chunk
 * name from the work-hour and lifecycle flags, and one resolves the event id.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleEvent;
import com.lorlarix.footprints.business.analytics.reports.BaseReportManager;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TimeCalculatedFieldsHelper implements Translatable {
    /**
     * Public so that other helpers can use it as a parent name; IframeCalculatedFieldsHelper puts
     * it in the ParentName attribute of its calculated field element.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Calculated Fields", usageType = StringUsageType.LABEL)
    public static final String CALCULATED_FIELDS_LABEL = "Calculated Fields";
    //Hours
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Age of Ticket", usageType = StringUsageType.LABEL)
    private static final String AGE_OF_TICKET_LABEL = "Age of Ticket";
    /**
     * The only code with no entry in the work-hour or clock-hour maps, so
     * getCalcHoursSqlFieldChunk returns AGE_OF_TICKET_FIELD_CHUNK for it before any map lookup.
     */
    private static final String AGE_IF_TICKET_CODE = "age_of_ticket";
    //Duration
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time: Created to Responded", usageType = StringUsageType.LABEL)
    private static final String CREATED_TO_RESPONDED_LABEL = "Time: Created to Responded";
    /**
     * Codes come in created_ and activated_ pairs that share one lifecycle event; the created_
     * codes map to CREATION_ chunks and the activated_ codes to ACTIVATION_ chunks.
     */
    private static final String CREATED_TO_RESPONDED_CODE = "created_to_responded";
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time: Activated to Responded", usageType = StringUsageType.LABEL)
    private static final String ACTIVATED_TO_RESPONDED_LABEL = "Time: Activated to Responded";
    private static final String ACTIVATED_TO_RESPONDED_CODE = "activated_to_responded";
    //Duration
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time: Created to Resolved", usageType = StringUsageType.LABEL)
    private static final String CREATED_TO_RESOLVED_LABEL = "Time: Created to Resolved";
    private static final String CREATED_TO_RESOLVED_CODE = "created_to_resolved";
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time: Activated to Resolved", usageType = StringUsageType.LABEL)
    private static final String ACTIVATED_TO_RESOLVED_LABEL = "Time: Activated to Resolved";
    private static final String ACTIVATED_TO_RESOLVED_CODE = "activated_to_resolved";
    //Duration
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time: Created to Closed", usageType = StringUsageType.LABEL)
    private static final String CREATED_TO_CLOSED_LABEL = "Time: Created to Closed";
    private static final String CREATED_TO_CLOSED_CODE = "created_to_closed";
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time: Activated to Closed", usageType = StringUsageType.LABEL)
    private static final String ACTIVATED_TO_CLOSED_LABEL = "Time: Activated to Closed";
    private static final String ACTIVATED_TO_CLOSED_CODE = "activated_to_closed";

    /**
     * These names are what getCalcHoursSqlFieldChunk returns, either unchanged or with ALL_PREFIX
     * in front.
     */
    private static final String AGE_OF_TICKET_FIELD_CHUNK = "AGE_OF_TICKET_FIELD";
    private static final String ACTIVATION_CLOCK_HOURS_FIELD_CHUNK = "ACTIVATION_CLOCK_HOURS_FIELD";
    private static final String CREATION_CLOCK_HOURS_FIELD_CHUNK = "CREATION_CLOCK_HOURS_FIELD";
    private static final String CREATION_WORK_HOURS_FIELD_CHUNK = "CREATION_WORK_HOURS_FIELD";
    private static final String ACTIVATION_WORK_HOURS_FIELD_CHUNK = "ACTIVATION_WORK_HOURS_FIELD";
    /**
     * Prepended only when ignoreLifecycleSettings is true, for example turning
     * CREATION_WORK_HOURS_FIELD into ALL_CREATION_WORK_HOURS_FIELD; the age-of-ticket chunk never
     * receives it.
     */
    private static final String ALL_PREFIX = "ALL_";

    /**
     * The four option names match the DescriptionsToInclude values that
     * IframeCalculatedFieldsHelper compares against.
     */
    public static final String DESCRIPTION_PARAM = "inpDescriptionsToInclude";
    public static final String LAST_DESCRIPTION_NAME = "LAST_DESCRIPTION";
    public static final String ALL_DESCRIPTIONS_NAME = "ALL_DESCRIPTIONS";
    public static final String FIRST_DESCRIPTION_NAME = "FIRST_DESCRIPTION";
    public static final String FIRST_AND_LAST_DESCRIPTION_NAME = "FIRST_AND_LAST_DESCRIPTION";
    /**
     * A LinkedHashMap keeps insertion order, but only en_US callers get this map. Other locales
     * receive a LinkedHashMap copy in the same order.
     */
    private static final Map<String, String> TIME_FIELDS = new LinkedHashMap<String, String>();

    /**
     * Has an entry for all seven codes, including age of ticket, which maps to the CREATED event.
     */
    private static final Map<String, String> EVENTS = new HashMap<String, String>();

    /**
     * Holds six entries, one for every code except age of ticket; CLOCK_HOURS_FIELDS below has the
     * same keys.
     */
    private static final Map<String, String> WORK_HOURS_FIELDS = new HashMap<String, String>();

    private static final Map<String, String> CLOCK_HOURS_FIELDS = new HashMap<String, String>();

    static {
        // This insertion order is the order that getTimeFields yields, both for en_US and for
        // localized copies.
        TIME_FIELDS.put(AGE_IF_TICKET_CODE, AGE_OF_TICKET_LABEL);
        TIME_FIELDS.put(CREATED_TO_RESPONDED_CODE, CREATED_TO_RESPONDED_LABEL);
        TIME_FIELDS.put(ACTIVATED_TO_RESPONDED_CODE, ACTIVATED_TO_RESPONDED_LABEL);
        TIME_FIELDS.put(CREATED_TO_RESOLVED_CODE, CREATED_TO_RESOLVED_LABEL);
        TIME_FIELDS.put(ACTIVATED_TO_RESOLVED_CODE, ACTIVATED_TO_RESOLVED_LABEL);
        TIME_FIELDS.put(CREATED_TO_CLOSED_CODE, CREATED_TO_CLOSED_LABEL);
        TIME_FIELDS.put(ACTIVATED_TO_CLOSED_CODE, ACTIVATED_TO_CLOSED_LABEL);

        EVENTS.put(AGE_IF_TICKET_CODE, LifeCycleEvent.CREATED.toString());
        EVENTS.put(CREATED_TO_RESPONDED_CODE, LifeCycleEvent.RESPONDED.toString());
        EVENTS.put(ACTIVATED_TO_RESPONDED_CODE, LifeCycleEvent.RESPONDED.toString());
        EVENTS.put(CREATED_TO_RESOLVED_CODE, LifeCycleEvent.RESOLVED.toString());
        EVENTS.put(ACTIVATED_TO_RESOLVED_CODE, LifeCycleEvent.RESOLVED.toString());
        EVENTS.put(CREATED_TO_CLOSED_CODE, LifeCycleEvent.CLOSED.toString());
        EVENTS.put(ACTIVATED_TO_CLOSED_CODE, LifeCycleEvent.CLOSED.toString());

        WORK_HOURS_FIELDS.put(CREATED_TO_RESPONDED_CODE, CREATION_WORK_HOURS_FIELD_CHUNK);
        WORK_HOURS_FIELDS.put(ACTIVATED_TO_RESPONDED_CODE, ACTIVATION_WORK_HOURS_FIELD_CHUNK);
        WORK_HOURS_FIELDS.put(CREATED_TO_RESOLVED_CODE, CREATION_WORK_HOURS_FIELD_CHUNK);
        WORK_HOURS_FIELDS.put(ACTIVATED_TO_RESOLVED_CODE, ACTIVATION_WORK_HOURS_FIELD_CHUNK);
        WORK_HOURS_FIELDS.put(CREATED_TO_CLOSED_CODE, CREATION_WORK_HOURS_FIELD_CHUNK);
        WORK_HOURS_FIELDS.put(ACTIVATED_TO_CLOSED_CODE, ACTIVATION_WORK_HOURS_FIELD_CHUNK);

        CLOCK_HOURS_FIELDS.put(CREATED_TO_RESPONDED_CODE, CREATION_CLOCK_HOURS_FIELD_CHUNK);
        CLOCK_HOURS_FIELDS.put(ACTIVATED_TO_RESPONDED_CODE, ACTIVATION_CLOCK_HOURS_FIELD_CHUNK);
        CLOCK_HOURS_FIELDS.put(CREATED_TO_RESOLVED_CODE, CREATION_CLOCK_HOURS_FIELD_CHUNK);
        CLOCK_HOURS_FIELDS.put(ACTIVATED_TO_RESOLVED_CODE, ACTIVATION_CLOCK_HOURS_FIELD_CHUNK);
        CLOCK_HOURS_FIELDS.put(CREATED_TO_CLOSED_CODE, CREATION_CLOCK_HOURS_FIELD_CHUNK);
        CLOCK_HOURS_FIELDS.put(ACTIVATED_TO_CLOSED_CODE, ACTIVATION_CLOCK_HOURS_FIELD_CHUNK);
    }

    /**
     * Private so that the class is used only through its static members.
     */
    private TimeCalculatedFieldsHelper() {
    }

    /**
     * For en_US this returns the static map instance itself rather than a copy; for any other
     * locale it builds a new LinkedHashMap with the same keys in the same order and translated
     * values.
     */
    public static Map<String, String> getTimeFields() {
        // Returns the time field labels for the current user locale
        Map<String, String> timeFields;
        // Use the hardcoded labels as they are if current user locale is en_US
        final String currentUserLocale = BaseReportManager.getAnalyticsServicesHelper().getCurrentUserLocale();
        if (currentUserLocale.equals("en_US")) {
            timeFields = TIME_FIELDS;
        } else {
            timeFields = new LinkedHashMap<String,String>();

            // Localize fields to the current user's locale
            for (Map.Entry<String, String> timeFieldEntry : TIME_FIELDS.entrySet()) {
                String timeFieldLabel = timeFieldEntry.getValue();
                // The English label is the lookup key in the ANALYTICS namespace, which is the
                // same namespace that the field annotations declare.
                String localizedTimeFieldLabel = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS, timeFieldLabel, currentUserLocale);
                timeFields.put(timeFieldEntry.getKey(), localizedTimeFieldLabel);
            }
        }

        return timeFields;
    }

    /**
     * Checks field codes such as "age_of_ticket", not display labels, against all seven keys.
     */
    public static boolean isTimeCalculatedField(String field) {
        return TIME_FIELDS.containsKey(field);
    }

    /**
     * Example: ("created_to_resolved", true, true) reads WORK_HOURS_FIELDS to get
     * CREATION_WORK_HOURS_FIELD, then returns ALL_CREATION_WORK_HOURS_FIELD. Example:
     * "age_of_ticket" returns AGE_OF_TICKET_FIELD whatever the two flags are.
     */
    public static String getCalcHoursSqlFieldChunk(String field, boolean showOnlyWorkHours,
                                                   final boolean ignoreLifecycleSettings) {
        if (AGE_IF_TICKET_CODE.equals(field)) {
            return AGE_OF_TICKET_FIELD_CHUNK;
        }
        String chunk = null;
        if (showOnlyWorkHours) {
            chunk = WORK_HOURS_FIELDS.get(field);
        } else {
            chunk = CLOCK_HOURS_FIELDS.get(field);
        }
        // A null chunk means the code is in neither map; this covers unknown codes and a null
        // field, since HashMap.get(null) returns null here. The call then fails instead of
        // returning a name.
        if (chunk == null) {
            throw new IllegalArgumentException(String.format("SQL field for '%s' not found.", field));
        }

        if (ignoreLifecycleSettings) {
            chunk = ALL_PREFIX + chunk;
        }
        return chunk;
    }

    /**
     * Resolves any of the seven codes; for example, "activated_to_closed" gives
     * LifeCycleEvent.CLOSED.toString(). Any other input throws IllegalArgumentException.
     */
    public static String getEventId(String field) {
        if (EVENTS.containsKey(field)) {
            return EVENTS.get(field);
        }
        throw new IllegalArgumentException(String.format("Event id for '%s' not found.", field));
    }
}
