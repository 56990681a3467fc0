package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.DeleteImportCMDBDataCommand;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance for every lookup or injection of this bean.
 */
@Component
@Scope(value="prototype")
public class XmlRpcDeleteImportCMDBDataCommand extends XmlRpcGenericAssetCoreCommand<Void> 
	implements DeleteImportCMDBDataCommand 
{
	public static final String ACTION = "V64DbDeleteCMDBDataFile";
	
	public static final String PARAMETER_TYPE_FILE_NAME = "FileName";
	
	public static final String RESULT_AVAILABLE = "Available";	

	@Autowired
	private AssetManagementAdministrationService _assetManagementAdministrationService;
	
	/**
	 * Replaces the autowired service. It is protected, so subclasses and same-package code can set
	 * it.
	 */
	protected void setAssetManagementAdministrationService( 
		AssetManagementAdministrationService value )
	{
		_assetManagementAdministrationService = value;
	}
	
	/**
	 * The response is ignored and null is returned.
     * @param responseByTag the given responseByTag from the Asset Core agent.
     * @return null.
     */
	@Override
	public Void parseResponse(Map responseByTag) 
	{
		NopUtils.unused( new Object[]{ responseByTag } );
		return( null );
	}

	/**
     * This method delete an import file from database. It throws various exceptions
     * and handles the exceptions.
     * @param fileName the file to be deleted from database.
     */
	@Override
	public void execute(String fileName) 
	{
		// The file name is required and is sent as the FileName parameter.
		Validate.notNull(fileName);
		
	    // prepare the parameters
	    Map<String, Object> parametersByName = new HashMap<String, Object>();
	    
	    parametersByName.put( PARAMETER_TYPE_FILE_NAME, fileName  );	    
	    
	    setCommonParameters( parametersByName );
	    
        AssetCoreAgent assetCoreAgent;
        Map resultsByName;
        Integer resultCode;
        
		// get the proxy helper for setting up the agent
		assetCoreAgent = this.getAssetCoreProxyHelper().getProxy( false );
		
        // The integration username is read from the stored AssetCore server configuration on every
        // call and passed with the action.
        AssetCoreServerInfo assetCoreServerInfo = _assetManagementAdministrationService.getAssetCoreServerConfiguration();			
		String integrationUsername = assetCoreServerInfo.getIntegrationUsername();

	    // execute the command
	    assetCoreAgent.performAction( ACTION, parametersByName, integrationUsername );
		
		resultsByName = assetCoreAgent.GetMap();
        
		// check the if the call succeeded
        resultCode = (Integer) resultsByName.get("ErrorCode");
        // A non-success code is translated and thrown. The method returns normally only on
        // success.
        if (!resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
        	throw this.handleException(resultCode.toString());
        }
	}
}
