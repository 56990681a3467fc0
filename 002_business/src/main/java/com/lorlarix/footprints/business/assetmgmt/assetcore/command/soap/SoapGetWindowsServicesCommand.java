/*
 * Fetches one page of the Windows services on a device from the AssetCore SOAP service and returns
 * them with the total count. execute validates the request, builds the context, credential and
 * session headers and the SOAP port as local variables, and sends a request that carries only
 * paging. It then passes the reply to getResponse, which maps the SOAP service list through
 * toWindowsService into domain WindowsService objects and copies the total count. Unlike the
 * registry commands, it keeps no per-call state in fields.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.GetWindowsServicesRequestDocument;
import com.lorlarix.footprints.assetcore.GetWindowsServicesResponseDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.Paging;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsServicesCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsService;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapGetWindowsServicesCommand extends SoapGenericAssetCoreCommand
		implements GetWindowsServicesCommand {
	
	public SoapGetWindowsServicesCommand() {
	}

	@Override
	public WindowsServiceResponse execute(WindowsServiceRequest windowsServiceRequest) {
		
		validateWindowsServiceRequest(windowsServiceRequest);
		ContextHeaderDocument contextHeader = getAssetCoreUser();
		IntegrationCredentialsHeaderDocument credentials = getIntegrationCredentials();
		SessionHeaderDocument sessionHeader = getSessionHeader(windowsServiceRequest.getSessionId());
		
		Soap service = getSoapPort();
		GetWindowsServicesRequestDocument windowsServicesRequest = getRequest(windowsServiceRequest);
		GetWindowsServicesResponseDocument.GetWindowsServicesResponse response;
		
		// Each of the three fault types goes to the inherited handleException and the exception it
		// returns is thrown, so response is always assigned when control reaches getResponse.
		try {
			GetWindowsServicesResponseDocument windowsServicesResponse = service.getWindowsServices(windowsServicesRequest, contextHeader, credentials, sessionHeader);
			response = windowsServicesResponse.getGetWindowsServicesResponse();
			
		} catch (ApiFault apiFaultException) {
			throw handleException(apiFaultException);
		} catch (ActionFault actionFaultException) {
			throw handleException(actionFaultException);
		} catch (SOAPFaultException soapFaultException) {
			throw handleException(soapFaultException);
		}
		
		return getResponse(response);
	}
	
	/**
	 * A null list gives an empty list. A null entry still adds an empty WindowsService, so the
	 * result has one element per input element in the same positions. Example: a list of three
	 * with the middle entry null yields three objects, and the second has no fields set.
	 */
	List<WindowsService> toWindowsService(List<com.lorlarix.footprints.assetcore.WindowsService> soapWindowsServices) {
		
		List<WindowsService> windowsServices = new ArrayList<WindowsService>();
		WindowsService windowsService;
		
		if (soapWindowsServices == null) {
			return windowsServices;
		}
		
		for (com.lorlarix.footprints.assetcore.WindowsService soapWindowsService : soapWindowsServices) {
			windowsService = new WindowsService();
			
			if (soapWindowsService != null) {
				windowsService.setBinaryPath(soapWindowsService.getBinaryPath());
				windowsService.setCurrentState(soapWindowsService.getCurrentState());
				windowsService.setDescription(soapWindowsService.getDescription());
				windowsService.setDisplayName(soapWindowsService.getDisplayName());
				windowsService.setName(soapWindowsService.getName());
				windowsService.setStart(soapWindowsService.getStart());
				windowsService.setStartName(soapWindowsService.getStartName());
			}
			
			windowsServices.add(windowsService);
		}
		
		return windowsServices;
	}
	
	private void validateWindowsServiceRequest(WindowsServiceRequest windowsServiceRequest) {
		
		Validate.notNull(windowsServiceRequest);
		Validate.notNull(windowsServiceRequest.getDeviceId());
		// Path and root play no part here, so only the request, device id and session id are
		// checked.
		Validate.notNull(windowsServiceRequest.getSessionId());
	}
	
	private GetWindowsServicesRequestDocument getRequest(WindowsServiceRequest windowsServiceRequest) {
		GetWindowsServicesRequestDocument body = GetWindowsServicesRequestDocument.Factory.newInstance();
		GetWindowsServicesRequestDocument.GetWindowsServicesRequest windowsServicesRequest = body.addNewGetWindowsServicesRequest();
		// The page size goes into count and the page number into offset, with neither converted;
		// the request body carries nothing else.
		Paging paging = windowsServicesRequest.addNewPaging();
		paging.setCount(windowsServiceRequest.getPageSize());
		paging.setOffset(windowsServiceRequest.getPageNumber());
		windowsServicesRequest.setPaging(paging);
		return body;
	}
	
	private WindowsServiceResponse getResponse(GetWindowsServicesResponseDocument.GetWindowsServicesResponse getWindowsServicesResponse) {
		List<WindowsService> windowsServices = toWindowsService(getWindowsServicesResponse.getServiceList());
		WindowsServiceResponse windowsServiceResponse = new WindowsServiceResponse();
		windowsServiceResponse.setWindowsServices(windowsServices);
		// The total count is copied as the service reports it, separately from the size of the
		// page list.
		windowsServiceResponse.setTotalCount(getWindowsServicesResponse.getTotalCount());
		return windowsServiceResponse;
	}
}
