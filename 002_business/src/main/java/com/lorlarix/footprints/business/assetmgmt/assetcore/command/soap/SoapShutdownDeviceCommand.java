/*
 * Sends a shutdown-or-reboot request for one asset through the SOAP port and returns the message
 * text from the reply. execute checks the request and gathers the port and the context, credential
 * and session headers from inherited helpers. It then builds the body, calls shutdownDevice and
 * unwraps the reply. Each of the three SOAP fault types is turned into an exception by the
 * inherited handleException and thrown.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.assetcore.ShutdownDeviceRequestDocument;
import com.lorlarix.footprints.assetcore.ShutdownDeviceResponseDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ShutdownDeviceCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ShutdownDeviceRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value="prototype")
public class SoapShutdownDeviceCommand extends SoapGenericAssetCoreCommand 
	implements ShutdownDeviceCommand 
{
	@Override
	public String execute(ShutdownDeviceRequest shutdownDeviceRequest) 
	{
		ShutdownDeviceResponseDocument response;
		
		// validate preconditions
		try
		{
			// Validate.notNull throws NullPointerException, which none of the catch blocks below
			// take. A null request, device id, reboot flag or session id therefore propagates as
			// is rather than going through handleException.
			this.validateRequest(shutdownDeviceRequest);
			
			Soap service = this.getSoapPort();
			ContextHeaderDocument contextHeader = this.getAssetCoreUser();
        	IntegrationCredentialsHeaderDocument credentials = this.getIntegrationCredentials();
        	// The session header is built from the request's session id, which the check above
        	// guarantees is non-null.
        	SessionHeaderDocument sessionHeader = this.getSessionHeader(shutdownDeviceRequest.getSessionId());
        	ShutdownDeviceRequestDocument body = this.getRequest(shutdownDeviceRequest);
        
			response = service.shutdownDevice(body, contextHeader, credentials, sessionHeader);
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
	
	private void validateRequest(ShutdownDeviceRequest request)
	{
		Validate.notNull(request);
		Validate.notNull(request.getDeviceId());
		Validate.notNull(request.getWithReboot());
		Validate.notNull(request.getSessionId());
	}
	
	// translates the command interface into the soap parameters
	private ShutdownDeviceRequestDocument getRequest(ShutdownDeviceRequest request)
	{
		ShutdownDeviceRequestDocument body = ShutdownDeviceRequestDocument.Factory.newInstance();
		ShutdownDeviceRequestDocument.ShutdownDeviceRequest internalRequest = body.addNewShutdownDeviceRequest();
		
		// The reboot flag, required non-null by validateRequest, is copied onto the inner element
		// created by addNewShutdownDeviceRequest.
		internalRequest.setWithReboot(request.getWithReboot());
		 
		return body;
	}
	
	private String getResponse(ShutdownDeviceResponseDocument response)
	{
		// The command result is the message field of the reply's inner element.
		return response.getShutdownDeviceResponse().getMessage();
	}
}
