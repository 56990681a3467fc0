/*
 * Reads one kind of inventory summary of a device, chosen by AssetSummaryType, as a list of
 * AssetInformation subclasses.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;

import java.util.List;

public interface AssetInformationCommand extends AssetCoreCommand {

	List<? extends AssetInformation> execute(AssetSummaryType assetInformationSummaryType, Integer deviceId);
}
