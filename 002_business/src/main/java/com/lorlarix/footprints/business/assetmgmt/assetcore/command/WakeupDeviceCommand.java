/*
 * Command contract that takes a WakeupDeviceRequest and returns a String from execute.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WakeupDeviceRequest;

public interface WakeupDeviceCommand extends AssetCoreCommand {

	String execute(WakeupDeviceRequest wakeupDeviceRequest);
}
