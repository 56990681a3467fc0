package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleEvent;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleMetric;
import com.lorlarix.footprints.business.analytics.reports.helper.ActivityReportManagerHelper;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Manager of activity report.
 */
public class ActivityReportManager extends BaseReportManager implements Translatable
{
  /**
   * Top-level query chunk that holds the METRICS_TOKEN placeholder.
   */
  private static final String ACTIVITY_CHUNK = "ACTIVITY";

  // Replacement token for metrics query.
  private static final String METRICS_TOKEN = "___METRICS___";

  // Metric replacement tokens
  private static final String METRIC_ID_TOKEN = "___METRIC_ID___";
  private static final String METRIC_NAME_TOKEN = "___METRIC_NAME___";

  // Union for building query.
  private static final String UNION_CHUNK = "UNION";

  // Lifecycle metric query.
  private static final String LIFECYCLE_METRIC_SQL_CHUNK = "LIFECYCLE_METRIC_SQL";
  /**
   * Template for one lifecycle metric row, filled per event and joined with the UNION chunk.
   */
  private static final String LIFECYCLE_METRIC_CHUNK = "LIFECYCLE_METRIC";
  private static final String LIFECYCLE_EVENT_ID_TOKEN = "___LIFECYCLE_EVENT_ID___";
  private static final String METRIC_SQL_TOKEN = "___METRIC_SQL___";

  // Non-base metric chunks.
  private static final String NON_BASE_METRIC_CHUNK = "NON_BASE_METRIC";
  /**
   * Optional chunk for cumulative metrics. When it is empty, NON_BASE_METRIC is used instead.
   */
  private static final String NON_BASE_METRIC_CUM_CHUNK = "NON_BASE_METRIC_CUM";

  // Chunks to indicate the time period and time granularity used in query.
  private static final String TIME_FIELD_CHUNK_PATTERN = "%s_FIELD";

  // Chunk to represent metric condition.
  private static final String NON_BASE_METRIC_CONDITION_CHUNK_PATTERN = "%s_CONDITION";

  // Token used to replace above placeholders with actual value.
  private static final String TIME_FIELD_TOKEN = "___TIME_FIELD___";
  private static final String NON_BASE_METRIC_CONDITION_TOKEN = "___NON_BASE_METRIC_CONDITION___";

  // Base metric chunk
  private static final String BASE_METRIC_CHUNK = "BASE_METRIC";

  // Condition for cumulative metric.
  private static final String CUMULATIVE_METRIC_CONDITION_CHUNK_PATTERN = "%s_CUMULATIVE_CONDITION";
  private static final String BALANCE_CALCULATION_TOKEN = "___BALANCE_CALCULATION___";
  /**
   * Keyed by non-base metric code, for example "C_BALANCE_CALCULATION" for code C.
   */
  private static final String BALANCE_CALCULATION_CHUNK_PATTERN = "%s_BALANCE_CALCULATION";

  // Metric ID Pattern.
  private static final String METRIC_ID_PATTERN = "%04d";

