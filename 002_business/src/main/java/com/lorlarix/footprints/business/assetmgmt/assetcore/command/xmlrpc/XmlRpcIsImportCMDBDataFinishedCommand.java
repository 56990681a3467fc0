/*
 * Asks asset-core whether the CMDB data file with a given name is available. execute sends the
 * file name with the shared parameters under the integration user name from the server
 * configuration. It throws on a non-success error code and returns the reply's Available flag
 * through parseResponse. The FileName parameter key matches the key under which the import
 * command's result carries its file name.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.IsImportCMDBDataFinishedCommand;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcIsImportCMDBDataFinishedCommand extends XmlRpcGenericAssetCoreCommand<Boolean> implements IsImportCMDBDataFinishedCommand
{
	public final static String ACTION = "V64DbIsImportCMDBDataFinished";

	public final static String PARAMETER_TYPE_FILE_NAME = "FileName";

	public final static String RESULT_AVAILABLE = "Available";

	@Autowired
	private AssetManagementAdministrationService _assetManagementAdministrationService;
	
	protected void setAssetManagementAdministrationService(AssetManagementAdministrationService assetManagementAdministrationService)
	{
		_assetManagementAdministrationService = assetManagementAdministrationService;
	}
	
	@Override
	public Boolean parseResponse(Map responseByTag)
	{
		Validate.notNull(responseByTag);
		// The flag is returned boxed. If the reply has no Available entry the result is null
		// rather than false, so callers face three possible values.
		return (Boolean)(responseByTag.get(RESULT_AVAILABLE));
	}
	
	@Override
	public Boolean execute(String fileName)
	{
		// A null file name is rejected before any request is built.
		Validate.notNull(fileName);
		Map<String, Object> parametersByName = new HashMap<>();
		parametersByName.put(PARAMETER_TYPE_FILE_NAME, fileName);
		setCommonParameters(parametersByName);
		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy(false);
		AssetCoreServerInfo config = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
		assetCoreAgent.performAction(ACTION, parametersByName, config.getIntegrationUsername());
		Map result = assetCoreAgent.GetMap();
		
		Integer resultCode = (Integer)result.get("ErrorCode");
		if(!resultCode.equals(SUCCESSFUL_RESULT_CODE))
			throw handleException(resultCode.toString());
		
		return parseResponse(result);
	}
}
