/*
 * Extends the general import keys of ImportOperationSettings with five user-import keys: license
 * type, record creator, whether emails need a domain name suffix, a default authentication method,
 * and whether users are updated on import. All sit in the BUSINESS area and the BUSINESS_IMPORTING
 * category. ImportUserOperationInfo has typed accessors only for the first three.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ImportUserOperationSettings extends ImportOperationSettings {



  @ConfigurationSettingSpecification(
      displayName = "License Type",
      description = "License Type",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String LICENSE_TYPE = "licenseType";

  @ConfigurationSettingSpecification(
      displayName = "Record Creator",
      description = "Record Creator",
      valueTypeCode = ConfigurationValueTypeCode.String)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String RECORD_CREATOR = "recordCreator";

  @ConfigurationSettingSpecification(
      displayName = "Email Must Have Domain Name Suffix",
      description = "Email Must Have Domain Name Suffix",
      valueTypeCode = ConfigurationValueTypeCode.Boolean)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String EMAIL_MUST_HAVE_DOMAIN_NAME_SUFFIX = "emailMustHaveDomainNameSuffix";

  /**
   * Held as a Long rather than a String, unlike the other user keys here. ImportUserOperationInfo
   * has no typed accessor for it, so reading it goes through the key directly.
   */
  @ConfigurationSettingSpecification(
      displayName = "Default Authentication Method",
      description = "Default Authentication Method for Users Imported",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  public static final String DEFAULT_AUTHENTICATION_METHOD = "defaultAuthenticationMethod";

  /**
   * The only key in this class with a declared default. The default is the text "false", given as
   * a string even though the value type is Boolean.
   */
  @ConfigurationSettingSpecification(
      displayName = "Should Update Users on Import",
      description = "Should Update Users on Import",
      valueTypeCode = ConfigurationValueTypeCode.Boolean)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORTING,
      displayName = "Business Import",
      description = "Specifies the area and category for Business Import")
  @ConfigurationDefaultValuesSpecification(
    values = "false",
    ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT
  )
  public static final String SHOULD_UPDATE_USERS = "shouldUpdateUsersOnImport";

  /**
   * Each class in this chain keeps its own private copy of this field, and every copy gets the
   * same value from getClass(). For example, an ImportUserOperationSettings instance reports
   * "ImportUserOperationSettings" whichever field is read.
   */
  private String _className = this.getClass().getSimpleName();

  @Override
  public String getClassName() {
    return _className;
  }
}
