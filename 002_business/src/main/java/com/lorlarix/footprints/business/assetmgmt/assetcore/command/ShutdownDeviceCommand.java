/*
 * Command contract that takes a ShutdownDeviceRequest and returns a String from execute.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.ShutdownDeviceRequest;

public interface ShutdownDeviceCommand extends AssetCoreCommand {

	String execute(ShutdownDeviceRequest shutdownDeviceRequest);
}
