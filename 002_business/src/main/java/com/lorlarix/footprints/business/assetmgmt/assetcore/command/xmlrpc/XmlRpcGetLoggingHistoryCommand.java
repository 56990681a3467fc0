/*
 * Reads one page of asset-core logging history and turns each returned record into an
 * AssetCoreLogginHistory. execute sends the requested count and offset together with the shared
 * parameters. It throws on any non-success error code and otherwise passes the reply to
 * parseResponse. parseResponse walks the Value vector in order and builds one entry per record it
 * can read.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetLoggingHistoryCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class XmlRpcGetLoggingHistoryCommand extends XmlRpcGenericAssetCoreCommand<List<AssetCoreLogginHistory>> implements GetLoggingHistoryCommand
{
	public final static String ACTION =	"V64DbGetLoggingHistory";

	//------------------------------------ADDITIONAL PARAMETER TYPES -----------------------------------------

	private final static String PARAMETER_TYPE_OFFSET = "Offset";
	
	private final static String PARAMETER_TYPE_RESULTCOUNT = "Count";

	//-------------------------------------ATTRIBUTE KEYS----------------------------------------------------
	private final static String VALUE = "Value";
	
	@Override
	public List<AssetCoreLogginHistory> parseResponse(Map responseByTag)
	{
		Validate.notNull(responseByTag);
		List<AssetCoreLogginHistory> history = new ArrayList<>();
	
		if(responseByTag.get(VALUE) != null)
		{
			// Value arrives as a Vector of maps, one per record; when Value is missing, the result
			// is an empty list rather than null.
			Object[] value = ((Vector<?>)(responseByTag.get(VALUE))).toArray();
			for (Object record : value) 
			{
				Map<String, Object> logEntry = (Map<String, Object>)record;
				// Everything for one record sits inside the try, so a missing EndTime, an
				// unparseable date or a field of an unexpected type costs only that record. The
				// remaining records are still read.
				try
				{
					String dateTimeString = logEntry.get("EndTime").toString();
					// EndTime must match the pattern with a numeric zone offset; it is parsed in
					// the UTC zone and then stored as a java.util.Date.
					DateTime dateTime = DateTimeZoneUtils.parseDateTimeString("yyyy-MM-dd'T'HH:mm:ssZ", dateTimeString, DateTimeZoneUtils.getUtcTimeZone());
					AssetCoreLogginHistory log= new AssetCoreLogginHistory();
					log.setAdvancedActionName((String)logEntry.get("OpRuleName"));
					log.setContextId((Integer)logEntry.get("ContextId"));
					log.setContextName((String)logEntry.get("Context"));
					
					log.setDeviceName((String)logEntry.get("DeviceName"));
					log.setEndTime(dateTime.toDate());
					log.setErrorText((String)logEntry.get("ErrorText"));
					log.setRequestContext((String)logEntry.get("RequestContext"));
					log.setSessionDuration((Integer)logEntry.get("SessionDuration"));
					log.setStatus((String)logEntry.get("Status"));
					history.add(log);
				}
				catch (Throwable ex)
				{
					// malformed entries are skipped
				}
			}
		}
		return history;
	}
	
	@Override
	public List<AssetCoreLogginHistory> execute(Integer count, Integer offset)
	{
		// Both paging values are required, and a null for either fails here before any request is
		// built or sent.
		Validate.notNull(count);
		Validate.notNull(offset);
		
		Map<String, Object> parametersByName = new HashMap<>();
		parametersByName.put(PARAMETER_TYPE_OFFSET, offset);
		parametersByName.put(PARAMETER_TYPE_RESULTCOUNT, count);
		setCommonParameters(parametersByName);
						 
		AssetCoreAgent assetCoreAgent = getAssetCoreProxyHelper().getProxy(false);
		 
		assetCoreAgent.performAction(ACTION, parametersByName);
		Map result = assetCoreAgent.GetMap();
		
		Integer resultCode = (Integer)result.get("ErrorCode");
		if(!resultCode.equals(SUCCESSFUL_RESULT_CODE))
			throw handleException(resultCode.toString());
		
		return parseResponse(result);
	}
}
