/*
 * Answers a ProcessRequest with a ProcessResponse that lists processes.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessResponse;

public interface GetProcessesCommand extends AssetCoreCommand {

	ProcessResponse execute(ProcessRequest processRequest);
}
