/*
 * Command contract that acts on a WindowsRegistryRequest, returning nothing and declaring no
 * checked exceptions.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;

public interface ManageWindowsRegistryCommand extends AssetCoreCommand {

	void execute(WindowsRegistryRequest windowsRegistryRequest);
}
