/*
 * Command contract that executes a RunProcessRequest and returns no result value.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.RunProcessRequest;

public interface RunProcessCommand extends AssetCoreCommand {

	void execute(RunProcessRequest runProcessRequest);
}