  // Cumulative metric name pattern.
  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "%s (Cumulative)", usageType = StringUsageType.LABEL)
  private static final String CUMULATIVE_METRIC_CAPTION_PATTERN = "%s (Cumulative)";

  // Report parameter holding the selected time granularity.
  private static final String TIME_GRANULARITY_PARAM = "inpTimeGranularity";

  // Time granularity.
  private static final String HOUR_GRANULARITY = "HOUR";

  // Token for time period value in queries.
  private static final String TIME_PERIOD_VALUE_TOKEN = "___TIME_PERIOD_VALUE___";
  /**
   * Keyed by granularity, for example "HOUR_TIME_PERIOD_VALUE".
   */
  private static final String TIME_PERIOD_VALUE_CHUNK_PATTERN = "%s_TIME_PERIOD_VALUE";

  // Name of the plugin call id.
  private static final String MODIFY_ACTIVITY_DIMENSIONS = "modifyActivityDimensions";

  // String literals
  private static final String ID_ATTR = "ID";
  private static final String DATA_COLUMN_ATTR = "DataColumn";
  private static final String FORMAT_ATTR = "Format";

  // Schema definition XML related constants.
  private static final String DATALAYER_XPATH = "//DimensionGrid[@ID='dgActivity']/XolapCube/DataLayer";
  private static final String FORMATTED_COLUMN_TAG = "FormattedColumn";

  // Year format.
  private static final String YEAR_FORMAT = "yyyy";

  // Used to refer XolapLevel XML tag and its related literals.
  private static final String XOLAP_LEVEL_TAG = "XolapLevel";
  private static final String XOLAP_LEVEL_CAPTION_DATA_COLUMN_ATTR = "CaptionDataColumn";
  private static final String XOLAP_LEVEL_NAME_ATTR = "LevelName";

  // Used to refer XolapDimension XML tag and its related literals.
  private static final String DIMENSIONS_XPATH = "//DimensionGrid[@ID='dgActivity']/XolapCube/XolapDimensions";
  private static final String XOLAP_DIMENSION_TAG = "XolapDimension";

  // Time dimension name and id.
  private static final String TIME_DIMENSION_ID = "dimTime";
  private static final String DIMENSION_NAME_ATTR = "DimensionName";
  /**
   * Name of the time dimension when no granularity is selected.
   */
  private static final String DYNAMIC_TIME_DIMENSION_NAME = "[Time]";
  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "[Time by %s]", usageType = StringUsageType.LABEL)
  private static final String STATIC_TIME_DIMENSION_NAME_PATTERN = "[Time by %s]";

  // Measures defined in definition XML.
  private static final String XOLAP_MEASURES_XPATH = "//DimensionGrid[@ID='dgActivity']/XolapCube/XolapMeasures";
  private static final String XOLAP_MEASURE_TAG = "XolapMeasure";
  private static final String MEASURE_NAME_ATTR = "MeasureName";
  private static final String MEASURE_FUNCTION_ATTR = "Function";

  // Definition of cumulative measure.
  private static final String CUMULATIVE_TICKETS_MEASURE_FORMAT = "###,###,##0";
  /**
   * Aggregation function for the cumulative tickets measure. It is paired with cum_item_count
   * below.
   */
  private static final String CUMULATIVE_TICKETS_MEASURE_FUNCTION = "Max";
  private static final String CUMULATIVE_TICKETS_MEASURE_DATACOLUMN = "cum_item_count";
  private static final String CUMULATIVE_TICKETS_MEASURE_NAME = "Tickets Cumulative";
  private static final String CUMULATIVE_TICKETS_MEASURE_ID = "msrTicketsCumulative";

  // Time hierarchy levels.
  private static final String TIME_STEP_CAPTION_COLUMN = "captionTime";
  private static final String TIME_STEP_COLUMN = "time_step";
  private static final String SQL_FIELD_YEAR = "year";
  private static final String SQL_FIELD_QUARTER = "quarter";
  private static final String SQL_FIELD_MONTH = "month";
  private static final String SQL_FIELD_WEEK = "week";
  private static final String SQL_FIELD_DAY = "day";
  private static final String SQL_FIELD_HOUR = "hour";

  // Caption columns names.
  private static final String CAPTION_COLUMN_YEAR = "captionYear";
  private static final String CAPTION_COLUMN_QUARTER = "captionQuarter";
  private static final String CAPTION_COLUMN_MONTH = "captionMonth";
  private static final String CAPTION_COLUMN_WEEK = "captionWeek";
  private static final String CAPTION_COLUMN_DAY = "captionDay";
  private static final String CAPTION_COLUMN_HOUR = "captionHour";

  // XOlap level names.
  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_STATIC_TIME = "Time";

  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Year", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_YEAR = "Year";

  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Quarter", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_QUARTER = "Quarter";

  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Month", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_MONTH = "Month";

  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Week", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_WEEK = "Week";

  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Day", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_DAY = "Day";

  @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Hour", usageType = StringUsageType.LABEL)
  private static final String XOLAP_LEVEL_NAME_HOUR = "Hour";

  // Number of base metrics, used as offset for cumulative metric IDs.
  private static final int NUMBER_OF_BASE_METRICS = 5;

  // The maximum row count returned when a time granularity is selected.
  private static final int MAX_ROW_COUNT = 3000;

  /**
   * One XPath instance is created per manager and reused for every lookup in the definition.
   */
  private final XPathFactory _xPathFactory = XPathFactory.newInstance();
  private final XPath _xPath = _xPathFactory.newXPath();

  /**
   * Defaults that apply until modifyActivityDimensions reads the user's profile.
   */
  private String _dateFormat = "yyyy-MM-dd";
  private String _timeFormat = "HH:mm";
  private String _hourFormat = "yyyy-MM-dd HH:mm";

  /**
   * Finds user profile using user. For this operation, it is considered as a
   * SYSTEM function and always executed with system privilege.
   * 
   * @param applicationUser
   *          user entity.
   * @return user profile.
   */
  private SystemProfile findUserProfileByUserAsComponent(final ApplicationUser applicationUser)
  {
    // The profile lookup runs under the SYSTEM component context, so it does not depend on the
    // current user's own privileges.
    SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>()
    {
      @Override
      public SystemProfile execute()
      {
        return getAnalyticsServicesHelper().getUserManagementService().findUserSystemProfile(applicationUser);
      }
    };
    return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
  }

  public ActivityReportManager(ReportType reportType)
  {
    super(reportType);
  }

  @Override
  String buildQuery(Report report)
  {
    // Metrics go in first so the later replacements also reach any saved-search, schema, item-name
    // or item-definition tokens inside the inserted metric SQL.
    String sql = getChunk(ACTIVITY_CHUNK);

    // Replace metrics.
    sql = replaceMetrics(sql, report);

    // Replace saved search sql.
    sql = replaceSavedSearchSql(sql, report);

    // Replace schema and workspace item name.
    sql = replaceSchemaAndItemName(sql, report);

    // Replace item definition Id.
    sql = replaceItemDefnId(sql, report);

    return sql;
  }

  @Override
  boolean isRequiredParamProvided(Report report)
  {
    // Reports without parameters or a workspace item are not processed. Query building and HTML
    // changes are both skipped for them.
    if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null)
    {
      return false;
    }

    return true;
  }

  private String replaceMetrics(String sql, Report report)
  {
    // StringUtils.isEmpty treats both a missing and an empty granularity as "none selected".
    if (StringUtils.isEmpty(report.getReportParameters().get(TIME_GRANULARITY_PARAM)))
    {
      // If no time granularity is selected, only predefined lifecycle metrics
      // are added on the report.
      return replaceLifecycleMetrics(sql);
    }
    else
    {
      return replaceAllMetrics(sql, report);
    }
  }

  /**
   * Replaces metrics with the predefined lifecycle metrics.
   * 
   * @param sql
   *          SQL query.
   * @return SQL query after replacing metrics.
   */
  private String replaceLifecycleMetrics(String sql)
  {
    // Metrics list.
    List<String> metrics = new ArrayList<>();

    // Add all predefined lifecycle events.
    for (LifeCycleEvent event : LifeCycleEvent.values())
    {
      // Get metric caption.
      String localizedCaption = EnumTranslationHelper.getTranslatedName(event);
      // Captions are localized and may contain quotes, so they are escaped before going into a SQL
      // literal. METRIC_SQL_TOKEN is replaced before LIFECYCLE_EVENT_ID_TOKEN so the event ID
      // token inside the inserted lifecycle SQL is also filled. replaceAllMetrics relies on the
      // same order.
      String caption = SqlUtils.escapeSql(localizedCaption);

      // Generate metric query.
      String metricSql = getChunk(LIFECYCLE_METRIC_CHUNK).replaceAll(METRIC_NAME_TOKEN, caption)
        .replaceAll(METRIC_ID_TOKEN, String.format(METRIC_ID_PATTERN, event.getId()))
        .replaceAll(METRIC_SQL_TOKEN, getChunk(LIFECYCLE_METRIC_SQL_CHUNK))
        .replaceAll(LIFECYCLE_EVENT_ID_TOKEN, event.getId().toString());

      // Add new metric.
      metrics.add(metricSql);
    }

    // Return SQL query after replacing metrics.
    return sql.replace(METRICS_TOKEN, StringUtils.join(metrics, getChunk(UNION_CHUNK)));
  }

  /**
   * Used in activity report. Replace metrics in query.
   * 
   * @param sql
   *          SQL query.
   * @param report
   *          The activity report.
   * @return SQL query after replacing metrics.
   */
  private String replaceAllMetrics(String sql, Report report)
  {
    // Get time_granularity parameter.
    String timeGranularity = report.getReportParameters().get(TIME_GRANULARITY_PARAM);

    // To be added metrics.
    List<String> metrics = new ArrayList<>();

    // Counts up once per base and once per cumulative event, so non-base metrics are numbered
    // after both event loops. For example, with 5 events the first non-base metric gets ID "0011".
    int metricId = 1;

    // Add all predefined lifecycle events.
    for (LifeCycleEvent event : LifeCycleEvent.values())
    {
      // Get metric caption.
      String localizedCaption = EnumTranslationHelper.getTranslatedName(event);

      // Generate metric query; single quotes in the caption are doubled.
      final String metricSql = getChunk(BASE_METRIC_CHUNK).replaceAll(METRIC_NAME_TOKEN,
      localizedCaption.replace("'", "''")).replaceAll(METRIC_ID_TOKEN, String.format(METRIC_ID_PATTERN, event.getId()))
          .replaceAll(METRIC_SQL_TOKEN, getChunk(LIFECYCLE_METRIC_SQL_CHUNK))
          .replaceAll(LIFECYCLE_EVENT_ID_TOKEN, event.getId().toString())
          .replaceAll(TIME_PERIOD_VALUE_TOKEN, getChunk(String.format(TIME_PERIOD_VALUE_CHUNK_PATTERN, timeGranularity)))
          .replaceAll(TIME_FIELD_TOKEN, getChunk(String.format(TIME_FIELD_CHUNK_PATTERN, timeGranularity)));

      // Add new metric.
      metrics.add(metricSql);

      // Increase metric ID.
      metricId++;
    }

    for (LifeCycleEvent event : LifeCycleEvent.values())
    {
      // The translated pattern keeps its %s, which is filled with the translated event name,
      // giving for example "Name (Cumulative)".
      final String localizedCumulativeMetricCaptionPattern = TranslationHelper
        .getTranslatedLabel(TranslationNamespace.ANALYTICS, CUMULATIVE_METRIC_CAPTION_PATTERN);
      String localizedCaption = EnumTranslationHelper.getTranslatedName(event);
      String caption = String.format(localizedCumulativeMetricCaptionPattern, localizedCaption);
      // The condition chunk is keyed by event code, so an event with code C reads chunk
      // "C_CUMULATIVE_CONDITION".
      final String condition = getChunk(String.format(CUMULATIVE_METRIC_CONDITION_CHUNK_PATTERN, event.getCode()));
      // Generate metric query.
      String metricSql = getChunk(NON_BASE_METRIC_CUM_CHUNK);
      // A missing cumulative chunk comes back empty, and the generic non-base chunk is used in its
      // place.
      if (metricSql.isEmpty())
      {
        metricSql = getChunk(NON_BASE_METRIC_CHUNK);
      }
      // Cumulative IDs are the event ID plus NUMBER_OF_BASE_METRICS, so event 3 becomes "0008".
      // They stay clear of the base IDs only while event IDs span no more than 5 values.
      metricSql = metricSql.replaceAll(METRIC_NAME_TOKEN, caption.replace("'", "''"))
        .replaceAll(METRIC_ID_TOKEN, String.format(METRIC_ID_PATTERN, event.getId() + NUMBER_OF_BASE_METRICS))
        .replaceAll(NON_BASE_METRIC_CONDITION_TOKEN, condition)
        .replaceAll(TIME_FIELD_TOKEN, getChunk(String.format(TIME_FIELD_CHUNK_PATTERN, timeGranularity)))
        .replaceAll(TIME_PERIOD_VALUE_TOKEN, getChunk(String.format(TIME_PERIOD_VALUE_CHUNK_PATTERN, timeGranularity)));
      // Add new metric.
      metrics.add(metricSql);
      // Increase metric ID.
      metricId++;
    }

    // Add all non-base metrics.
    for (LifeCycleMetric metric : LifeCycleMetric.getNonBaseMetrics())
    {
      // Get metric caption.
      String caption = EnumTranslationHelper.getTranslatedName(metric);

      // Get metric condition.
      final String condition = getChunk(String.format(NON_BASE_METRIC_CONDITION_CHUNK_PATTERN, metric.getCode()));

      // Generate metric query.
      String metricSql = getChunk(NON_BASE_METRIC_CHUNK)
        .replaceAll(METRIC_NAME_TOKEN, caption.replace("'", "''"))
        .replaceAll(METRIC_ID_TOKEN, String.format(METRIC_ID_PATTERN, metricId))
        .replaceAll(NON_BASE_METRIC_CONDITION_TOKEN, condition)
        .replaceAll(TIME_FIELD_TOKEN, getChunk(String.format(TIME_FIELD_CHUNK_PATTERN, timeGranularity)))
        .replaceAll(TIME_PERIOD_VALUE_TOKEN, getChunk(String.format(TIME_PERIOD_VALUE_CHUNK_PATTERN, timeGranularity)))
        .replaceAll(BALANCE_CALCULATION_TOKEN,
            getChunk(String.format(BALANCE_CALCULATION_CHUNK_PATTERN, metric.getCode())));

      // Add new metric.
      metrics.add(metricSql);

      // Increase metric ID.
      metricId++;
    }

    // Return SQL query after replacing metrics.
    return sql.replace(METRICS_TOKEN, StringUtils.join(metrics, getChunk(UNION_CHUNK)));
  }

  @Override
  public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document originalDefinition)
      throws Exception
  {

    // A missing "PluginCallId" gives null, which never equals the dimensions call ID and falls
    // through to the base manager.
    final String pluginCallId = pluginParameters.get("PluginCallId");

    // Only the dimensions plugin call is handled here, and only for a complete report. Every other
    // call goes to the base manager.
    if (MODIFY_ACTIVITY_DIMENSIONS.equals(pluginCallId) && isRequiredParamProvided(report))
    {
      return modifyActivityDimensions(report, originalDefinition);
    }
    else
    {
      return super.modifyDefinition(report, pluginParameters, originalDefinition);
    }
  }

  /**
   * Modifies activity report definition.
   * 
   * @param report
   *          instance of report object.
   * @param definition
   *          the report definition to modify.
   * @return true if it has been modified successfully.
   * @throws XPathExpressionException
   *           if an XPath expression cannot be evaluated.
   */
  private boolean modifyActivityDimensions(Report report, Document definition) throws XPathExpressionException
  {
    // Get time granularity.
    String timeGranularity = report.getReportParameters().get(TIME_GRANULARITY_PARAM);

    // The user's profile date and time formats replace the defaults on this instance and stay in
    // place for later calls on the same instance.
    final ApplicationUser applicationUser = SystemSessionContext.getUser();
    final SystemProfile systemProfile = findUserProfileByUserAsComponent(applicationUser);

    // Get user date/time format.
    _dateFormat = systemProfile.getDateFormat();
    _timeFormat = systemProfile.getShortTimeFormat();
    // For example, "yyyy-MM-dd" and "HH:mm" give "yyyy-MM-dd HH:mm", which is the format used for
    // hour granularity.
    _hourFormat = _dateFormat + " " + _timeFormat;

    // With no granularity the time dimension is a full year-to-hour hierarchy. With a granularity
    // it is a single level over time_step.
    if (StringUtils.isEmpty(timeGranularity))
    {
      addDynamicTimeDimensions(definition);
    }
    else
    {
      addStaticTimeDimensions(definition, timeGranularity);
    }

    return true;
  }

  /**
   * Add dynamic dimensions according to time_step column.
   * 
   * @param definition
   *          The definition file.
   * @throws XPathExpressionException
   */
  private void addDynamicTimeDimensions(Document definition) throws XPathExpressionException
  {
    // <DataLayer>
    Element datalayer = (Element) _xPath.evaluate(DATALAYER_XPATH, definition, XPathConstants.NODE);

    // Get level names in current user locale.
    final String currentUserLocale = getAnalyticsServicesHelper().getCurrentUserLocale();
    // Each level name is wrapped as "'(Name)'" after the date pattern. The single quotes mark it
    // as literal text, so the year column shows as "2024 (Year)" and the day column as the date
    // followed by "(Day)".
    final String localizedXolapLevelNameYear = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_YEAR, currentUserLocale);
    final String localizedXolapLevelNameQuarter = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_QUARTER, currentUserLocale);
    final String localizedXolapLevelNameMonth = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_MONTH, currentUserLocale);
    final String localizedXolapLevelNameWeek = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_WEEK, currentUserLocale);
    final String localizedXolapLevelNameDay = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_DAY, currentUserLocale);
    final String localizedXolapLevelNameHour = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_HOUR, currentUserLocale);

    // Defines all data columns
    addDataColumn(definition, datalayer, SQL_FIELD_YEAR, YEAR_FORMAT + " '(" + localizedXolapLevelNameYear + ")'",
        CAPTION_COLUMN_YEAR);
    addDataColumn(definition, datalayer, SQL_FIELD_QUARTER,
        _dateFormat + " '(" + localizedXolapLevelNameQuarter + ")'", CAPTION_COLUMN_QUARTER);
    addDataColumn(definition, datalayer, SQL_FIELD_MONTH, _dateFormat + " '(" + localizedXolapLevelNameMonth + ")'",
        CAPTION_COLUMN_MONTH);
    addDataColumn(definition, datalayer, SQL_FIELD_WEEK, _dateFormat + " '(" + localizedXolapLevelNameWeek + ")'",
        CAPTION_COLUMN_WEEK);
    addDataColumn(definition, datalayer, SQL_FIELD_DAY, _dateFormat + " '(" + localizedXolapLevelNameDay + ")'",
        CAPTION_COLUMN_DAY);
    // The hour level shows only the time of day, because its parent levels already carry the date.
    addDataColumn(definition, datalayer, SQL_FIELD_HOUR, _timeFormat + " '(" + localizedXolapLevelNameHour + ")'",
        CAPTION_COLUMN_HOUR);

    // Dimensions
    Element dimensions = (Element) _xPath.evaluate(DIMENSIONS_XPATH, definition, XPathConstants.NODE);

    // Add new <XolapDimension> for time dimension.
    Element dimension = definition.createElement(XOLAP_DIMENSION_TAG);
    // The time dimension is appended after the dimensions already defined in the definition XML.
    dimension.setAttribute(ID_ATTR, TIME_DIMENSION_ID);
    dimension.setAttribute(DIMENSION_NAME_ATTR, DYNAMIC_TIME_DIMENSION_NAME);
    dimensions.appendChild(dimension);

    // Define all dimension levels
    addXolapLevel(definition, dimension, SQL_FIELD_YEAR, localizedXolapLevelNameYear, CAPTION_COLUMN_YEAR);
    addXolapLevel(definition, dimension, SQL_FIELD_QUARTER, localizedXolapLevelNameQuarter, CAPTION_COLUMN_QUARTER);
    addXolapLevel(definition, dimension, SQL_FIELD_MONTH, localizedXolapLevelNameMonth, CAPTION_COLUMN_MONTH);
    addXolapLevel(definition, dimension, SQL_FIELD_WEEK, localizedXolapLevelNameWeek, CAPTION_COLUMN_WEEK);
    addXolapLevel(definition, dimension, SQL_FIELD_DAY, localizedXolapLevelNameDay, CAPTION_COLUMN_DAY);
    addXolapLevel(definition, dimension, SQL_FIELD_HOUR, localizedXolapLevelNameHour, CAPTION_COLUMN_HOUR);

    // Add cumulative measures.
    // Define measures
    Element measures = (Element) _xPath.evaluate(XOLAP_MEASURES_XPATH, definition, XPathConstants.NODE);

    // Add new <XolapMeasure> for cumulative tickets.
    Element measure = definition.createElement(XOLAP_MEASURE_TAG);
    // The running total is aggregated with Max, not Sum, so a group shows the latest cumulative
    // count instead of adding running totals together.
    measure.setAttribute(DATA_COLUMN_ATTR, CUMULATIVE_TICKETS_MEASURE_DATACOLUMN);
    measure.setAttribute(MEASURE_NAME_ATTR, CUMULATIVE_TICKETS_MEASURE_NAME);
    measure.setAttribute(MEASURE_FUNCTION_ATTR, CUMULATIVE_TICKETS_MEASURE_FUNCTION);
    measure.setAttribute(ID_ATTR, CUMULATIVE_TICKETS_MEASURE_ID);
    measure.setAttribute(FORMAT_ATTR, CUMULATIVE_TICKETS_MEASURE_FORMAT);
    measures.appendChild(measure);
  }

  /**
   * Add static dimensions according to selected time granularity.
   * 
   * @param definition
   *          The definition file.
   * @param timeGranularity
   *          The selected time granularity.
   * @throws XPathExpressionException
   */
  private void addStaticTimeDimensions(Document definition, String timeGranularity) throws XPathExpressionException
  {
    // <DataLayer>
    Element datalayer = (Element) _xPath.evaluate(DATALAYER_XPATH, definition, XPathConstants.NODE);

    // Define date format.
    String format;

    // Hour steps need both date and time to be distinct. Every other granularity is shown by date
    // alone.
    if (HOUR_GRANULARITY.equals(timeGranularity))
    {
      format = _hourFormat;
    }
    else
    {
      format = _dateFormat;
    }

    // Define data column.
    addDataColumn(definition, datalayer, TIME_STEP_COLUMN, format, TIME_STEP_CAPTION_COLUMN);

    ActivityReportTimeGranularity activityReportTimeGranularity = ActivityReportTimeGranularity
      .getByCode(timeGranularity);
    final String localizedCaption = EnumTranslationHelper.getTranslatedName(activityReportTimeGranularity);

    final String localizedStaticTimeDimensionNamePattern = TranslationHelper.getTranslatedLabel(
        TranslationNamespace.ANALYTICS, STATIC_TIME_DIMENSION_NAME_PATTERN);

    String dimensionCaption = String.format(localizedStaticTimeDimensionNamePattern, localizedCaption);

    // The static time dimension has a single level, so its caption names the granularity, for
    // example "[Time by Week]".
    Element dimensions = (Element) _xPath.evaluate(DIMENSIONS_XPATH, definition, XPathConstants.NODE);

    // Add new <XolapDimension> for time dimension.
    Element dimension = definition.createElement(XOLAP_DIMENSION_TAG);
    dimension.setAttribute(ID_ATTR, TIME_DIMENSION_ID);
    dimension.setAttribute(DIMENSION_NAME_ATTR, dimensionCaption);
    dimensions.appendChild(dimension);

    final String currentUserLocale = getAnalyticsServicesHelper().getCurrentUserLocale();
    final String localizedXolapLevelNameTime = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS,
        XOLAP_LEVEL_NAME_STATIC_TIME, currentUserLocale);

    // Defines level.
    addXolapLevel(definition, dimension, TIME_STEP_COLUMN, localizedXolapLevelNameTime, TIME_STEP_CAPTION_COLUMN);
  }

  /**
   * Add data column.
   */
  private void addDataColumn(Document definition, Element datalayer, String dataColumn, String format, String id)
  {
    Element column = definition.createElement(FORMATTED_COLUMN_TAG);
    column.setAttribute(DATA_COLUMN_ATTR, dataColumn);
    column.setAttribute(FORMAT_ATTR, format);
    column.setAttribute(ID_ATTR, id);
    datalayer.appendChild(column);
  }

  /**
   * Add level element to workspace definition.
   * 
   * @param definition
   *          report definition.
   * @param dimension
   *          dimension element.
   * @param dataColumn
   *          data column name.
   * @param levelName
   *          level name.
   * @param captionColumn
   *          caption column name.
   */
  private void addXolapLevel(Document definition, Element dimension, String dataColumn, String levelName,
      String captionColumn)
  {
    Element level = definition.createElement(XOLAP_LEVEL_TAG);
    level.setAttribute(DATA_COLUMN_ATTR, dataColumn);
    level.setAttribute(XOLAP_LEVEL_NAME_ATTR, levelName);
    level.setAttribute(XOLAP_LEVEL_CAPTION_DATA_COLUMN_ATTR, captionColumn);
    dimension.appendChild(level);
  }

  @Override
  public String modifyHtml(Report report, Map<String, String> pluginParameters, String html)
  {
    NopUtils.unused(pluginParameters);

    // If required parameter is not provided, then do nothing, just return
    // original html.
    if (isRequiredParamProvided(report))
    {
      // Totals are removed only when the required parameters are present. Otherwise the HTML is
      // returned unchanged.
      return ActivityReportManagerHelper.removeTotalValues(html, report);
    }

    return html;
  }

  /**
   * Transforms query results to report XML data.
   * 
   * @param results
   *          activity report query results.
   */
  @Override
  String transformResults(DynamicResultObject results, Report report)
  {
    // The row cap applies only when a granularity is selected. Without one, every row is written.
    int maxRowCount = results.getRowsData().size();

    if (!StringUtils.isEmpty(report.getReportParameters().get(TIME_GRANULARITY_PARAM))
        && maxRowCount > MAX_ROW_COUNT)
    {
      // For example, 4500 rows with a granularity selected produce 3000 elements, and the
      // remaining 1500 are dropped.
      maxRowCount = MAX_ROW_COUNT;
    }

    StringBuilder result = new StringBuilder("<rdData>");

    final String[] columnNames = results.getColumnTitles();

    List<String> elements = new ArrayList<>();
    for (int i = 0; i < maxRowCount; i++)
    {
      Object[] row = results.getRowsData().get(i);
      StringBuilder element = new StringBuilder("<Element ");

      for (int j = 0; j < row.length; j++)
      {
        // Null values produce no attribute at all rather than an empty one.
        if (row[j] != null)
        {
          // Attribute names are the lower-cased column titles, and values are escaped for XML 1.1.
          element.append(StringUtils.lowerCase(columnNames[j])).append("=\"")
            .append(StringEscapeUtils.escapeXml11(row[j].toString())).append("\" ");
        }
      }
      element.append("/>");

      elements.add(element.toString());
    }

    // With no rows the result is just "<rdData></rdData>".
    result.append(StringUtils.join(elements, ""));
    result.append("</rdData>");

    return result.toString();
  }

}
