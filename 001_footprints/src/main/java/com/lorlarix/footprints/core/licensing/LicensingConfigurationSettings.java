/*
 * Non-instantiable holder of the setting keys for the licensing configuration. Each key is a
 * string constant annotated with display metadata, a value type and the CORE_LICENSING category.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public final class LicensingConfigurationSettings implements ConfigurationSettingsSpecification {

    private LicensingConfigurationSettings() {
        // Ensures this class will not be instantiated
    }

    /**
     * The license content is declared as Text, while the signature below is declared as String;
     * both belong to the CORE area.
     */
    @ConfigurationSettingSpecification(description = "License File description", displayName = "License File", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_LICENSING, displayName = "", description = "")
    public static final String LICENSE_FILE = "licenseFile";

    /**
     * The Java name ends in KEY, but the stored setting name is licenseSignature; the getter and
     * setter in LicensingConfigurationInfo refer to this constant.
     */
    @ConfigurationSettingSpecification(description = "License Signature description", displayName = "License Signature", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_LICENSING, displayName = "", description = "")
    public static final String LICENSE_SIGNATURE_KEY = "licenseSignature";
}
