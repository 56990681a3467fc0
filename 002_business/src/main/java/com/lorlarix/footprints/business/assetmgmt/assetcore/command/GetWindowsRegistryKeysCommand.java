/*
 * Command contract that maps one WindowsRegistryRequest to a list of strings through its single
 * execute method.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;

import java.util.List;

public interface GetWindowsRegistryKeysCommand extends AssetCoreCommand {

	List<String> execute(WindowsRegistryRequest windowsRegistryKeyRequest);
}
