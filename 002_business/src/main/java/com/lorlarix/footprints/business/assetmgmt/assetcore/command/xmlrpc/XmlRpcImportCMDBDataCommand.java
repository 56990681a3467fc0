/*
 * Sends asset-core's CMDB data action for a chosen view, optionally narrowed to device types and
 * group ids, and returns the resulting Url and FileName. execute converts the arrays into Vector
 * parameters. It sends the action under the integration user name from the administration
 * service's server configuration. It throws on a non-success error code and otherwise has
 * parseResponse copy the reply's Url and FileName into an ImportCMDBDataResult.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcImportCMDBDataCommand extends XmlRpcGenericAssetCoreCommand<ImportCMDBDataResult> implements ImportCMDBDataCommand
{
	public final static String ACTION = "V64DbImportCMDBData";
	
	public final static String PARAMETER_TYPE_VIEW = "View";
	
	public final static String PARAMETER_TYPE_GROUPID = "GroupId";
	
	public final static String PARAMETER_TYPE_DEVICE_TYPE = "Type";

	public final static String RESULT_FILE_NAME = "FileName";

	public final static String RESULT_URL = "Url";

	/**
	 * Supplies the server configuration whose integration user name goes with each request. The
	 * protected setter allows it to be set outside injection.
	 */
	@Autowired
	private AssetManagementAdministrationService _assetManagementAdministrationService;
	
	protected void setAssetManagementAdministrationService(AssetManagementAdministrationService assetManagementAdministrationService)
	{
		_assetManagementAdministrationService = assetManagementAdministrationService;
	}
	
	@Override
	public ImportCMDBDataResult parseResponse(Map responseByTag)
	{
		Validate.notNull(responseByTag);
		ImportCMDBDataResult result = new ImportCMDBDataResult();
		// A missing Url or FileName entry leaves the matching field null.
		result.setUrl((String)responseByTag.get(RESULT_URL));
		result.setFileName((String)responseByTag.get(RESULT_FILE_NAME));
		return result;
	}
	
	@Override
	public ImportCMDBDataResult execute(ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes, String[] groupIds)
	{	
		Validate.notNull(importCMDBDataViewType);
		Map<String, Object> parametersByName = new HashMap<>();
		boolean sendDeviceTypesParameter = true;
		// A null or empty array means no filter, so the parameter is left out of the request
		// entirely rather than sent empty.
		if(deviceTypes == null || deviceTypes.length == 0)
			sendDeviceTypesParameter = false;
		boolean sendGroupIdsParameter = true;
		if(groupIds == null || groupIds.length == 0)
			sendGroupIdsParameter = false;
		parametersByName.put(PARAMETER_TYPE_VIEW, importCMDBDataViewType.getValue());
		if(sendDeviceTypesParameter)
		{
			List<String> vecTypes = new ArrayList<>();
			vecTypes.addAll(Arrays.asList(deviceTypes));
			// The device types are copied into a Vector in their original order.
			parametersByName.put(PARAMETER_TYPE_DEVICE_TYPE, new Vector<String>(vecTypes));
		}
		if(groupIds != null && sendGroupIdsParameter)
		{
			List<Integer> groups = new ArrayList<>();
			for(String groupId : groupIds)
				groups.add(Integer.valueOf(groupId));
			parametersByName.put(PARAMETER_TYPE_GROUPID, new Vector<Integer>(groups));
		}
		setCommonParameters(parametersByName);
		 
		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy(false);
		AssetCoreServerInfo config = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
		// The three-argument performAction also passes the integration user name read from the
		// configuration.
		assetCoreAgent.performAction(ACTION, parametersByName, config.getIntegrationUsername());
		Map result = assetCoreAgent.GetMap();
		
		Integer resultCode = (Integer)result.get("ErrorCode");
		if(!resultCode.equals(SUCCESSFUL_RESULT_CODE))
			throw handleException(resultCode.toString());
		
		return parseResponse(result);
	}
}
