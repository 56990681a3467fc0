/*
 * Lists the ExternalAssetField entries of the device with the given id.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;

import java.util.List;

public interface GetAssetAttributesValuesCommand extends AssetCoreCommand {

	List<ExternalAssetField> execute(Integer deviceId);
}
