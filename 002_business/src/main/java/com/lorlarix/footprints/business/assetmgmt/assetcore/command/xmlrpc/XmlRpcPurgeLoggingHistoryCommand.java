/*
 * Sends asset-core's logging-history purge action for a list of context ids and reports failure
 * only through an exception. execute sends the ids as a Vector with the shared parameters and
 * checks just the error code. Nothing else in the reply is used, so parseResponse returns null and
 * execute never calls it.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.PurgeLoggingHistoryCommand;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcPurgeLoggingHistoryCommand extends XmlRpcGenericAssetCoreCommand<Void> implements PurgeLoggingHistoryCommand
{
	public final static String ACTION =	"V64DbPurgeLoggingHistory";
	
	public final static String PARAMETER_CONTEXT_ID = "ContextId";
	
	@Override
	public Void parseResponse(Map responseByTag)
	{
		NopUtils.unused(responseByTag);
		return null;
	}
	
	@Override
	public void execute(List<Integer> contextIds)
	{
		Validate.notNull(contextIds);
		Map<String, Object> parametersByName = new HashMap<>();
		// The list is copied into a Vector; an empty list is still sent, and only null is
		// rejected.
		parametersByName.put(PARAMETER_CONTEXT_ID, new Vector<Integer>(contextIds));
		setCommonParameters(parametersByName);
		
		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy(false);
		 
		assetCoreAgent.performAction(ACTION, parametersByName);
		Map result = assetCoreAgent.GetMap();
		
		Integer resultCode = (Integer)result.get("ErrorCode");
		if(!resultCode.equals(SUCCESSFUL_RESULT_CODE))
			throw handleException(resultCode.toString());
	}	
}
