/*
 * Adds three String keys for record imports to those of ImportItemOperationSettings: the internal
 * name of a field used for address book mapping, the column key for that mapping, and a schedule
 * type name. All three use the BUSINESS area and the BUSINESS_IMPORTING category.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ImportRecordOperationSettings extends ImportItemOperationSettings {
  /**
   * The key string starts with a capital letter and lacks the item prefix that
   * ImportSolutionOperationSettings uses for its constant of the same name. The two classes' keys
   * are therefore distinct strings and never refer to the same setting.
   */
  @ConfigurationSettingSpecification(
      displayName = "Address Book Mapping field internal name",
      description = "Address Book Mapping field internal name",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String ADDRESS_BOOK_MAPPING_FIELD_INTERNAL_NAME = "AddressBookMappingFieldInternalName";

  @ConfigurationSettingSpecification(
    displayName = "Address Book Mapping Column Key",
    description = "Address Book Mapping Column Key",
    valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
    area = ConfigurationAreaType.BUSINESS,
    category = ConfigurationCategoryType.BUSINESS_IMPORTING,
    displayName = "Business Import",
    description = "Specifies the area and category for Business Import")
  public static final String RECORD_ADDRESS_BOOK_MAPPING_COLUMN_KEY = "recordAddressBookMappingColumnKey";

  @ConfigurationSettingSpecification(
    displayName = "Schedule Type Name",
    description = "Schedule Type Name",
    valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
    area = ConfigurationAreaType.BUSINESS,
    category = ConfigurationCategoryType.BUSINESS_IMPORTING,
    displayName = "Business Import",
    description = "Specifies the area and category for Business Import")
  public static final String SCHEDULE_TYPE_NAME = "scheduleTypeName";

  /**
   * Computed from the runtime class, so it holds this class's simple name for an instance of this
   * class and a subclass's name for a subclass instance. getClassName overrides the parent's
   * method to return this field.
   */
  private String _className = this.getClass().getSimpleName();

  @Override
  public String getClassName() {
    return _className;
  }
}
