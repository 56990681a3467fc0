/*
 * Configuration setting value subtype adding no state or behaviour; its public constructor hands
 * the setting and value type code to ConfigurationSettingValue.
 */
package com.lorlarix.footprints.core.domain.core;

public class UserProfileConfigurationSettingValue extends ConfigurationSettingValue {

  private static final long serialVersionUID = 5464073216214940851L;

  protected UserProfileConfigurationSettingValue() {
    // nop
  }

  public UserProfileConfigurationSettingValue( final ConfigurationSetting configurationSetting,
      final ConfigurationValueTypeCode valueTypeCode ) {
    super( configurationSetting, valueTypeCode );
  }

}
