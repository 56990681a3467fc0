package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetInformationCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetInformationXmlParser;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryType;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * execute stores the summary type in a field that parseResponse reads, so an instance holds one
 * call's state. Prototype scope gives each lookup its own instance.
 */
@Component
@Scope(value="prototype")
public class XmlRpcAssetInformationCommand 
	extends XmlRpcGenericAssetCoreCommand<List<? extends AssetInformation>>
	implements AssetInformationCommand 
{
	public static final String ACTION = "V64DbGetAssetSummary";
	
	public static final String PARAMETER_OBJECT_CLASS = "ObjectClass";
	
	public static final String PARAMETER_DEVICE_ID = "DeviceID";
	
	public static final String RESULT_NAME = "Result";

	private AssetSummaryType _assetSummaryType;

	public AssetSummaryType getAssetSummaryType() {
		return _assetSummaryType;
	}

	public void setAssetSummaryType(AssetSummaryType _assetSummaryType) {
		this._assetSummaryType = _assetSummaryType;
	}
	
	/**
	 * Parses the response based on the AssetSummaryType
	 * If the summaryType was ASSET_PAGE_INVENTORY then it calls parseAssetPageResponse()
	 * otherwise, it uses the normal parse method.
	 * 
     * @param responseByTag the response from the Asset Core agent.
     * @return the response of depending upon AssetSummaryType.
     */
	@Override
	public List<? extends AssetInformation> parseResponse(Map responseByTag) 
	{
		List<AssetInformation> result = null;
		// The summary type must have been set by execute or setAssetSummaryType before parsing.
		// Otherwise this check throws.
		Validate.notNull( getAssetSummaryType() );
		if( getAssetSummaryType().equals( AssetSummaryType.ASSET_PAGE_INVENTORY ) )
		{
			// If it is an ASSET_PAGE_INVENTORY request, then we have to parse
			// the response differently since each field has it's own tag.
			AssetInformationXmlParser parser = new AssetInformationXmlParser( getAssetSummaryType() );
			result = parser.parseAssetPageResponse(responseByTag);
		}
		else
		{
			Validate.notNull(responseByTag);
			
			// Types other than ASSET_PAGE_INVENTORY carry the whole answer as one XML string under
			// "Result". A missing entry fails the check below.
			String xmlResult = (String) responseByTag.get(RESULT_NAME);
			Validate.notNull(xmlResult);
			
			AssetInformationXmlParser parser = new AssetInformationXmlParser( getAssetSummaryType() );
			result = parser.parseResponse(xmlResult);
		}
		
		return result;
	}

	@Override
	public List<? extends AssetInformation> execute(
			AssetSummaryType assetInformationSummaryType, 
			Integer deviceId) 
	{
		// Validate assertions
		Validate.notNull( assetInformationSummaryType );
		Validate.notNull(deviceId);
		
		// Stored before the call because parseResponse reads it to choose the parser.
		setAssetSummaryType( assetInformationSummaryType );
		// The summary type's value is sent as the ObjectClass parameter.
		String summaryType = assetInformationSummaryType.getValue();
		
        AssetCoreAgent assetCoreAgent;
        Map resultsByName;
        Integer resultCode;

	    // prepare the parameters
	    Map<String, Object> parametersByName = new HashMap<String, Object>();
	    
	    parametersByName.put(PARAMETER_OBJECT_CLASS, summaryType);
	    parametersByName.put(PARAMETER_DEVICE_ID, deviceId);		    
	    
	    setCommonParameters( parametersByName );
	    
		// get the proxy helper for setting up the agent
		assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
		
	    // execute the command
	    assetCoreAgent.performAction( ACTION, parametersByName, true );
		
		resultsByName = assetCoreAgent.GetMap();
        
		// check the if the call succeeded
        resultCode = (Integer) resultsByName.get("ErrorCode");
        // Any code other than SUCCESSFUL_RESULT_CODE is translated and thrown, so parsing only
        // runs on success.
        if (!resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
        	throw this.handleException(resultCode.toString());
        }
        
        // parse the response
        List<? extends AssetInformation> assetInformationList = this
			.parseResponse(resultsByName);
        
		return( assetInformationList );
	}
}
