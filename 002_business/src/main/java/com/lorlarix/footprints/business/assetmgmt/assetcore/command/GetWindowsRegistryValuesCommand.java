package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryValue;

import java.util.List;

/**
 * Command contract in the AssetCoreCommand family whose single execute method turns one
 * WindowsRegistryRequest into a list of WindowsRegistryValue objects.
 */
public interface GetWindowsRegistryValuesCommand extends AssetCoreCommand {

	List<WindowsRegistryValue> execute(WindowsRegistryRequest windowsRegistryRequest);
}
