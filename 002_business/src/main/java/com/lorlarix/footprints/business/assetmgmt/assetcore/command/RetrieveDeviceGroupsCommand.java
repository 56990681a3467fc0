/*
 * Command contract that returns a list of DeviceGroup objects for a boxed Integer group id.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.DeviceGroup;

import java.util.List;

public interface RetrieveDeviceGroupsCommand extends AssetCoreCommand {

	List<DeviceGroup> execute(Integer groupId);
}
