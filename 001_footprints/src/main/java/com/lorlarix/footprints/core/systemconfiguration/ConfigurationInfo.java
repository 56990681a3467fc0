/*
 * Base for configuration info objects: construction checks that the setting-key class implements
 * ConfigurationSettingsSpecification, then assigns the system owner id.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import org.apache.commons.lang3.Validate;

/**
 * base class for system configuration info classes.
 */
public abstract class ConfigurationInfo
    extends ConfigurationObject {
    private static final long serialVersionUID = 5803079102149431797L;

    public ConfigurationInfo() {
        boolean isValid =
            ConfigurationSettingsSpecification.class.isAssignableFrom(getSettingKeyClass());
        Validate.isTrue(isValid, "setting keys class must implement "
            + ConfigurationSettingsSpecification.class);
        // OwnerId.SYSTEM carries 0, so a new info object starts with owner id 0.
        super.setOwnerId(OwnerId.SYSTEM.getId());
    }
}
