/*
 * Gives the advanced actions as an AdvancedActionFolder for a device group id and an
 * AdvancedActionScope.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionFolder;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;

public interface GetAdvancedActionsCommand extends AssetCoreCommand {

	AdvancedActionFolder execute(Integer groupId, AdvancedActionScope requiredType);
}
