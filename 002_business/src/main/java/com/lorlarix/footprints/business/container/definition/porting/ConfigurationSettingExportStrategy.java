/*
 * Spring component that exports ConfigurationSetting objects with the inherited default behaviour.
 * Each queued setting is marshalled into its own document, and that document is named after the
 * class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationSettingExportStrategy extends SystemExportStrategy<ConfigurationSetting>
{
    @PostConstruct
    private void buildCriteria()
    {
    }

    ConfigurationSettingExportStrategy()
    {
        super(ConfigurationSetting.class);
    }
}
