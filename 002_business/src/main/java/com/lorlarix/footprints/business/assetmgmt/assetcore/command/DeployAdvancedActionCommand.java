/*
 * Deploys one advanced action to a list of device ids under a request context text.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import java.util.List;

public interface DeployAdvancedActionCommand extends AssetCoreCommand {

	void execute(Integer advancedActionId, List<Integer> deviceIds, String requestContext);
}
