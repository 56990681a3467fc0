/*
 * Declares the setting keys behind a survey shown to administrators, as string constants on a
 * subclass of the system profile settings. Each key carries annotations giving its display name,
 * description and value type, and placing it in the business area under the user management
 * category. Unlike the asset core settings, none of these keys declares allowed or default values.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.usermanagement.SystemProfileConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class AdministratorSurveyConfigurationSettings extends SystemProfileConfigurationSettings
{

    /**
     * Boolean-typed key, so its stored value is read as true or false under the name showSurvey.
     */
    @ConfigurationSettingSpecification(
             displayName = "Show Survey",
             description = "Show Survey",
             valueTypeCode = ConfigurationValueTypeCode.Boolean)
      @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
               category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
               displayName = "Show Survey",
               description = "Show Survey")
      public static final String SHOW_SURVEY = "showSurvey";
    
    
    /**
     * String-typed key whose description ties the stored version text to a single administrator.
     */
    @ConfigurationSettingSpecification(
            displayName = "FootPrints Version",
            description = "FootPrints Version for this administrator",
            valueTypeCode = ConfigurationValueTypeCode.String)
     @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
               category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
               displayName = "FootPrints Version",
               description = "FootPrints Version")
        public static final String APP_VERSION = "appVersion";
        
       
    /**
     * Date-typed key, the only one here not stored as a Boolean or a String.
     */
    @ConfigurationSettingSpecification(
            displayName = "Survey Starting Date",
            description = "Survey Starting Date",
            valueTypeCode = ConfigurationValueTypeCode.Date)
     @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
               category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
               displayName = "Survey Starting Date",
               description = "Survey Starting Date")
     public static final String SURVEY_STARTING_DATE = "surveyStartingDate";

}
