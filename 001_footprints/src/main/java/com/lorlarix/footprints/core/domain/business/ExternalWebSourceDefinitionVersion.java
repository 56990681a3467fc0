/*
 * Versioned definition of an external web source whose name and URL are stored as keyed values.
 * The getters read them with getRequiredValue, while ExternalWebSourceL reads the same two keys
 * with plain getValue.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ExternalWebSourceConfigurationSettings;

import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class ExternalWebSourceDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = 4376086759725355547L;
    
    @Override
    public Class<ExternalWebSourceConfigurationSettings> getSettingKeyClass() {
        return ExternalWebSourceConfigurationSettings.class;
    }

    public void setName(String name) {
        updateValue("ExternalWebSourceName", name);
    }

    /**
     * The key string must match the one in setName exactly, including its leading capital.
     */
    public String getName() {
        return getRequiredValue("ExternalWebSourceName",
            String.class);
    }

    public void setUrl(String url) {
        updateValue("ExternalWebSourceUrl", url);
    }

    public String getUrl() {
        return getRequiredValue("ExternalWebSourceUrl",
            String.class);
    }
    
    /**
     * Looks up linked definition versions of this same type through findToDefinitionVersions and
     * returns them as a set.
     */
    public Set<ExternalWebSourceDefinitionVersion> getExternalWebSourceDefinitionVersions() {
        Set<ExternalWebSourceDefinitionVersion> externalWebSourceDefinitionVersions = findToDefinitionVersions(
            ExternalWebSourceDefinitionVersion.class);
        return externalWebSourceDefinitionVersions;
    }

}
