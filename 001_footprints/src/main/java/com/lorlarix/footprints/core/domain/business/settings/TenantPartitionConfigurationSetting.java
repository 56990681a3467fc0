/*
 * Declares two Long-typed setting keys for a tenant partition, a default portal ID and a default
 * authentication method ID, both in the BUSINESS area and BUSINESS_DEFINITION category. Neither
 * key carries a default-values annotation. The class adds these keys to
 * DefinitionVersionConfigurationSettings and can't be instantiated.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Class TenantPartitionConfigurationSetting.
 * <p>
 * Static Settings for Tenant Partition.
 */
public final class TenantPartitionConfigurationSetting extends DefinitionVersionConfigurationSettings
{

    /**
     * Key whose value is a portal ID stored as a Long. With no default-values annotation, no
     * starting value is declared here.
     */
    @ConfigurationSettingSpecification( displayName = "Default portal ID", valueTypeCode = ConfigurationValueTypeCode.Long, description = "Default portal id for the tenant partition" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings" )
    public static final String	DEFAULT_PORTAL_ID					= "defaultPortalId";

    /**
     * Key for the authentication method ID, typed Long with the same category as the portal key.
     * Like that key, it declares no default.
     */
    @ConfigurationSettingSpecification( displayName = "Default Authentication Method ID", valueTypeCode = ConfigurationValueTypeCode.Long, description = "Default Authentication Method ID for the Tenant Partition" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings" )
    public static final String	DEFAULT_AUTHENTICATION_METHOD_ID	= "defaultAuthenticationMethodId";

    /**
     * The class is final and its constructor is private, so it can't be instantiated or
     * subclassed, and only its static constants are used.
     */
    private TenantPartitionConfigurationSetting() {
    }
}
