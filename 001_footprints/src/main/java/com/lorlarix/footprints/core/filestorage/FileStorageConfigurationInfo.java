package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Typed accessors over the file-storage settings. The string keys must equal the constant values
 * in FileStorageConfigurationSettings.
 */
public class FileStorageConfigurationInfo extends ConfigurationInfo {

    private static final long serialVersionUID = -8465677187334067847L;

    /**
     * Values for the <code>FILE_STORAGE_TYPE</code> extended property.
     */
    private static final String REPOSITORY_TYPE_LOCAL = "local";
    /**
     * These literals repeat MODE_LOCAL and MODE_REMOTE from FileStorageConfigurationSettings
     * rather than referencing them, so change both places together.
     */
    private static final String REPOSITORY_TYPE_REMOTE = "remote";

    /**
     * Default constructor.
     */
    public FileStorageConfigurationInfo() {
        // Set owner of all properties in this configuration info to TENANT_PARTITION
        this.setOwnerId(OwnerId.TENANT_PARTITION.getId());
    }

    /**
     * @return True if the repository type is local jackrabbit server.
     */
    public boolean isLocalRepositoryType() {
        // This is an exact, case-sensitive match. Any other value, including null, makes both
        // isLocalRepositoryType and isRemoteRepositoryType false.
        return REPOSITORY_TYPE_LOCAL.equals(this.getFileStorageType());
    }

    /**
     * @return True if the repository type is remote jackrabbit server.
     */
    public boolean isRemoteRepositoryType() {
        return REPOSITORY_TYPE_REMOTE.equals(this.getFileStorageType());
    }

    /**
     * @return The file storage type.
     */
    public String getFileStorageType() {
        // Reads the stored value, falling back to a default when none is set. The key is the value
        // of FILE_STORAGE_TYPE.
        return this.getValueOrDefaultValue("fileStorageType", String.class);
    }

    public void setFileStorageType(String value) {
        this.updateValue("fileStorageType", value);
    }

    /**
     * @return The file storage location.
     */
    public String getFileStorageLocation() {
        return this.getValueOrDefaultValue("fileStorageLocation", String.class);
    }

    public void setFileStorageLocation(String fileStorageLocation) {
        this.updateValue("fileStorageLocation", fileStorageLocation);
    }

    /**
     * @return true if default file storage location is used
     */
    public boolean isDefaultFileStorageLocation() {
        // The constant is on the left, so a null location yields false. A location explicitly set
        // to "repository" also counts as the default.
        return (FileStorageConfigurationSettings.FILE_STORAGE_LOCATION_DEFAULT_VALUE).equals(this.getFileStorageLocation());

    }

    /**
     * @return The file storage user name.
     */
    public String getFileStorageUser() {
        return this.getValueOrDefaultValue("fileStorageUser", String.class);
    }

    public void setFileStorageUser(String fileStorageUser) {
        this.updateValue("fileStorageUser", fileStorageUser);
    }

    /**
     * @return The file storage password.
     */
    public String getFileStoragePassword() {
        return this.getValueOrDefaultValue("fileStoragePassword", String.class);
    }

    public void setFileStoragePassword(String fileStoragePassword) {
        this.updateValue("fileStoragePassword", fileStoragePassword);
    }

    /**
     * @return The tenant name.
     */
    public String getFileStorageTenant() {
        return this.getValueOrDefaultValue("fileStorageTenant", String.class);
    }

    public void setFileStorageTenant(String fileStorageTenant) {
        this.updateValue("fileStorageTenant", fileStorageTenant);
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.CORE_FILE_STORAGE;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.CORE;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        // Ties this info to the settings class whose annotations declare names, defaults and
        // allowed values.
        return FileStorageConfigurationSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.FILE_STORAGE_CONFIGURATION;
    }
}
