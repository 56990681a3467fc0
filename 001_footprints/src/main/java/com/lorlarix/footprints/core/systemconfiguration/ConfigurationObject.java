package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;

/**
 * Base class for all objects managed as part of setting configuration.
 */
public abstract class ConfigurationObject
    extends ConfigurableEntity {
    private static final long serialVersionUID = -7525645671599249557L;
    /**
     * These strings are named query names and must match the registered query definitions exactly.
     */
    public static final String FIND_CONFIGURABLE_OBJECT_BY_TYPE = "ConfigurationObject.findByType";
    public static final String FIND_CONFIGURABLE_OBJECT_BY_OWNER_ID_AND_TYPE =
        "ConfigurationObject.findByOwnerIdAndType";

    private Long _id;

    private Long _ownerId;

    /**
     * Only the private setType writes this field. getType() is abstract, so callers get each
     * subclass's own answer and never read this field.
     */
    private ConfigurationObjectType _type;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(final Long id) {
        _id = id;
    }

    @Override
    public Long getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(final Long ownerId) {
        _ownerId = ownerId;
    }

    /**
     * Get the type of the setting object. The setting objects will have setter
     * but the extending object should define a getter to define its specific
     * type of enum.
     */
    public abstract ConfigurationObjectType getType();

    /**
     * Sets the type of the setting.
     */
    @SuppressWarnings("unused")
    private void setType(final ConfigurationObjectType type) {
        _type = type;
    }

    /**
     * Every object in this hierarchy reports the same owner type unless a subclass overrides this.
     */
    @Override
    public ConfigurationOwnerType getOwnerType() {
        return ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT;
    }
}
