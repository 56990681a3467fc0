/*
 * Builds the SQL for a report that groups items into time buckets by how long they took to go from
 * a start lifecycle event (created or activated) to an end event (responded, resolved or closed).
 * buildQuery fills the RESOLUTION_RESPONSE_RATE chunk in sequence: bucket rows, event ids, hours
 * field, demultiplier and assignee, then saved search, schema/item name and definition id. Bucket
 * boundaries come from the comma-separated inpTimeBoundaries, sorted ascending. Each bucket is a
 * COMMON_BUCKET chunk given a zero-padded id, a label and a condition chunk, and the buckets are
 * joined with the UNION chunk. Each bucket helper and event getter re-reads its parameter from the
 * report rather than sharing parsed values.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ResolutionResponseRateReportManager extends BaseReportManager {
    /* REPORT PARAMETERS */
    private static final String TICKET_LIFECYCLE_EVENT_FROM_PARAM_NAME = "inpTicketLifecycleEventFrom";

    private static final String TICKET_LIFECYCLE_EVENT_TO_PARAM_NAME = "inpTicketLifecycleEventTo";

    private static final String TIME_BOUNDARIES_PARAM_NAME = "inpTimeBoundaries";

    private static final String MEASURE_TIME_IN_PARAM_NAME = "inpMeasureTimeIn";

    private static final String MEASURE_TYPE_IN_DAYS_VALUE = "DAYS";

    /**
     * A boundary of 0 turns the first bucket into the First Contact bucket instead of a 0 - N
     * range.
     */
    private static final int FIRST_CONTACT_VALUE = 0;

    private static final String LIFE_CYCLE_EVENT_NOT_FOUND_ERROR_MSG = "LifeCycle event not found.";

    private static final String INCORRECT_FROM_EVENT_ERROR_MSG = "Selected 'From Event' is not Created or Activated.";

    private static final String INCORRECT_TO_EVENT_ERROR_MSG = "Selected 'From Event' is not Responded, Resolved or Closed.";

    /* CHUNKS */
    private static final String RESOLUTION_RESPONSE_RATE_CHUNK = "RESOLUTION_RESPONSE_RATE";

    private static final String UNION_CHUNK = "UNION";

    /* TOKENS */
    private static final String TO_EVENT_ID_TOKEN = "___TO_EVENT_ID___";

    private static final String FROM_EVENT_ID_TOKEN = "___FROM_EVENT_ID___";

    private static final String BUCKETS_TOKEN = "___BUCKETS___";

    private static final String COMMON_BUCKET_CHUNK = "COMMON_BUCKET";

    private static final String BUCKET_CONDITION_TOKEN = "___BUCKET_CONDITION___";

    private static final String FIRST_CONTACT_BUCKET_CONDITION_CHUNK = "FIRST_CONTACT_BUCKET_CONDITION";

    private static final String FIRST_BUCKET_WITH_FIRST_CONTACT_CONDITION_CHUNK = "FIRST_BUCKET_WITH_FIRST_CONTACT_CONDITION";

    private static final String COMMON_BUCKET_CONDITION_CHUNK = "COMMON_BUCKET_CONDITION";

    private static final String LAST_BUCKET_CONDITION_CHUNK = "LAST_BUCKET_CONDITION";

    private static final String UNDONE_BUCKET_CONDITION_CHUNK = "UNDONE_BUCKET_CONDITION";

    private static final String BUCKET_ID_TOKEN = "___BUCKET_ID___";

    private static final String BUCKET_LABEL_TOKEN = "___BUCKET_LABEL___";

    private static final String FIRST_CONTACT_LABEL = "First Contact";

    private static final String COMMON_BUCKET_LABEL = "%d - %d";

    private static final String LAST_BUCKET_LABEL = "> %d";

    private static final String UNCLOSED_BUCKET_LABEL = "Unclosed";

    private static final String UNRESOLVED_BUCKET_LABEL = "Unresolved";

    private static final String UNRESPONDED_BUCKET_LABEL = "Unresponded";

    private static final String START_TOKEN = "___START___";

    private static final String END_TOKEN = "___END___";

    private static final String DEMULTIPLIER_TOKEN = "___DEMULTIPLIER___";

    /**
     * Bucket ids are zero-padded to four digits, so boundary 8 becomes 0008 and 24 becomes 0024.
     */
    private static final String BUCKET_ID_PATTERN = "%04d";

    /**
     * The last bucket takes id 999 (0999) and the undone bucket 1000, both derived from this
     * constant rather than from a boundary.
     */
    private static final int MAX_BUCKET_ID = 1000;

    /**
     * Hours per day substituted for the demultiplier token when time is measured in days: 24 for
     * clock hours, 8 for work hours.
     */
    private static final int HOURS_IN_DAY = 24;

    private static final int WORK_HOURS_IN_DAY = 8;

    public ResolutionResponseRateReportManager(ReportType reportType) {
        super(reportType);
    }

    @Override
    String buildQuery(Report report) {
        String sql = getChunk(RESOLUTION_RESPONSE_RATE_CHUNK);

        sql = replaceBuckets(sql, report);
        sql = replaceLifecycleEvents(sql, report);

        sql = replaceHoursFields(sql, report);
        sql = replaceDemulitplier(sql, report);
        sql = replaceAssignee(sql, report);

        sql = replaceSavedSearchSql(sql, report);
        sql = replaceSchemaAndItemName(sql, report);
        sql = replaceItemDefnId(sql, report);

        return sql;
    }

    @Override
    boolean isRequiredParamProvided(Report report) {
        if (report == null ||
            report.getReportParameters() == null ||
            report.getWorkspaceItemId() == null) {
            return false;
        }

        // These five parameters are the ones the query steps cannot do without; inpIncludeTime is
        // optional and its absence just selects the narrower hours field.
        if (StringUtils.isEmpty((CharSequence) report.getReportParameters().get(TIME_BOUNDARIES_PARAM_NAME)) ||
            StringUtils.isEmpty((CharSequence) report.getReportParameters().get("inpMeasurementType")) ||
            StringUtils.isEmpty((CharSequence) report.getReportParameters().get(MEASURE_TIME_IN_PARAM_NAME)) ||
            StringUtils.isEmpty((CharSequence) report.getReportParameters().get(TICKET_LIFECYCLE_EVENT_TO_PARAM_NAME)) ||
            StringUtils.isEmpty((CharSequence) report.getReportParameters().get(TICKET_LIFECYCLE_EVENT_FROM_PARAM_NAME))) {
            return false;
        }

        return true;
    }

    /**
     * Example with boundaries "8,0,24", sorted to [0,8,24]: first bucket 0000 "First Contact". The
     * loop then adds 0008 "0 - 8" with the first-contact-aware condition because its predecessor
     * is 0, and 0024 "8 - 24" with start 8 and end 24. Finally come 0999 "> 24" and the 1000
     * undone bucket, giving five segments joined by the UNION chunk.
     */
    private String replaceBuckets(String sql, Report report) {
        List<Integer> bucketsId = getBucketIds(report);

        List<String> bucketsSql = new ArrayList<>();

        bucketsSql.add(getFirstBucket(report));

        for (int i = 1; i < bucketsId.size(); i++) {
            int bucketId = bucketsId.get(i);
            int previousBucketId = bucketsId.get(i - 1);

            String condition = COMMON_BUCKET_CONDITION_CHUNK;
            if (previousBucketId == FIRST_CONTACT_VALUE) {
                condition = FIRST_BUCKET_WITH_FIRST_CONTACT_CONDITION_CHUNK;
            }

            String bucketSql = getChunk(COMMON_BUCKET_CHUNK)
                    .replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, bucketId))
                    .replace(BUCKET_LABEL_TOKEN, String.format(COMMON_BUCKET_LABEL, previousBucketId, bucketId))
                    .replace(BUCKET_CONDITION_TOKEN, getChunk(condition))
                    .replace(START_TOKEN, String.valueOf(previousBucketId))
                    .replace(END_TOKEN, String.valueOf(bucketId));

            bucketsSql.add(bucketSql);
        }

        bucketsSql.add(getLastBucket(report));
        bucketsSql.add(getUndoneBucket(report));

        return sql.replace(BUCKETS_TOKEN, StringUtils.join(bucketsSql, getChunk(UNION_CHUNK)));
    }

    private List<Integer> getBucketIds(Report report) {
        // StringUtils.split drops empty tokens, so "8,,24" yields two boundaries; Integer.valueOf
        // does not trim, so " 8" or any non-numeric token throws NumberFormatException.
        String[] bucketsId = StringUtils.split(report.getReportParameters().get(TIME_BOUNDARIES_PARAM_NAME), ",");

        List<Integer> result = new ArrayList<>();
        for (String bucketId : bucketsId) {
            result.add(Integer.valueOf(bucketId));
        }

        // Sorting makes input order irrelevant, but duplicates are kept, so "8,8" produces a
        // bucket labelled "8 - 8".
        Collections.sort(result);

        return result;
    }

    private String getFirstBucket(Report report) {
        List<Integer> bucketsId = getBucketIds(report);
        int bucketId = bucketsId.get(0);

        // For boundary 0 only the id, label and condition are filled; the start and end tokens are
        // not replaced in this branch.
        if (bucketId == FIRST_CONTACT_VALUE) {
            return getChunk(COMMON_BUCKET_CHUNK)
                    .replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, FIRST_CONTACT_VALUE))
                    .replace(BUCKET_LABEL_TOKEN, FIRST_CONTACT_LABEL)
                    .replace(BUCKET_CONDITION_TOKEN, getChunk(FIRST_CONTACT_BUCKET_CONDITION_CHUNK));
        }

        // With a non-zero lowest boundary, such as 8, the first bucket is 0008 "0 - 8" with start
        // 0 and end 8.
        return getChunk(COMMON_BUCKET_CHUNK)
                .replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, bucketId))
                .replace(BUCKET_LABEL_TOKEN, String.format(COMMON_BUCKET_LABEL, FIRST_CONTACT_VALUE, bucketId))
                .replace(BUCKET_CONDITION_TOKEN, getChunk(COMMON_BUCKET_CONDITION_CHUNK))
                .replace(START_TOKEN, String.valueOf(FIRST_CONTACT_VALUE))
                .replace(END_TOKEN, String.valueOf(bucketId));
    }

    private String getLastBucket(Report report) {
        List<Integer> bucketsId = getBucketIds(report);
        // The largest boundary is the open-ended bucket's lower limit, e.g. 24 gives "> 24"; only
        // the start token is substituted.
        int bucketId = bucketsId.get(bucketsId.size() - 1);

        return getChunk(COMMON_BUCKET_CHUNK)
                .replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, MAX_BUCKET_ID - 1))
                .replace(BUCKET_LABEL_TOKEN, String.format(LAST_BUCKET_LABEL, bucketId))
                .replace(BUCKET_CONDITION_TOKEN, getChunk(LAST_BUCKET_CONDITION_CHUNK))
                .replace(START_TOKEN, String.valueOf(bucketId));
    }

    private String getUndoneBucket(Report report) {
        String label;
        // The label follows the end event; any end event other than responded, resolved or closed
        // throws IllegalArgumentException.
        if (getToEvent(report) == LifeCycleEvent.RESPONDED) {
            label = UNRESPONDED_BUCKET_LABEL;
        } else if (getToEvent(report) == LifeCycleEvent.RESOLVED) {
            label = UNRESOLVED_BUCKET_LABEL;
        } else if (getToEvent(report) == LifeCycleEvent.CLOSED) {
            label = UNCLOSED_BUCKET_LABEL;
        } else {
            throw new IllegalArgumentException(INCORRECT_TO_EVENT_ERROR_MSG);
        }

        return getChunk(COMMON_BUCKET_CHUNK)
                .replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, MAX_BUCKET_ID))
                .replace(BUCKET_LABEL_TOKEN, label)
                .replace(BUCKET_CONDITION_TOKEN, getChunk(UNDONE_BUCKET_CONDITION_CHUNK));
    }

    private String replaceLifecycleEvents(String sql, Report report) {
        LifeCycleEvent fromEvent = getFromEvent(report);
        LifeCycleEvent toEvent = getToEvent(report);

        // A null from either lookup means the stored id matched no lifecycle event, and the query
        // cannot be built.
        if (fromEvent == null || toEvent == null) {
            throw new IllegalArgumentException(LIFE_CYCLE_EVENT_NOT_FOUND_ERROR_MSG);
        }

        // The tokens hold no regex metacharacters, so replaceAll substitutes every occurrence
        // literally with each event's toString text.
        return sql.replaceAll(FROM_EVENT_ID_TOKEN, fromEvent.toString())
                  .replaceAll(TO_EVENT_ID_TOKEN, toEvent.toString());
    }

    private String replaceHoursFields(String sql, Report report) {
        String measurementType = report.getReportParameters().get("inpMeasurementType");
        // Any non-empty inpIncludeTime value, whatever its text, switches to the ALL_ variant of
        // the hours field.
        Boolean includeTimeRegardlessOfStatus = StringUtils.isNotEmpty((CharSequence) report.getReportParameters().get("inpIncludeTime"));

        String chunk;
        // The chunk name combines the start event and measurement type: ACTIVATED with WORK_HOURS
        // and inpIncludeTime set gives ALL_ACTIVATION_WORK_HOURS_FIELD. Any measurement type other
        // than WORK_HOURS selects the clock-hours field.
        if (getFromEvent(report) == LifeCycleEvent.CREATED) {
            if ("WORK_HOURS".equals(measurementType)) {
                chunk = "CREATION_WORK_HOURS_FIELD";
            } else {
                chunk = "CREATION_CLOCK_HOURS_FIELD";
            }
        } else if (getFromEvent(report) == LifeCycleEvent.ACTIVATED) {
            if ("WORK_HOURS".equals(measurementType)) {
                chunk = "ACTIVATION_WORK_HOURS_FIELD";
            } else {
                chunk = "ACTIVATION_CLOCK_HOURS_FIELD";
            }
        } else {
            throw new IllegalArgumentException(INCORRECT_FROM_EVENT_ERROR_MSG);
        }

        if (includeTimeRegardlessOfStatus) {
            chunk = "ALL_" + chunk;
        }

        return sql.replaceAll("___HOURS_TYPE_FIELD___", getChunk(chunk));
    }

    private LifeCycleEvent getFromEvent(Report report) {
        String fromEventId = report.getReportParameters().get(TICKET_LIFECYCLE_EVENT_FROM_PARAM_NAME);

        // A non-numeric stored id throws NumberFormatException here before any event lookup
        // happens.
        return LifeCycleEvent.getById(Integer.valueOf(fromEventId));
    }

    private LifeCycleEvent getToEvent(Report report) {
        String toEventId = report.getReportParameters().get(TICKET_LIFECYCLE_EVENT_TO_PARAM_NAME);

        return LifeCycleEvent.getById(Integer.valueOf(toEventId));
    }

    private String replaceDemulitplier(String sql, Report report) {
        // Stays 1 unless granularity is DAYS; then DAYS with WORK_HOURS gives 8, and DAYS with any
        // other measurement type gives 24.
        int demultiplier = 1;
        String measurementType = report.getReportParameters().get("inpMeasurementType");
        String measurementGranularity = report.getReportParameters().get(MEASURE_TIME_IN_PARAM_NAME);

        if (MEASURE_TYPE_IN_DAYS_VALUE.equals(measurementGranularity)) {
            demultiplier = HOURS_IN_DAY;

            if ("WORK_HOURS".equals(measurementType)) {
                demultiplier = WORK_HOURS_IN_DAY;
            }
        }

        return sql.replaceAll(DEMULTIPLIER_TOKEN, String.valueOf(demultiplier));
    }
}
