/*
 * Gives a user import operation object typed accessors for three keys of
 * ImportUserOperationSettings: license type, record creator, and whether emails must carry a
 * domain name suffix. Getters call the inherited getValueOrDefaultValue with the key and the
 * expected Java type, and setters call updateValue. getSettingKeyClass and getType tie the object
 * to the user import key set.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ImportUserOperationInfo extends ImportOperationInfo {

  private static final long serialVersionUID = -7575433041204742879L;

  /**
   * Takes a primitive long, unlike the record and solution variants, so a null owner id cannot be
   * passed here.
   */
  public ImportUserOperationInfo(long ownerId) {
    super(ownerId);
  }

  public String getLicenseType(){
    return (String)getValueOrDefaultValue(ImportUserOperationSettings.LICENSE_TYPE, String.class);
  }

  public void setLicenseType(String value){
    updateValue(ImportUserOperationSettings.LICENSE_TYPE, value);
  }

  public String getRecordCreator(){
    return getValueOrDefaultValue(ImportUserOperationSettings.RECORD_CREATOR, String.class);
  }

  public void setRecordCreator(String value){
    updateValue(ImportUserOperationSettings.RECORD_CREATOR, value);
  }

  public Boolean getEmailMustHaveDomainNameSuffix(){
    return getValueOrDefaultValue(ImportUserOperationSettings.EMAIL_MUST_HAVE_DOMAIN_NAME_SUFFIX, Boolean.class);
  }

  public void setEmailMustHaveDomainNameSuffix(Boolean value){
    updateValue(ImportUserOperationSettings.EMAIL_MUST_HAVE_DOMAIN_NAME_SUFFIX, value);
  }

  @Override
  public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
    return ImportUserOperationSettings.class;
  }

  @Override
  public ConfigurationObjectType getType() {
    return ConfigurationObjectType.IMPORT_USER_OPERATION_INFO_CCONFIGURATION;
  }
}
