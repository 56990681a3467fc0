/*
 * Checks agent credentials by sending the verify-login action to the asset agent and treating any
 * ErrorCode other than SUCCESSFUL_RESULT_CODE as failure. One overload uses the proxy the base
 * class provides; the other first builds a proxy to a given server and port with integration
 * credentials. Both overloads either return true or throw, and neither returns false.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.numara.network.utils.AgentXmlProxy;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.VerifyLoginCommand;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcVerifyLoginCommand extends XmlRpcGenericAssetCoreCommand<Void> implements VerifyLoginCommand {
	
	public static final String ACTION = "V64DbVerifyLogin";
   
  
	@Override
	public Void parseResponse(final Map responseByTag)
	{
		// The reply carries nothing this command needs beyond the status code, so nothing is
		// parsed and the result is null.
		NopUtils.unused(responseByTag);
		return null;
	}
	

	@Override
	public boolean execute(String agentUsername, String agentPassword)
	{
        Validate.notNull(agentUsername);
        Validate.notNull(agentPassword);
    	
        Map<String, Object> parametersByName = new HashMap<String, Object>();
  
    	// No action-specific parameters are sent, only the common ones from the base class; the
    	// credentials travel on the proxy instead.
    	setCommonParameters(parametersByName);
    	
    	AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy();
        // Credentials are set on the proxy before PerformAction, so the action is sent with them.
        assetCoreAgent.SetCredentials(agentUsername, agentPassword);
    	assetCoreAgent.PerformAction(ACTION, parametersByName );
    	Map result = assetCoreAgent.GetMap();
    	Integer resultCode = (Integer)result.get("ErrorCode");
    	if (!resultCode.equals(SUCCESSFUL_RESULT_CODE))
    	{
    		 throw handleException(resultCode.toString());
    	}
    	return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean execute(final String agentUsername, final String agentPassword,
						   final String serverAddress, final String serverPort,
						   final String integrationUsername, final String integrationPassword)
	{
        Validate.notNull(agentUsername);
        Validate.notNull(agentPassword);
        Validate.notNull(serverAddress);
        Validate.notNull(serverPort);
        Validate.notNull(integrationUsername);
        Validate.notNull(integrationPassword);

        Map<String, Object> parametersByName = new HashMap<String, Object>();
        setCommonParameters(parametersByName);

        AgentXmlProxy agentXmlProxy = null;

        // Builds a proxy for the given server and port using the integration account instead of
        // the default proxy; the agent credentials under test are applied to it next.
        agentXmlProxy = getAssetCoreProxyHelper().getProxy(serverAddress, serverPort,
                                                 integrationUsername, integrationPassword);

        agentXmlProxy.SetCredentials(agentUsername, agentPassword);
        agentXmlProxy.PerformAction(ACTION, parametersByName);
        Map result = agentXmlProxy.GetMap();
        Integer resultCode = (Integer)result.get("ErrorCode");
        if (!resultCode.equals(SUCCESSFUL_RESULT_CODE))
        {
            throw handleException(resultCode.toString());
        }
        return true;
	}
}
