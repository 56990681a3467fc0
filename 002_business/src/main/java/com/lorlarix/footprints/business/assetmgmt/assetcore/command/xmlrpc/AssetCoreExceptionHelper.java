package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementInformationImplementor;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreErrorMatcher;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.ActionFault;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.ApiFault;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ErrorTranslation;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class helps to generate relevant AssetManagementExceptions from
 * information retrieved from assetcore errors.
 * 
 */
@Component
public class AssetCoreExceptionHelper 
{
	/**
	 * Injected by Spring. It decides which translation path handleException(String) takes.
	 */
	@Autowired
	private AssetManagementAdministrationService _assetManagementAdministrationService;

    @Autowired
    private AssetManagementInformationImplementor _assetManagementInformationImplementor;

	/**
     * This method handles the exceptions.
     * @param errorCode the error code returned from the assetcore server.
     * @return AssetManagementException the exception msg with information.
     */

	public AssetManagementException handleException(String errorCode) 
	{
		Validate.notNull(errorCode);
		
		AssetManagementServiceErrorCode assetManagementServiceErrorCode = null;
		AssetManagementException assetManagementException = null;
		
		// With AssetCore enabled, the code is looked up in the stored translations and the
		// exception carries the translated code and a cleaned description. Otherwise the raw code
		// is matched directly.
		if( _assetManagementAdministrationService.isAssetCoreEnabledForSystem() )
        {		
			// the error string will actually be an integer code
			// use to get the error code from the database
			// the error code can then be mapped to an asset management exception
	
			ErrorTranslation errorTranslation = _assetManagementInformationImplementor.getErrorTranslation(errorCode);
	
			assetManagementServiceErrorCode = AssetCoreErrorMatcher.getAssetManagementErrorCode( errorTranslation.getErrorCode() );                      
			String[] parameters = formatMessage( errorTranslation ); 
			assetManagementException = new AssetManagementException( assetManagementServiceErrorCode, (Object[]) parameters );
	
		}
		else
		{
			assetManagementServiceErrorCode = AssetCoreErrorMatcher.getAssetManagementErrorCode( errorCode );
			// Both branches pass exactly two message parameters. Here the first is always empty.
			String[] bcmErrorId = {"",""};
			if ( StringUtils.isNotBlank( assetManagementServiceErrorCode.getBcmErrorCode() ) )
			{
				// For example, a BCM code of "1234" gives the parameters {"", "BCM Error: 1234"}.
				bcmErrorId = new String[]{ "" , "BCM Error: " + assetManagementServiceErrorCode.getBcmErrorCode() };
			}
			assetManagementException = new AssetManagementException( assetManagementServiceErrorCode, (Object[]) bcmErrorId);
		}
		
		return( assetManagementException );
	}

	/**
	 * Any other exception becomes UNEXPECTED_ERROR and carries the original exception.
	 */
	public AssetManagementException handleException(Exception exception) 
	{
		return new AssetManagementException( AssetManagementServiceErrorCode.UNEXPECTED_ERROR, exception );
	}


	
	/**
     * This method handles soap ApiFaults
     * @param apiFaultException - ApiFault exception
     */
	public AssetManagementException handleException(ApiFault apiFaultException)
	{		
		// The numeric fault code is turned into a string and goes through the string overload.
		// SOAP faults therefore share the same translation as XML-RPC result codes.
		com.lorlarix.footprints.assetcore.ApiFault apiFault = apiFaultException.getFaultInfo().getApiFault();
		int errorCode = apiFault.getCode();
		
		AssetManagementException assetManagementException = this.handleException( Integer.toString( errorCode ) );
        
        return( assetManagementException );
	}
    
    /**
     * This method handles Soap Action Faults.
     * @param actionFaultException - ActionFault exception
     */
    
    public AssetManagementException handleException(ActionFault actionFaultException)
    {
        // Same path as ApiFault: the numeric code goes through the string overload.
        com.lorlarix.footprints.assetcore.ActionFault actionFaultHelper = 
            actionFaultException.getFaultInfo().getActionFault();
        int errorCode = actionFaultHelper.getCode();
        
        AssetManagementException assetManagementException = this.handleException( Integer.toString( errorCode ) );
        
        return( assetManagementException );
        
    }
    
    

    /**
     * Returns {code, description}. A null description is returned unchanged.
     */
    private String[] formatMessage( ErrorTranslation errorTranslation ) 
    {
        String[] parameters = new String[2];
        
        parameters[0] = errorTranslation.getErrorCode();
        parameters[1] = errorTranslation.getDescription();
        
        if( parameters[1] != null )
        {
            // The description message usually contains some Substition Strings
            // (complicated, I know) of the form {...} that must be removed.  In addition,
            // if a period and parenthesis appear together they should be removed too.
            String endLine = "<br/>";
            
            // The lazy match removes each {...} separately. For example, "Device {1} not reachable
            // ()." becomes "Device  not reachable ()." here.
            parameters[1] = parameters[1].replaceAll("\\{(.*?)\\}", "");
            // This matches "(." or "()." only. A period without "(" before it stays. The example
            // above becomes "Device  not reachable ".
            parameters[1] = parameters[1].replaceAll("\\(\\)?\\.", "");
            // Trimming first lets a trailing "<br/>" be found even when spaces follow it. Only one
            // trailing "<br/>" is removed.
            parameters[1] = parameters[1].trim();
            if (parameters[1].endsWith(endLine)) {
                parameters[1] = parameters[1].substring(0, parameters[1].length() - endLine.length());
            }
        }
        
        return parameters;
    }
}
