/*
 * Asks the SOAP service to wake devices over the network and returns the reply's message. execute
 * checks that the id lists, mode and retry settings are present, builds the body from them and
 * calls wakeupDevice with the context and credential headers. No session header is sent on this
 * call. SOAP faults are converted by the inherited handleException and thrown.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.WakeOnLanMode;
import com.lorlarix.footprints.assetcore.WakeupDeviceRequestDocument;
import com.lorlarix.footprints.assetcore.WakeupDeviceResponseDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.WakeupDeviceCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WakeupDeviceRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value="prototype")
public class SoapWakeupDeviceCommand extends SoapGenericAssetCoreCommand 
	implements WakeupDeviceCommand 
{
	@Override
	public String execute(WakeupDeviceRequest wakeupDeviceRequest) 
	{
		WakeupDeviceResponseDocument response;
		
		// validate preconditions
		try
		{
			this.validateRequest(wakeupDeviceRequest);
			
			Soap port = this.getSoapPort();
			ContextHeaderDocument contextHeader = this.getAssetCoreUser();
        	IntegrationCredentialsHeaderDocument credentials = this.getIntegrationCredentials();
        	WakeupDeviceRequestDocument body = this.getRequest(wakeupDeviceRequest);
        
			response = port.wakeupDevice(body, contextHeader, credentials);
        	return this.getResponse(response);
		}
		catch (ApiFault apiFaultException)
		{
			throw this.handleException(apiFaultException);
		}
		catch (ActionFault actionFaultException)
		{
			throw this.handleException(actionFaultException);
		}
		catch (SOAPFaultException soapFaultException)
		{
			throw this.handleException(soapFaultException);
		}
		
	}
	
	/**
	 * Besides the request itself, all five values must be non-null. A NullPointerException from
	 * Validate bypasses the catch blocks in execute.
	 */
	private void validateRequest(WakeupDeviceRequest request)
	{
		Validate.notNull(request);
		Validate.notNull(request.getDevicesId());
		Validate.notNull(request.getGroupId());
		Validate.notNull(request.getWakeupMode());
		Validate.notNull(request.getRetryCount());
		Validate.notNull(request.getRetryInterval());
	}
	
	// translates the command interface into the soap parameters
	private WakeupDeviceRequestDocument getRequest(WakeupDeviceRequest request)
	{
		WakeupDeviceRequestDocument body = WakeupDeviceRequestDocument.Factory.newInstance();
		WakeupDeviceRequestDocument.WakeupDeviceRequest internalRequest = body.addNewWakeupDeviceRequest();
		
		// Each device id is appended in list order; an empty list adds none.
		for (Integer device : request.getDevicesId()) {
			internalRequest.getDeviceIdList().add(device);
		}
		for (Integer group : request.getGroupId()) {
			internalRequest.getDeviceIdList().add(group);
		}
		// Only a value equal to the exact string "USE PARENT", with a space and in capitals,
		// selects USE_PARENT. Any other value, such as "use parent" or "USE_PARENT", falls through
		// to USE_WAKENER.
		if (request.getWakeupMode().equals("USE PARENT"))
			internalRequest.setMode(WakeOnLanMode.USE_PARENT);
		else
			internalRequest.setMode(WakeOnLanMode.USE_WAKENER);
		// Retry count and interval are copied as given; no range check is made on them here.
		internalRequest.setRetryCount(request.getRetryCount());
		internalRequest.setRetryInterval(request.getRetryInterval());
		 
		return body;
	}
	
	private String getResponse(WakeupDeviceResponseDocument response)
	{
		return response.getWakeupDeviceResponse().getMessage();
	}
}
