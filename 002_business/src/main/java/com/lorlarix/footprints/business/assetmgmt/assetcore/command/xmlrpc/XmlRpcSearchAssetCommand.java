/*
 * Sends an asset index search to the asset agent and turns the reply into a
 * SearchAssetSummaryResult. execute builds the request, sends it through the proxy supplied by the
 * base class and rejects any reply whose ErrorCode differs from SUCCESSFUL_RESULT_CODE. It then
 * hands the same reply map to parseResponse, which reads the search timestamp and the XML list of
 * asset summaries, sorts the summaries and packs both into the result. Prototype scope gives a new
 * instance for each lookup from the Spring context.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryXmlParser;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.SearchAssetCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@SuppressWarnings("rawtypes")
@Component
@Scope("prototype")
public class XmlRpcSearchAssetCommand extends XmlRpcGenericAssetCoreCommand<SearchAssetSummaryResult> implements SearchAssetCommand {
	
	/**
	 * These names must match the agent's request parameters and reply keys exactly; the action
	 * name is passed through as it stands.
	 */
	public static final String ACTION = "V64DbIndexSearch";
	public static final String PARAMETER_TYPE_SEARCHTEXT = "IndexRequest";
	public static final String PARAMETER_TYPE_OFFSET = "Offset";
	public static final String PARAMETER_TYPE_RESULTCOUNT = "Count";
	public static final String RESULT_NAME = "Result";
	public static final String RESULT_LAST_SEARCH_NAME = "Date";	
	
	 
       
	@Override
	public SearchAssetSummaryResult parseResponse(final Map responseByTag)
	{
		Validate.notNull(responseByTag);
		SearchAssetSummaryResult summaryResult = new SearchAssetSummaryResult();
        String xmlResult;
        Date date;
        
        try
        {
            xmlResult = (String)responseByTag.get(RESULT_NAME);
            Validate.notNull(xmlResult);
            
            String dateTimeString = (String)responseByTag.get(RESULT_LAST_SEARCH_NAME);
            // The timestamp uses a fixed pattern: year, month and day, a literal T, the time to
            // the second and a numeric zone offset, read against UTC.
            DateTime dateTime = DateTimeZoneUtils.parseDateTimeString("yyyy-MM-dd'T'HH:mm:ssZ", dateTimeString,  DateTimeZoneUtils.getUtcTimeZone());
            date = dateTime.toDate();
        }
        catch (IllegalArgumentException iaex)
        {
        	throw new AssetManagementException(ErrorCode.UNEXPECTED_ERROR, iaex);
        }
        catch (ParseException e)
        {
            throw new AssetManagementException(ErrorCode.UNEXPECTED_ERROR, e.getMessage());
		}
        
        summaryResult.setLastSearchDate(date);
        
        AssetSummaryXmlParser assetSummaryXmlParser = new AssetSummaryXmlParser();
        List<AssetSummary> assetsSummary = assetSummaryXmlParser.parseResponse(xmlResult);
        // Sorts in AssetSummary's natural order, so the list the parser returns must be mutable.
        Collections.sort(assetsSummary);        
        
        summaryResult.setAssetsSummary(assetsSummary);
        return summaryResult;
	}
	
	@Override
	public SearchAssetSummaryResult execute(final String name, final int offset, final int count)
	{
        Validate.notNull(name);
      
        Map<String, Object> parametersByName = new HashMap<String, Object>();
  
        parametersByName.put(PARAMETER_TYPE_SEARCHTEXT, name);
    	parametersByName.put(PARAMETER_TYPE_OFFSET, offset);
    	parametersByName.put(PARAMETER_TYPE_RESULTCOUNT, count);
    	// Lets the base class add its common parameters to the same map after the search ones.
    	setCommonParameters(parametersByName);
    	
        AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy();
    	assetCoreAgent.performAction(ACTION, parametersByName, true );
    	Map resultsByName = assetCoreAgent.GetMap();
    	// The agent reports its status under ErrorCode in the reply map; any other value than
    	// SUCCESSFUL_RESULT_CODE goes to handleException and its result is thrown, so
    	// parseResponse only sees successful replies.
    	Integer resultCode = (Integer)resultsByName.get("ErrorCode");
    	if (!resultCode.equals(SUCCESSFUL_RESULT_CODE))
    	{
    		 throw handleException(resultCode.toString());
    	}
        return parseResponse(resultsByName);
	}
}
