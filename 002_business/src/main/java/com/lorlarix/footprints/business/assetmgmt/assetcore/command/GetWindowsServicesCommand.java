package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceResponse;

/**
 * Command contract in the AssetCoreCommand family: execute takes a WindowsServiceRequest and
 * returns a single WindowsServiceResponse rather than a list.
 */
public interface GetWindowsServicesCommand extends AssetCoreCommand {

	WindowsServiceResponse execute(WindowsServiceRequest windowsServiceRequest);
}
