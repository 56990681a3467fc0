/*
 * Asks the asset-core SOAP service to terminate a set of processes on a remote device. execute
 * validates the request and gathers the context, credential and session headers and the port.
 * executeTerminateProcess then builds the body from the process map's keys and makes the call.
 * Nothing is returned on success, and ApiFault, ActionFault and SOAPFaultException are converted
 * by the inherited handleException and thrown. Unlike the shutdown and wakeup commands, validation
 * here runs outside any try block.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.assetcore.TerminateProcessesRequestDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.TerminateProcessCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.TerminateProcessRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value="prototype")
public class SoapTerminateProcessCommand extends SoapGenericAssetCoreCommand 
	implements TerminateProcessCommand 
{

	
	/**
     * This method terminates a list of processes on a remote asset and
     * handles the exceptions.
     * @param terminateProcessRequest the request holding the device, the session and the processes to terminate.
	 */

	@Override
	public void execute(TerminateProcessRequest terminateProcessRequest) 
	{
		// validate preconditions
		this.validateProcessRequest(terminateProcessRequest);
		
		// gather parameters needed for request
        ContextHeaderDocument contextHeader = this.getAssetCoreUser();
        IntegrationCredentialsHeaderDocument credentials = this.getIntegrationCredentials();
        SessionHeaderDocument sessionHeader = this.getSessionHeader(terminateProcessRequest.getSessionId());
        Soap service = this.getSoapPort();

        //execute the action
        this.executeTerminateProcess(
        	terminateProcessRequest, 
        	contextHeader, 
        	credentials, 
        	sessionHeader, 
        	service);       
	}
	
	private void executeTerminateProcess(
		TerminateProcessRequest terminateProcessRequest,
		ContextHeaderDocument contextHeader,
		IntegrationCredentialsHeaderDocument credentials,
		SessionHeaderDocument sessionHeader,
		Soap service)
	{
		// translate business command to soap request
        TerminateProcessesRequestDocument terminateRequest = this.getTerminateProcessRequest(terminateProcessRequest);
        
        // Only the SOAP call is guarded; an exception thrown while building terminateRequest above
        // propagates unconverted.
        try
        {
	        // call soap service
			service.terminateProcesses(terminateRequest, contextHeader, credentials, sessionHeader);
        }
		catch (ApiFault apiFaultException)
		{
			// The exception built by handleException is thrown here, so the fault's own type never
			// leaves this method.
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
     * These are null checks only: an empty process map passes and produces an empty id list in the
     * request.
     */
    private void validateProcessRequest(TerminateProcessRequest terminateProcessRequest)
    {
    	Validate.notNull(terminateProcessRequest);
    	Validate.notNull(terminateProcessRequest.getDeviceId());
        Validate.notNull(terminateProcessRequest.getSessionId());
        Validate.notNull(terminateProcessRequest.getProcesses());

    }

    private TerminateProcessesRequestDocument getTerminateProcessRequest(TerminateProcessRequest manageProcessRequest)
    {
    	TerminateProcessesRequestDocument body = TerminateProcessesRequestDocument.Factory.newInstance();
    	TerminateProcessesRequestDocument.TerminateProcessesRequest terminateProcessRequest = body.addNewTerminateProcessesRequest();

		// reset the id list and fill it with the process ids
		terminateProcessRequest.getIdList().clear();
		// Only the map's keys are sent as ids and its values are ignored. For a map {101=a, 205=b}
		// the id list becomes 101 and 205, in the map's key iteration order.
		terminateProcessRequest.getIdList().addAll(manageProcessRequest.getProcesses().keySet());
		
    	return body;
    }
}
