package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetCoreCommandFactory;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GenericAssetCoreCommandFactory;

/**
 * Provides the generic command factory used to invoke the asset management commands.
 */
public class AssetCoreImplementor {

    /**
     * Looks up the shared generic factory on every call; subclasses may override it to supply
     * another factory.
     */
    protected AssetCoreCommandFactory getFactory() {
        return GenericAssetCoreCommandFactory.getFactory();
    }
}
