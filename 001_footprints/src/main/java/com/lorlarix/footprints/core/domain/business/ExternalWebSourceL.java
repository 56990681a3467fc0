/*
 * Read-only view of an external web source. The name and URL come from the same
 * "ExternalWebSourceName" and "ExternalWebSourceUrl" keys that ExternalWebSourceDefinitionVersion
 * writes, and the setting key class matches that one as well.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ExternalWebSourceConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ExternalWebSourceL extends DefinitionL {

    private static final long serialVersionUID = 3688107271783104772L;

    public String getName() {
        return getValue("ExternalWebSourceName",
            String.class);
    }

    public String getUrl() {
        return getValue("ExternalWebSourceUrl",
            String.class);
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return ExternalWebSourceConfigurationSettings.class;
    }
}
