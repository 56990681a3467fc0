/*
 * Fetches asset-core's list of device types as a string-to-string map. execute builds the shared
 * request parameters and sends the action through the proxy agent. It throws on any non-success
 * error code and otherwise hands the reply to parseResponse.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetTypesCommand;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcGetAssetTypesCommand extends XmlRpcGenericAssetCoreCommand<Map<String, String>> implements GetAssetTypesCommand
{
	public final static String ACTION =	"V64DbGetEnumDeviceType";
	
	private static final String VALUE = "Value";
	
	@Override
	public Map<String, String> parseResponse(Map responseByTag)
	{
		Validate.notNull(responseByTag);
		Map<String, String> assetTypesByName = new HashMap<>();
		// The reply's Value entry is returned as-is through an unchecked cast. When that entry is
		// absent, the empty map created above is returned instead, so parseResponse never yields
		// null.
		Map assetTypesRespone = (Map)responseByTag.get(VALUE);
		if(assetTypesRespone != null)
			assetTypesByName = assetTypesRespone;
		return assetTypesByName;
	}
	
	@Override
	public Map<String, String> execute()
	{
		Map<String, Object> parametersByName = new HashMap<>();
		setCommonParameters(parametersByName);
		 
		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy();
		 
		assetCoreAgent.performAction(ACTION, parametersByName);
		Map result = assetCoreAgent.GetMap();
		
		Integer resultCode = (Integer)result.get("ErrorCode");
		if(!resultCode.equals(SUCCESSFUL_RESULT_CODE))
			throw handleException(resultCode.toString());
		
		return parseResponse(result);
	}
}
