/*
 * Adds two String keys for solution imports to those of ImportItemOperationSettings, both for
 * address book mapping: the internal name of the mapped field and the column key. Both are filed
 * under the BUSINESS area and the BUSINESS_IMPORTING category.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ImportSolutionOperationSettings extends ImportItemOperationSettings {
  /**
   * Shares its constant name with ImportRecordOperationSettings, but its key string carries the
   * item prefix, so a read through either class reaches a different setting.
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
  public static final String ADDRESS_BOOK_MAPPING_FIELD_INTERNAL_NAME = "itemAddressBookMappingFieldInternalName";

  @ConfigurationSettingSpecification(
    displayName = "Address Book Mapping Column Key",
    description = "Address Book Mapping Column Key",
    valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
    area = ConfigurationAreaType.BUSINESS,
    category = ConfigurationCategoryType.BUSINESS_IMPORTING,
    displayName = "Business Import",
    description = "Specifies the area and category for Business Import")
  public static final String ITEM_ADDRESS_BOOK_MAPPING_COLUMN_KEY = "itemAddressBookMappingColumnKey";

  /**
   * Holds the runtime class's simple name, for example "ImportSolutionOperationSettings" for a
   * plain instance, and getClassName returns it.
   */
  private String _className = this.getClass().getSimpleName();

  @Override
  public String getClassName() {
    return _className;
  }

}
