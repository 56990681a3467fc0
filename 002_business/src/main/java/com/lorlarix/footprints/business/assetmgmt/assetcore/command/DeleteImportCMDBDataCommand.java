/*
 * Deletes the CMDB import data named by a file name.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

public interface DeleteImportCMDBDataCommand extends AssetCoreCommand {

	void execute(String fileName);
}
