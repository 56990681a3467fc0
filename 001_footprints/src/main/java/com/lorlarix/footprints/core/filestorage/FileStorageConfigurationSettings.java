/*
 * Declares the file storage setting keys as string constants. The annotations give each key its
 * display name, value type, CORE area, CORE_FILE_STORAGE category and a default for the
 * SIMPLE_CONFIGURABLE_OBJECT owner type. FileStorageConfigurationInfo names this class as its
 * setting key class, but it reads and writes values through its own string literals. Those
 * literals must stay equal to these constants, or its getters and setters address keys that have
 * no specification.
 */
package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

@SuppressWarnings("javadoc")
public final class FileStorageConfigurationSettings implements ConfigurationSettingsSpecification {

    /**
     * Holds only constants and is never instantiated.
     */
    private FileStorageConfigurationSettings() {
        // Should not be used
    }

    // Supported File Storage Types
    public static final String MODE_REMOTE = "remote";
    /**
     * These two values must equal the literals that isLocalRepositoryType and
     * isRemoteRepositoryType in FileStorageConfigurationInfo compare against; otherwise both
     * checks return false.
     */
    public static final String MODE_LOCAL = "local";

    /**
     * Allowed values and their descriptions pair by position: local is the embedded server and
     * remote the standalone one. Local is the default.
     */
    @ConfigurationSettingSpecification(displayName = "File Storage Type",
        description = "",
        valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
        area = ConfigurationAreaType.CORE,
        category = ConfigurationCategoryType.CORE_FILE_STORAGE,
        description = "",
        displayName = "")
    @ConfigurationAllowedValuesSpecification(
        values = {
            MODE_LOCAL,
            MODE_REMOTE
        },
        descriptions = {
            "Embedded JackRabbit",
            "Standalone JackRabbit server"
        })
    @ConfigurationDefaultValuesSpecification(values = MODE_LOCAL, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String FILE_STORAGE_TYPE = "fileStorageType";

    // FILE_STORAGE_LOCATION_DEFAULT_VALUE means "default repository"
    public static final String FILE_STORAGE_LOCATION_DEFAULT_VALUE = "repository";

    /**
     * Holds a folder path when the type is local and a server URL when it is remote.
     * FileStorageConfigurationInfo.isDefaultFileStorageLocation compares the stored value with the
     * default below.
     */
    @ConfigurationSettingSpecification(displayName = "Repository Location",
        description = "Path to a local folder, where embedded JackRabbit will store all files, " +
            "or URL for the stand-alone JackRabbit server",
        valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
        area = ConfigurationAreaType.CORE,
        category = ConfigurationCategoryType.CORE_FILE_STORAGE,
        description = "",
        displayName = "")
    @ConfigurationDefaultValuesSpecification(values = FILE_STORAGE_LOCATION_DEFAULT_VALUE, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String FILE_STORAGE_LOCATION = "fileStorageLocation";

    /**
     * User name, password and tenant are plain String settings, each with its own annotated
     * default.
     */
    @ConfigurationSettingSpecification(displayName = "JackRabbit User Name",
        description = "",
        valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
        area = ConfigurationAreaType.CORE,
        category = ConfigurationCategoryType.CORE_FILE_STORAGE,
        description = "",
        displayName = "")
    @ConfigurationDefaultValuesSpecification(values = "user", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String FILE_STORAGE_USER = "fileStorageUser";

    @ConfigurationSettingSpecification(displayName = "JackRabbit Password",
        description = "",
        valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
        area = ConfigurationAreaType.CORE,
        category = ConfigurationCategoryType.CORE_FILE_STORAGE,
        description = "",
        displayName = "")
    @ConfigurationDefaultValuesSpecification(values = "password", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String FILE_STORAGE_PASSWORD = "fileStoragePassword";

    /**
     * Tenant name, read and written through fileStorageTenant in FileStorageConfigurationInfo.
     */
    @ConfigurationSettingSpecification(displayName = "Tenant Name",
        description = "",
        valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
        area = ConfigurationAreaType.CORE,
        category = ConfigurationCategoryType.CORE_FILE_STORAGE,
        description = "",
        displayName = "")
    @ConfigurationDefaultValuesSpecification(values = "default", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String FILE_STORAGE_TENANT = "fileStorageTenant";

}
