/*
 * Reads the Asset Core server settings and tells whether the integration is enabled for the whole
 * system. It can also create an asset item definition and link it to a container definition
 * version.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;

/**
 * The configuration of the asset management server.
 */
public interface AssetManagementAdministrationService {

    AssetCoreServerInfo getAssetCoreServerConfiguration();

    boolean isAssetCoreEnabledForSystem();

    ItemDefinitionVersion createAndLinkAssetDefinition(ContainerDefinitionVersion containerVersion);
}
