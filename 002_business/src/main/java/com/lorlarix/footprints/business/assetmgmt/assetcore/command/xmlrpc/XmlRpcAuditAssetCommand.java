/*
 * Starts an audit of one remote object through the asset-core XML-RPC agent. execute fills in the
 * object id and request context, adds the inherited common parameters and runs the action on the
 * proxy. It then checks the ErrorCode in the reply map, and any code other than the success value
 * is turned into an exception and thrown. execute never calls parseResponse, which returns null.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AuditAssetCommand;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value="prototype")
public class XmlRpcAuditAssetCommand 
	extends XmlRpcGenericAssetCoreCommand<Boolean>
	implements AuditAssetCommand
{
	public static final String ACTION = "V64DbStartAuditNowOnRemoteDevice";		

	public static final String PARAMETER_OBJECT_ID = "ObjectId";
	
	public static final String PARAMETER_REQUEST_CONTEXT = "RequestContext";
	
	@Override
	public Boolean parseResponse(Map responseByTag) 
	{
		NopUtils.unused( new Object[]{ responseByTag } );
		return( null );
	}

	@Override
	public boolean execute(Integer objectId, String requestContext) 
	{
		Validate.notNull(objectId);
		
	    // prepare the parameters
	    Map<String, Object> parametersByName = new HashMap<String, Object>();
	    
	    String requestInfo = requestContext;
	    
	    // a missing request context is sent as an empty string
	    if( requestInfo == null ) 
	    {
	        requestInfo = "";
	    }
	
	    parametersByName.put(PARAMETER_OBJECT_ID, objectId);
	    parametersByName.put(PARAMETER_REQUEST_CONTEXT, requestInfo);	    	    
	    
	    setCommonParameters( parametersByName );
	    
        AssetCoreAgent assetCoreAgent;
        Map resultsByName;
        Integer resultCode;
        
		// get the proxy helper for setting up the agent
		assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
		
	    // execute the command
	    assetCoreAgent.performAction( ACTION, parametersByName );
		
		resultsByName = assetCoreAgent.GetMap();
        
		// check the if the call succeeded
        resultCode = (Integer) resultsByName.get("ErrorCode");
        if (!resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
        	throw this.handleException(resultCode.toString());
        }

        // This is reached only when the result code matched, so the method either returns true or
        // throws and never returns false.
        return( true );
	}
}
