/*
 * Command contract that searches by name with offset and count paging and returns a
 * SearchAssetSummaryResult.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;

public interface SearchAssetCommand extends AssetCoreCommand {

	SearchAssetSummaryResult execute(String name, int offset, int count);
}
