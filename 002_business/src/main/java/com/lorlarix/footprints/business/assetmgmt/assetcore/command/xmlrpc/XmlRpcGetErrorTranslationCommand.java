/*
 * Looks up the readable description of one asset-core error code. execute stores the code in
 * _errorCode and sends it wrapped in the keyword format. parseResponse later reads _errorCode to
 * pick the matching entry from the reply's Value map. Because the code lives in an instance field
 * between the two calls, they must run in that order on the same instance, which the prototype
 * scope keeps per caller.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetErrorTranslationCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ErrorTranslation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcGetErrorTranslationCommand extends XmlRpcGenericAssetCoreCommand<ErrorTranslation> implements GetErrorTranslationCommand 
{
	public final static String ACTION = "V64DbGetTranslation";
	
	public final static String PARAMETER_TYPE_KEYWORD = "Keyword";
	
	public final static String RESULT_KEY = "Value";
	
	/**
	 * Wraps a code as a keyword, so code 42 becomes _ERRORCODE_42_. The same form is sent as the
	 * request keyword and used as the lookup key in the reply map.
	 */
	private final static String ERROR_CODE_FORMAT = "_ERRORCODE_%s_";

	private String _errorCode;
	
	public String getErrorCode()
	{
		return _errorCode;
	}
	
	public void setErrorCode(String errorCode)
	{
		_errorCode = errorCode;
	}
	
	@Override
	public ErrorTranslation parseResponse(Map responseByTag)
	{
		Validate.notNull(responseByTag);
		Map<String, String> errorCodeDescription = (Map<String, String>)responseByTag.get(RESULT_KEY);
		String formattedErrorCode = String.format(ERROR_CODE_FORMAT, _errorCode);
		// The lookup uses the formatted key, not the raw code; when the reply has no entry for
		// that key, the description is null.
		String errorDescription = errorCodeDescription.get(formattedErrorCode);
		String language = (String)responseByTag.get("Language");
		return new ErrorTranslation(_errorCode, errorDescription, language);
	}
	
	@Override
	public ErrorTranslation execute(String errorCode)
	{
		Validate.notNull(errorCode);
		Map<String, Object> parametersByName = new HashMap<>();
		String formattedErrorCode = String.format(ERROR_CODE_FORMAT, errorCode);
		_errorCode = errorCode;
		setCommonParameters(parametersByName);
		parametersByName.put(PARAMETER_TYPE_KEYWORD, formattedErrorCode);

		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy(false);

		assetCoreAgent.PerformAction(ACTION, parametersByName);
		Map resultsByName = assetCoreAgent.GetMap();

		Integer resultCode = (Integer)resultsByName.get("ErrorCode");
		if(resultCode.intValue() != 0)
		{
			// The translation lookup itself failed: report that error with the generic default message
			_errorCode = resultCode.toString();
			formattedErrorCode = String.format(ERROR_CODE_FORMAT, resultCode);
			Map<String, String> defaultErrorMap = new HashMap<>();
			defaultErrorMap.put(formattedErrorCode, AssetManagementServiceErrorCode.ASSET_MANAGEMENT_ERROR.getDefaultMessage());
			resultsByName.put(RESULT_KEY, defaultErrorMap);
			
		}
		
		return parseResponse(resultsByName);
	}
}
