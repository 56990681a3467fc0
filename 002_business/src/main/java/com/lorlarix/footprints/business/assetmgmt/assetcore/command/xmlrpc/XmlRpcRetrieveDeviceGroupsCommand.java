/*
 * Lists the device groups directly under a given asset-core group, or under the root group when no
 * id is given. Every request goes through getSubgroupsByGroupId. That method sends the group id
 * with the shared parameters under the integration user name and throws on a non-success error
 * code. It then lets parseResponse keep only the returned objects typed as device groups.
 * Resolving the root needs an extra round trip, so a null id costs two requests.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.RetrieveDeviceGroupsCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.DeviceGroup;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcRetrieveDeviceGroupsCommand extends XmlRpcGenericAssetCoreCommand<List<DeviceGroup>> implements RetrieveDeviceGroupsCommand
{
	public final static String ACTION = "V64DbGetDeviceGroupsHierarchy";

	public final static String PARAMETER_TYPE_GROUPID = "GroupId";

	public final static String RESULT_VALUES = "Values";

	public final static String OBJECTID_VALUE = "ObjectId";
	
	public final static String OBJECTNAME_VALUE = "ObjectName";
	
	public final static String OBJECTTYPENAME_VALUE = "ObjectTypeName";
	
	public final static String ICONNAME_VALUE = "ObjectSmallIcon";

	public final static String DEVICE_GROUP_NAME = "_DB_OBJECTTYPE_DEVICEGROUP_";
	
	/**
	 * Serves both as the group id queried first when resolving the root and as the list position
	 * of the group taken from that reply.
	 */
	public final static Integer ROOT_NODE_INDEX = Integer.valueOf(0);

	@Autowired
	private AssetManagementAdministrationService _assetManagementAdministrationService;
	
	public AssetManagementAdministrationService getAssetManagementAdministrationService()
	{
		return _assetManagementAdministrationService;
	}
	
	public void setAssetManagementAdministrationService(AssetManagementAdministrationService assetManagementAdministrationService)
	{
		_assetManagementAdministrationService = assetManagementAdministrationService;
	}
	
	@Override
	public List<DeviceGroup> parseResponse(Map responseByTag)
	{
		Validate.notNull(responseByTag);
		List<DeviceGroup> deviceGroups = new ArrayList<>();
		List<Map<String, Object>> groups = (List)responseByTag.get(RESULT_VALUES);
		if(groups != null)
		{
			for (Map<String, Object> group : groups) 
			{
				// Entries of any other object type in Values are dropped, so the list holds device
				// groups only. An empty or missing Values yields an empty list.
				if(group.get(OBJECTTYPENAME_VALUE) != null && group.get(OBJECTTYPENAME_VALUE).equals(DEVICE_GROUP_NAME))
				{
					DeviceGroup deviceGroup = new DeviceGroup();
					deviceGroup.setObjectTypeName((String)group.get(OBJECTTYPENAME_VALUE));
					// Each optional field is set only when present; otherwise the DeviceGroup
					// keeps its default.
					if(group.get(OBJECTID_VALUE) != null)
						deviceGroup.setObjectId((Integer)group.get(OBJECTID_VALUE));
					if(group.get(OBJECTNAME_VALUE) != null)
						deviceGroup.setObjectName((String)group.get(OBJECTNAME_VALUE));
					if(group.get(ICONNAME_VALUE) != null)
						deviceGroup.setIcon((String)group.get(ICONNAME_VALUE));
					deviceGroups.add(deviceGroup);
				}
			}
		}
		return deviceGroups;
	}
	
	@Override
	public List<DeviceGroup> execute(Integer groupId)
	{
		// A null id means the top level: the root group's id is resolved first, and then its
		// subgroups are fetched.
		if(groupId == null)
		{
			int rootGroupId = getRootGroupId();
			return getSubgroupsByGroupId(rootGroupId);
		}
		return getSubgroupsByGroupId(groupId);
	}

	private int getRootGroupId()
	{
		// Example: querying group 0 returns its device groups, and the first one's ObjectId, say
		// 12, becomes the root. execute then lists group 12's subgroups. With no device groups
		// under 0, 0 itself is used.
		List<DeviceGroup> deviceGroups = getSubgroupsByGroupId(ROOT_NODE_INDEX);
		if(deviceGroups.isEmpty())
			return ROOT_NODE_INDEX;
		return deviceGroups.get(ROOT_NODE_INDEX).getObjectId();
	}
	
	private List<DeviceGroup> getSubgroupsByGroupId(Integer groupId)
	{
		Map<String, Object> parametersByName = new HashMap<>();
		setCommonParameters(parametersByName);
		parametersByName.put(PARAMETER_TYPE_GROUPID, groupId);

		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy(false);
		AssetCoreServerInfo config = getAssetManagementAdministrationService().getAssetCoreServerConfiguration();
		 
		assetCoreAgent.performAction(ACTION, parametersByName, config.getIntegrationUsername());
		Map result = assetCoreAgent.GetMap();
		
		Integer resultCode = (Integer)result.get("ErrorCode");
		if(!resultCode.equals(SUCCESSFUL_RESULT_CODE))
			throw handleException(resultCode.toString());
		
		return parseResponse(result);
	}
}
