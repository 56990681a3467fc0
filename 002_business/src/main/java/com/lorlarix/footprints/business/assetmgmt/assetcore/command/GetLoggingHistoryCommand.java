/*
 * Reads Asset Core logging history entries for a count and an offset, with the count given first.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;

import java.util.List;

public interface GetLoggingHistoryCommand extends AssetCoreCommand {

	List<AssetCoreLogginHistory> execute(Integer count, Integer offset);
}
