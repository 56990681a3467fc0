/*
 * Reads the asset types as a map from text to text.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import java.util.Map;

public interface GetAssetTypesCommand extends AssetCoreCommand {

	Map<String, String> execute();
}
