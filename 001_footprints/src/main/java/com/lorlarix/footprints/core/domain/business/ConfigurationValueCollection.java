/*
 * Wraps the list of configuration values so each one is written as a configurationSetting element;
 * the list starts empty and callers add to it directly.
 */
package com.lorlarix.footprints.core.domain.business;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;

public class ConfigurationValueCollection {

    @XmlElement(name = "configurationSetting")
    public Collection<ConfigurationValue> getConfigurationValues() {
        return _configurationValues;
    }

    private Collection<ConfigurationValue> _configurationValues = new ArrayList<ConfigurationValue>();

}
