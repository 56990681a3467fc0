/*
 * Builds the SQL for the average age report from a template chunk, replacing placeholder tokens
 * one step after another. Report parameters select the age buckets, the hour-field chunks and the
 * divisor that turns hours into days. The workspace item's fields supply the status column. The
 * inherited helpers then fill in the saved search, schema, item name and item definition.
 * isRequiredParamProvided lists the parameters that must be present.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AverageAgeReportManager extends BaseReportManager {

  private static final String AVERAGE_AGE_CHUNK = "AVERAGE_AGE";
  private static final String UNION_CHUNK = "UNION";

  private static final String BUCKETS_TOKEN = "___BUCKETS___";
  private static final String BUCKET_CHUNK = "BUCKET";

  private static final String BUCKET_ID_TOKEN = "___BUCKET_ID___";
  private static final String BUCKET_LABEL_TOKEN = "___BUCKET_LABEL___";
  /**
   * Labels for bounded buckets read like "10 - 30", and the open-ended top bucket reads like ">
   * 30".
   */
  private static final String COMMON_BUCKET_LABEL = "%d - %d";
  private static final String LAST_BUCKET_LABEL = "> %d";

  private static final String BUCKET_CONDITION_TOKEN = "___BUCKET_CONDITION___";
  private static final String COMMON_BUCKET_CONDITION_CHUNK = "COMMON_CONDITION";
  private static final String LAST_BUCKET_CONDITION_CHUNK = "LAST_CONDITION";

  private static final String TIME_BOUNDARIES_PARAM_NAME = "inpTimeBoundaries";
  private static final String MEASURE_TIME_IN_PARAM_NAME = "inpMeasureTimeIn";
  private static final String MEASURE_TYPE_IN_DAYS_VALUE = "DAYS";

  private static final String START_TOKEN = "___START___";
  private static final String END_TOKEN = "___END___";

  private static final String DEMULTIPLIER_TOKEN = "___DEMULTIPLIER___";

  private static final String SCHEDULE_ID_TOKEN = "___SCHEDULE_ID___";
  private static final String SCHEDULE_ID = "1";

  private static final String STATUS_FIELD_TOKEN = "___STATUS_FIELD___";

  /**
   * Bucket ids are zero-padded to four digits, so a boundary of 30 becomes "0030". The open-ended
   * bucket always gets id "1000".
   */
  private static final String BUCKET_ID_PATTERN = "%04d";
  private static final int MAX_BUCKET_ID = 1000;

  private static final int HOURS_IN_DAY = 24;
  private static final int WORK_HOURS_IN_DAY = 8;

  public AverageAgeReportManager(ReportType reportType) {
    super(reportType);
  }

  @Override
  String buildQuery(Report report) {
    // Each later step runs on the whole text, including text put in by earlier steps. Tokens that
    // arrive with the bucket or hour-field chunks are therefore still replaced further down.
    String sql = getChunk(AVERAGE_AGE_CHUNK);
    sql = replaceBuckets(sql, report);
    sql = replaceHoursFields(sql, report);
    sql = replaceDemulitplier(sql, report);
    sql = replaceFields(sql, report);
    sql = replaceAssignee(sql, report);

    sql = replaceSavedSearchSql(sql, report);
    sql = replaceSchemaAndItemName(sql, report);
    sql = replaceItemDefnId(sql, report);
    return sql;
  }

  private String replaceBuckets(String sql, Report report) {
    List<Integer> bucketsId = getBucketIds(report);

    String bucketsSql;
    // With no boundaries the result is a single bucket with an empty id and label, using the
    // last-bucket condition from 0, so every age falls into it.
    if (bucketsId.isEmpty()) {
      bucketsSql = getChunk(BUCKET_CHUNK).replace(BUCKET_ID_TOKEN, "")
          .replace(BUCKET_LABEL_TOKEN, "")
          .replace(BUCKET_CONDITION_TOKEN, getChunk(LAST_BUCKET_CONDITION_CHUNK))
          .replace(START_TOKEN, String.valueOf(0));
    } else {
      bucketsSql = buildBucketsSql(bucketsId);
    }

    return sql.replace(BUCKETS_TOKEN, bucketsSql);
  }

  private List<Integer> getBucketIds(Report report) {
    // StringUtils.split returns null for a null parameter and drops empty pieces, so "10,,30"
    // yields 10 and 30. A piece that is not a plain integer, such as " 30", makes Integer.valueOf
    // throw NumberFormatException. Duplicates are kept, and the list is sorted ascending.
    String[] bucketsId = StringUtils
        .split(report.getReportParameters().get(TIME_BOUNDARIES_PARAM_NAME), ",");
    List<Integer> result = new ArrayList<Integer>();
    if (bucketsId == null) {
      return result;
    }
    for (String bucketId : bucketsId) {
      result.add(Integer.valueOf(bucketId));
    }

    Collections.sort(result);
    return result;
  }

  private String buildBucketsSql(List<Integer> bucketsId) {
    List<String> bucketsSql = new ArrayList<String>();

    int startBucketId;
    int endBucketId;
    // Each boundary closes a bucket that starts at the previous boundary, or at 0 for the first
    // one. For boundaries [10, 30] this gives "0 - 10" (id 0010, start 0, end 10) and "10 - 30"
    // (id 0030, start 10, end 30). The open "> 30" bucket is added after the loop.
    for (int i = 0; i < bucketsId.size(); i++) {
      endBucketId = bucketsId.get(i);
      startBucketId = 0;
      if (i > 0) {
        startBucketId = bucketsId.get(i - 1);
      }

      String bucketSql = getChunk(BUCKET_CHUNK)
          .replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, endBucketId))
          .replace(BUCKET_LABEL_TOKEN, String.format(COMMON_BUCKET_LABEL, startBucketId, endBucketId))
          .replace(BUCKET_CONDITION_TOKEN, getChunk(COMMON_BUCKET_CONDITION_CHUNK))
          .replace(START_TOKEN, String.valueOf(startBucketId)).replace(END_TOKEN, String.valueOf(endBucketId));
      bucketsSql.add(bucketSql);
    }

    int lastBucketId = bucketsId.get(bucketsId.size() - 1); // for last bucket
                                                            // we have exception
                                                            // from common rule
    String bucketSql = getChunk(BUCKET_CHUNK).replace(BUCKET_ID_TOKEN, String.format(BUCKET_ID_PATTERN, MAX_BUCKET_ID))
        .replace(BUCKET_LABEL_TOKEN, String.format(LAST_BUCKET_LABEL, lastBucketId))
        .replace(BUCKET_CONDITION_TOKEN, getChunk(LAST_BUCKET_CONDITION_CHUNK))
        .replace(START_TOKEN, String.valueOf(lastBucketId));
    bucketsSql.add(bucketSql);

    // Bucket queries are joined with the UNION chunk text between them.
    return StringUtils.join(bucketsSql, getChunk(UNION_CHUNK));
  }

  private String replaceHoursFields(String sql, Report report) {
    String measurementType = report.getReportParameters().get("inpMeasurementType");
    // Any non-empty value of inpIncludeTime switches to the ALL_ variant.
    Boolean includeTimeRegardlessOfStatus = StringUtils.isNotEmpty((CharSequence) report.getReportParameters().get(
        "inpIncludeTime"));

    // For example, WORK_HOURS with inpIncludeTime set gives ALL_CREATION_WORK_HOURS_FIELD. The
    // chunks then loaded are TRANSITION_ALL_CREATION_WORK_HOURS_FIELD and
    // TICKET_ALL_CREATION_WORK_HOURS_FIELD.
    String chunk = "CREATION_CLOCK_HOURS_FIELD";
    if ("WORK_HOURS".equals(measurementType)) {
      chunk = "CREATION_WORK_HOURS_FIELD";
    }
    if (includeTimeRegardlessOfStatus) {
      chunk = "ALL_" + chunk;
    }

    // escape '$' so the chunk content is used literally as a regex replacement
    String transitionChunkContent = getChunk("TRANSITION_" + chunk).replaceAll("\\$", "\\\\\\$");
    String ticketChunkContent = getChunk("TICKET_" + chunk).replaceAll("\\$", "\\\\\\$");

    // replaceAll treats the tokens as regular expressions. They contain only letters and
    // underscores, so they match literally.
    return sql.replaceAll("___HOURS_FROM_TRANSITION___", transitionChunkContent)
        .replaceAll("___HOURS_FROM_TICKET___", ticketChunkContent).replaceAll(SCHEDULE_ID_TOKEN, SCHEDULE_ID);
  }

  /**
   * Hours are divided by this value. Measuring in DAYS gives 8 for WORK_HOURS and 24 otherwise.
   * Any other measure-in value keeps 1, so the result stays in hours.
   */
  private String replaceDemulitplier(String sql, Report report) {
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

  private String replaceFields(String sql, Report report) {
    String status = null;
    // The status column is the internal name of a field whose role is STATUS. When several fields
    // have that role, the last one iterated wins, and status stays null when none does.
    Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(
        report.getWorkspaceItemId());
    // When the item's fields cannot be loaded, an error is logged and an empty string is returned.
    // The remaining replacement steps in buildQuery then work on that empty string.
    if (fields.isEmpty()) {
      LOG.error(
          "Report: {0}, ID: {1}, Name: {2}. Failed to load referenced fields. "
              + "Referenced fields or containing item may have been deleted.", new Object[] { getClass(),
              report.getId().toString(), report.getName() });
      return "";
    }
    for (FieldDefinitionVersion field : fields) {
      if (field.getFieldRole() == FieldRole.STATUS) {
        status = field.getInternalName();
      }
    }

    return sql.replace(STATUS_FIELD_TOKEN, status);
  }

  @Override
  boolean isRequiredParamProvided(Report report) {
    if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null) {
      return false;
    }

    String measurementType = report.getReportParameters().get("inpMeasurementType");
    String measureTypeIn = report.getReportParameters().get(MEASURE_TIME_IN_PARAM_NAME);
    if (StringUtils.isBlank(measurementType) || StringUtils.isBlank(measureTypeIn)) {
      return false;
    }

    return true;
  }
}
