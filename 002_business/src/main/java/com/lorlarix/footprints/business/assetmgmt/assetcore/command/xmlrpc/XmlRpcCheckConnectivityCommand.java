/*
 * Tests whether an asset-core server can be reached using the address, port and integration
 * credentials passed in. It builds a proxy for those values and runs the connectivity action with
 * only the common parameters. It returns true when the reply's ErrorCode equals the success code;
 * any other code is turned into an exception and thrown.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.numara.network.utils.AgentXmlProxy;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.CheckConnectivityCommand;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value="prototype")
public class XmlRpcCheckConnectivityCommand 
extends XmlRpcGenericAssetCoreCommand<Boolean>
implements CheckConnectivityCommand 
{
	
	public static final String ACTION = "V64DbFPConnectivityCheck";	

	@Override
	public Boolean parseResponse(Map responseByTag) 
	{
		NopUtils.unused( new Object[]{ responseByTag } );
		return( null );
	}

	@Override
	public boolean execute(
			String serverAddress, 
			String serverPort, 
			String integrationUsername, 
			String integrationPassword) 
	{
		// Only nulls are rejected; empty strings pass on to the proxy.
		Validate.notNull(serverAddress);
		Validate.notNull(serverPort);
		Validate.notNull(integrationUsername);
		Validate.notNull(integrationPassword);
		
        AgentXmlProxy agentXmlProxy;
        Map result;
        Integer resultCode;
        Map<String, Object> parameters = new HashMap<String, Object>();
        
		setCommonParameters( parameters );
		
	    // get the proxy helper for setting up the agent
		agentXmlProxy = this.getAssetCoreProxyHelper().getProxy( 
			serverAddress, serverPort, integrationUsername, integrationPassword );
		
        // The action is run directly on AgentXmlProxy with PerformAction, not through the
        // AssetCoreAgent wrapper the other commands use.
        agentXmlProxy.PerformAction( ACTION, parameters );
		result = agentXmlProxy.GetMap();
		
        // check the result
		resultCode = (Integer) result.get("ErrorCode");
		if (!resultCode.equals(SUCCESSFUL_RESULT_CODE)) 
        {
			throw this.handleException(resultCode.toString());
		}
        
        // Never false: a failing check throws instead.
        return( true );		
	}
}
