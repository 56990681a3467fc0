/*
 * Command contract that answers a boxed Boolean for a given file name.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

public interface IsImportCMDBDataFinishedCommand extends AssetCoreCommand {

	Boolean execute(String fileName);
}
