/*
 * Command contract that acts on a TerminateProcessRequest; execute returns nothing and declares no
 * checked exceptions.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.TerminateProcessRequest;

public interface TerminateProcessCommand extends AssetCoreCommand {

	void execute(TerminateProcessRequest terminateProcessRequest);
}
