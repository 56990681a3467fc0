/*
 * Spring service that reads and saves the Asset Core server configuration, stored as a
 * configurable object owned by the tenant partition. It derives whether Asset Core is enabled from
 * that configuration and passes asset definition creation on to LinkedAssetHelper. The update
 * method and the create method are each guarded by @ValidatePermission, with different system
 * permissions.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AssetManagementAdministrationService} interface
 *
 */
@Service("assetManagementAdministrationService")
public class DefaultAssetManagementAdministrationService implements AssetManagementAdministrationService {

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;

    @Autowired
    private LinkedAssetHelper _linkedAssetHelper;

    /**
     * Looks up the single object of the Asset Core configuration type, mapped to
     * AssetCoreServerInfo, for the tenant-partition owner id. The result may be null when nothing
     * is stored.
     */
    @Override
    public AssetCoreServerInfo getAssetCoreServerConfiguration() {
        return _configurableObjectService
                .findSingleObjectByOwnerIdAndType(ConfigurationObjectType.ASSET_CORE_SERVER_CONFIGURATION, AssetCoreServerInfo.class, OwnerId.TENANT_PARTITION.getId());
    }

    /**
     * Requires the SYSTEM_CONFIGURATION system permission before saving.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public void updateAssetCoreServerConfiguration(final AssetCoreServerInfo configurationInfo) {
        _configurableObjectService.save(configurationInfo);
    }

    /**
     * Reports false when no configuration is stored, and otherwise returns the stored enabled
     * flag.
     */
    @Override
    public boolean isAssetCoreEnabledForSystem() {
        boolean isAssetCoreEnabledForSystem = false;
        AssetCoreServerInfo configInfo = getAssetCoreServerConfiguration();
        if (configInfo != null) {
            isAssetCoreEnabledForSystem = configInfo.isAssetCoreEnabled();
        }
        return isAssetCoreEnabledForSystem;
    }

    /**
     * Requires the WORKSPACE_ADMINISTRATION system permission; the work itself is done by
     * LinkedAssetHelper.
     */
    @Override
    @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION)
    public ItemDefinitionVersion createAndLinkAssetDefinition(final ContainerDefinitionVersion containerVersion) {
        return _linkedAssetHelper.createAndLinkAssetDefinition(containerVersion);
    }
}
