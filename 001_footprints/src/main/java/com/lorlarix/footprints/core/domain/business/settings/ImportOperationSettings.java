/*
 * Declares the string keys, with their metadata, for the settings of a business import operation:
 * name and notes, a schedule type, a first run and a recurrence pattern, the CSV source and its
 * format, receivers of notifications, and a run counter. Each public constant is a key. Its
 * ConfigurationSettingSpecification gives the display name, description and value type. Its
 * ConfigurationCategorySpecification files it under the BUSINESS area and the BUSINESS_IMPORTING
 * category. The class holds no setting values itself; its only instance state is the simple class
 * name that getClassName reports.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Implements ConfigurationSettingsSpecification, the type that getSettingKeyClass returns in the
 * Info classes. ImportUserOperationSettings extends this class, so every constant here is also
 * reachable as a member of that subclass.
 */
public class ImportOperationSettings implements ConfigurationSettingsSpecification {
  /**
   * The string value, not the constant name, is what the Info classes pass to
   * getValueOrDefaultValue and updateValue, so editing a value changes which setting the key
   * refers to for any code that uses the constant. The same two-annotation pattern repeats on each
   * key below. Only displayName, description and valueTypeCode vary, plus the category displayName
   * on two keys.
   */
  @ConfigurationSettingSpecification(
      displayName = "Import Schedule Type",
      description = "Import Schedule Type",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_SCHEDULE_TYPE = "importScheduleType";

  @ConfigurationSettingSpecification(
      displayName = "Import File URI",
      description = "Import File URI",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_FILE_URI = "importFileUri";

  @ConfigurationSettingSpecification(
      displayName = "Import Name",
      description = "Import Name",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_NAME = "importName";

  @ConfigurationSettingSpecification(
      displayName = "Import Notes",
      description = "Import Notes",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_NOTES = "importNotes";

  /**
   * The first run is spread over five separate Long keys (date, month, year, hour and minute)
   * rather than held as one timestamp, so rebuilding the first-run moment needs all five. No
   * ranges are enforced here.
   */
  @ConfigurationSettingSpecification(
      displayName = "Import First Run Date",
      description = "Import First Run Date",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_FIRST_RUN_DATE = "importFirstRunDate";

  @ConfigurationSettingSpecification(
      displayName = "Import First Run Month",
      description = "Import First Run Month",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_FIRST_RUN_MONTH = "importFirstRunMonth";

  @ConfigurationSettingSpecification(
      displayName = "Import First Run Year",
      description = "Import First Run Year",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_FIRST_RUN_YEAR = "importFirstRunYear";

  @ConfigurationSettingSpecification(
      displayName = "Import First Run Hour",
      description = "Import First Run Hour",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_FIRST_RUN_HOUR = "importFirstRunHour";

  @ConfigurationSettingSpecification(
      displayName = "Import First Run Minute",
      description = "Import First Run Minute",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_FIRST_RUN_MINUTE = "importFirstRunMinute";

  /**
   * Recurrence is described by this String type plus separate Long date, hour and minute keys and
   * a String days-of-week key. No combined value or cross-check between them is declared.
   */
  @ConfigurationSettingSpecification(
      displayName = "Import Recurrence Type",
      description = "Import Recurrence Type",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_RECURRENCE_TYPE = "importRecurrenceType";

  @ConfigurationSettingSpecification(
      displayName = "Import Recurrence Date",
      description = "Import Recurrence Date",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_RECURRENCE_DATE = "importRecurrenceDate";

  /**
   * Several weekdays share one String value, and the format they are written in is not fixed by
   * this declaration.
   */
  @ConfigurationSettingSpecification(
      displayName = "Import Recurrence Days of Week",
      description = "Import Recurrence Days of Week",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_RECURRENCE_DAYS_OF_WEEK = "importRecurrenceDaysOfWeek";

  @ConfigurationSettingSpecification(
      displayName = "Import Recurrence Hour",
      description = "Import Recurrence Hour",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_RECURRENCE_HOUR = "importRecurrenceHour";

  @ConfigurationSettingSpecification(
      displayName = "Import Recurrence Minute",
      description = "Import Recurrence Minute",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_RECURRENCE_MINUTE = "importRecurrenceMinute";

  /**
   * Typed String, so the resource type is held as free text rather than as an enumerated value.
   */
  @ConfigurationSettingSpecification(
      displayName = "CSV Resource Type",
      description = "CSV Resource Type",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String CSV_RESOURCE_TYPE = "csvResourceType";

  /**
   * Boolean with no declared default, unlike EXECUTION_COUNTER below.
   */
  @ConfigurationSettingSpecification(
      displayName = "Is recurrent",
      description = "Is recurrent",
      valueTypeCode = ConfigurationValueTypeCode.Boolean)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IS_RECURRENT = "isRecurrent";

  /**
   * The only key in this class with a ConfigurationDefaultValuesSpecification. Its default is
   * written as the text "0" although the value type is Integer, and its owner type is DEFINITION.
   * ImportUserOperationSettings uses SIMPLE_CONFIGURABLE_OBJECT for its own default.
   */
  @ConfigurationSettingSpecification(
      displayName = "Do next execution counter",
      description = "Do next execution counter",
      valueTypeCode = ConfigurationValueTypeCode.Integer)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  @ConfigurationDefaultValuesSpecification(
    values = "0",
    ownerType = ConfigurationOwnerType.DEFINITION
  )
  public static final String EXECUTION_COUNTER = "executionCounter";

  /**
   * The key string and both display texts speak of the header being disabled, so the stored
   * Boolean is read by that meaning, whatever the constant's name suggests. Its category display
   * name is "Is recurrence", not the "Business Import" used on most keys, though its area and
   * category match the others.
   */
  @ConfigurationSettingSpecification(
      displayName = "Is CSV header disabled?",
      description = "Is CSV header disabled?",
      valueTypeCode = ConfigurationValueTypeCode.Boolean)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Is recurrence",
      description = "Specifies the area and category for Business Import")
  public static final String IS_CSV_HEADER_PRESENT = "isCsvHeaderDisabled";

  /**
   * Also carries the category display name "Is recurrence". Its key string adds an import prefix
   * that the constant name lacks.
   */
  @ConfigurationSettingSpecification(
    displayName = "Defines the CSV Encoding",
    description = "Defines the Csv Encoding",
    valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
    area = ConfigurationAreaType.BUSINESS,
    category = ConfigurationCategoryType.BUSINESS_IMPORTING,
    displayName = "Is recurrence",
    description = "Specifies the area and category for Business Import")
  public static final String CSV_ENCODING = "importCsvEncoding";

  /**
   * All recipients are held in one String, and how several addresses are separated is not set by
   * this declaration.
   */
  @ConfigurationSettingSpecification(
      displayName = "Email Recipients",
      description = "Email Recipients",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String EMAIL_RECEIVERS = "emailReceivers";

  /**
   * Kept as a separate key from EMAIL_RECEIVERS, and likewise held in a single String.
   */
  @ConfigurationSettingSpecification(
      displayName = "System Notification Receivers",
      description = "System Notification Receivers",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String SYSTEM_NOTIFICATION_RECEIVERS = "systemNotificationReceivers";

  @ConfigurationSettingSpecification(
      displayName = "Import Source",
      description = "Import Source",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String IMPORT_SOURCE = "importSource";

  /**
   * Initialised per instance from getClass(), which returns the runtime class, so an instance of a
   * subclass gets the subclass's simple name, for example "ImportUserOperationSettings".
   */
  private String _className = this.getClass().getSimpleName();

  /**
   * Returns the cached name. The user, record and solution settings classes override this method,
   * each with its own copy of the same field.
   */
  public String getClassName() {
    return _className;
  }
}
