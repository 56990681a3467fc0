/*
 * Command contract whose execute takes an ImportCMDBDataViewType plus device-type and group-id
 * string arrays and returns an ImportCMDBDataResult.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;

public interface ImportCMDBDataCommand extends AssetCoreCommand {

	ImportCMDBDataResult execute(ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes, String[] groupIds);
}
