/*
 * Command contract that acts on a ManageWindowsServiceRequest, returning nothing and declaring no
 * checked exceptions.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.ManageWindowsServiceRequest;

public interface ManageWindowsServiceCommand extends AssetCoreCommand {

	void execute(ManageWindowsServiceRequest manageWindowsServiceRequest);
}
