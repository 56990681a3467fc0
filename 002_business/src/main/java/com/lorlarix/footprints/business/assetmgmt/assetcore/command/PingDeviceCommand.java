/*
 * Command contract whose execute reduces a PingDeviceRequest to a primitive boolean result.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;

public interface PingDeviceCommand extends AssetCoreCommand {

	boolean execute(PingDeviceRequest pingDeviceRequest);
}
