/*
 * Spring component that imports ConfigurationSetting objects. It relies entirely on the inherited
 * unmarshall, which splits a document at the class's mapped root element.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationSettingImportStrategy extends SystemImportStrategy<ConfigurationSetting>
{
    ConfigurationSettingImportStrategy()
    {
        super(ConfigurationSetting.class);
    }
}
