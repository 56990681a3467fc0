package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

/** Simple Configurable Object for Asset Core Server settings. */
public class AssetCoreServerInfo extends ConfigurationInfo
{

    /** Default Serial Version UID. */
    private static final long serialVersionUID = 1996895234249918377L;

    /** Creates an instance of AssetCoreServerInfo class. */
    public AssetCoreServerInfo()
    {
        // Every instance is owned by the tenant partition, so these settings are shared
        // tenant-wide.
        setOwnerId(OwnerId.TENANT_PARTITION.getId());
    }

    /** @return Is the asset core enabled. */
    public Boolean isAssetCoreEnabled()
    {
        return getValueOrDefaultValue(AssetCoreServerSettings.ASSET_CORE_ENABLED, Boolean.class);
    }

    /**
     * Specifies is Asset Core Enabled.
     *
     * @param value Is Asset Core Enabled.
     */
    public void setIsAssetCoreEnabled(final Boolean value)
    {
        updateValue(AssetCoreServerSettings.ASSET_CORE_ENABLED, value);
    }

    /** @return Whether the management console is started as an executable instead of through JNLP. */
    public boolean useExecutableBcmConsole()
    {
        return Boolean.TRUE.equals(getValueOrDefaultValue(AssetCoreServerSettings.USE_EXECUTABLE_BCM_CONSOLE, Boolean.class));
    }

    /** @return Product Used. */
    public String getProductUsed()
    {
        // Read-only here; it has no setter, so the declared default applies unless stored by other
        // means.
        return getValueOrDefaultValue(AssetCoreServerSettings.PRODUCT_USED, String.class);
    }

    /** @return Server Name. */
    public String getServerName()
    {
        return getValueOrDefaultValue(AssetCoreServerSettings.SERVER_NAME, String.class);
    }

    /**
     * Specifies Server Name.
     *
     * @param value server name.
     */
    public void setServerName(final String value)
    {
        updateValue(AssetCoreServerSettings.SERVER_NAME, value);
    }

    /** @return Port Number. */
    public String getPortNumber()
    {
        // Kept as a String, defaulting to "1611"; callers must parse it to use it as a number.
        return getValueOrDefaultValue(AssetCoreServerSettings.PORT_NUMBER, String.class);
    }

    /**
     * Specifies Port Number.
     *
     * @param value port number.
     */
    public void setPortNumber(final String value)
    {
        updateValue(AssetCoreServerSettings.PORT_NUMBER, value);
    }

    /** @return WSDL Port Number. */
    public String getWsdlPortNumber()
    {
        // Kept as a String, defaulting to "1616".
        return getValueOrDefaultValue(AssetCoreServerSettings.WSDL_PORT_NUMBER, String.class);
    }

    /**
     * Specifies WSDL Port Number.
     *
     * @param value WSDL port number.
     */
    public void setWsdlPortNumber(final String value)
    {
        updateValue(AssetCoreServerSettings.WSDL_PORT_NUMBER, value);
    }

    /** @return Integration User Name. */
    public String getIntegrationUsername()
    {
        // No default is declared for this setting, unlike the server name and ports.
        return getValueOrDefaultValue(AssetCoreServerSettings.INTEGRATION_USERNAME, String.class);
    }

    /**
     * Specifies Integration User Name.
     *
     * @param value Integration User Name.
     */
    public void setIntegrationUsername(final String value)
    {
        updateValue(AssetCoreServerSettings.INTEGRATION_USERNAME, value);
    }

    /** @return decrypted Integration Password. */
    public String getIntegrationPassword()
    {
        String returnValue = null;
        // Returns null when nothing is stored and no default is declared; decrypt is only called
        // on a stored value.
        final String value = getValueOrDefaultValue(AssetCoreServerSettings.INTEGRATION_PASSWORD, String.class);
        if (value != null) {
            returnValue = EncryptionUtils.decrypt(value);
        }
        return returnValue;
    }

    /**
     * Specifies Integration Password; it is stored encrypted.
     *
     * @param value Integration Password.
     */
    public void setIntegrationPassword(final String value)
    {
        // Null is stored as null rather than encrypted, so an unset password reads back as null.
        String encryptedValue = null;
        if (value != null) {
            encryptedValue = EncryptionUtils.encrypt(value);
        }
        updateValue(AssetCoreServerSettings.INTEGRATION_PASSWORD, encryptedValue);
    }

    /** @return Default Agent User Name. */
    public String getDefaultAgentUsername()
    {
        return getValueOrDefaultValue(AssetCoreServerSettings.DEFAULT_AGENT_USERNAME, String.class);
    }

    /**
     * Specifies Default Agent User Name.
     *
     * @param value Default Agent User Name.
     */
    public void setDefaultAgentUsername(final String value)
    {
        updateValue(AssetCoreServerSettings.DEFAULT_AGENT_USERNAME, value);
    }

    /** @return decrypted Default Agent Password. */
    public String getDefaultAgentPassword()
    {
        String returnValue = null;
        final String value = getValueOrDefaultValue(AssetCoreServerSettings.DEFAULT_AGENT_PASSWORD, String.class);
        if (value != null) {
            returnValue = EncryptionUtils.decrypt(value);
        }
        return returnValue;
    }

    /**
     * Specifies Default Agent Password; it is stored encrypted.
     *
     * @param value Default Agent Password.
     */
    public void setDefaultAgentPassword(final String value)
    {
        // The value goes to EncryptionUtils.encrypt without a null check, so a null argument
        // reaches encrypt as is.
        final String encryptedValue = EncryptionUtils.encrypt(value);
        updateValue(AssetCoreServerSettings.DEFAULT_AGENT_PASSWORD, encryptedValue);
    }

    /** @return Import Polling Interval. */
    public Long getImportPollingInterval()
    {
        // Defaults to 10000 milliseconds between polls. With the default of 30 tries, an import
        // file is polled for about 300 seconds before giving up.
        return getValueOrDefaultValue(AssetCoreServerSettings.IMPORT_POLLING_INTERVAL, Long.class);
    }

    /**
     * Specifies Import Polling Interval.
     *
     * @param importPollingInterval Import Polling Interval.
     */
    public void setImportPollingInterval(final Long importPollingInterval)
    {
        updateValue(AssetCoreServerSettings.IMPORT_POLLING_INTERVAL, importPollingInterval);
    }

    /** @return Import Polling Tries. */
    public Integer getImportPollingTries()
    {
        return getValueOrDefaultValue(AssetCoreServerSettings.IMPORT_POLLING_TRIES, Integer.class);
    }

    /**
     * Specifies Import Polling Tries.
     *
     * @param importPollingTries Import Polling Tries.
     */
    public void setImportPollingTries(final Integer importPollingTries)
    {
        updateValue(AssetCoreServerSettings.IMPORT_POLLING_TRIES, importPollingTries);
    }

    /** {@inheritDoc} */
    @Override
    public ConfigurationCategoryType getCategory()
    {
        return ConfigurationCategoryType.BUSINESS_ASSET_MGMT;
    }

    /** {@inheritDoc} */
    @Override
    public ConfigurationAreaType getArea()
    {
        return ConfigurationAreaType.BUSINESS;
    }

    /** {@inheritDoc} */
    @Override
    public ConfigurationObjectType getType()
    {
        return ConfigurationObjectType.ASSET_CORE_SERVER_CONFIGURATION;
    }

    /** {@inheritDoc} */
    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass()
    {
        return AssetCoreServerSettings.class;
    }

}
