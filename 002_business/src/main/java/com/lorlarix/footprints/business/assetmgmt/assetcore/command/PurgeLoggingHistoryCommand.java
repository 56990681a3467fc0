/*
 * Command contract that takes a list of integer context ids and returns nothing.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import java.util.List;

public interface PurgeLoggingHistoryCommand extends AssetCoreCommand {

	void execute(List<Integer> contextIds);
}
