/*
 * Fetches an executable console file for a device from the console API and wraps its file name and
 * body stream in a BcmConsoleResponse. A "full" action is sent as a GET with full=true. Any other
 * action is sent as a POST carrying the device id, the action value and ssl switched on. Only an
 * HTTP 200 reply is accepted; any other status, and any failure while calling or reading the
 * reply, ends in an AssetManagementException.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAction;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetManagementConsoleCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request.ConsoleRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.BcmConsoleResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.GetAssetManagementConsoleResponse;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.InputStream;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * REST implementation of the command which provides access to asset management
 * tools through a console
 */
@Component
@Scope("prototype")
public class RestGetExecutableAssetManagementConsoleCommand extends RestGenericAssetCoreCommand implements GetAssetManagementConsoleCommand {

	private static final String SERVICE_PATH = "console/webstart";
	private static final String CONSOLE_API_PREFIX = "/ws/1";
	
	private static final String ACCEPT_HEADER_VALUE = "application/json";
	private static final String OS_QUERY_PARAM_NAME = "os";
	private static final String FULL_QUERY_PARAM_NAME = "full";
	
	private static final String HEADER_STRING = "Content-Disposition";
	private static final int HTTP_SUCCESS_CODE = 200;
	/**
	 * Length of "filename=", used to step past that marker in the header.
	 */
	private static final int HTTP_FILENAME_INDEX = 9;

	@Override
	public GetAssetManagementConsoleResponse execute(AssetManagementAction command, Integer deviceId, String requestContext, String operatingSystem) {

		Validate.notNull(command);
		Validate.notNull(deviceId);

		// Uses the client bound to the /ws/1 prefix rather than the no-argument client used by the
		// device commands.
		WebClient client = getRestClient(CONSOLE_API_PREFIX);
		GetAssetManagementConsoleResponse newConsoleResponse = null;

		client.path(SERVICE_PATH);
		client.query(OS_QUERY_PARAM_NAME, operatingSystem);
		client.accept(ACCEPT_HEADER_VALUE).type(ACCEPT_HEADER_VALUE);
		client.acceptEncoding("UTF-8");
		
		NopUtils.unused(requestContext);
		try{
			Response response = null;
			// Matched ignoring case, so "FULL" also takes the GET branch; the device id is not
			// sent in this branch.
			if(command.getValue().equalsIgnoreCase(FULL_QUERY_PARAM_NAME)){
				client.query(FULL_QUERY_PARAM_NAME, true);
				response = client.invoke("GET", Response.class);
			}else{
				ConsoleRequest requestBody = new ConsoleRequest();
				requestBody.setDeviceId(deviceId);
				requestBody.setContext(command.getValue());
				requestBody.setSsl(true);
				
				response = client.invoke("POST", requestBody, Response.class);
			}
			
			// A null response, or a status such as 204, throws here; the catch passes this
			// AssetManagementException through unchanged.
			if(response == null || response.getStatus() != HTTP_SUCCESS_CODE){
				throw new AssetManagementException();
			}
				
			newConsoleResponse = constructConsoleObject(response);
		} catch (Throwable exception) {
			handleInvokationException(client, exception);
		}

		return newConsoleResponse;
	}

	private GetAssetManagementConsoleResponse constructConsoleObject(Response response) {
		String header = response.getHeaderString(HEADER_STRING);
					
		// Takes everything after the last "filename=", so "attachment; filename=console.exe"
		// yields "console.exe".
		String fileName = header.substring(header.lastIndexOf("filename=") + HTTP_FILENAME_INDEX);
		// The body is handed on as a stream and is not read here, so whoever receives the response
		// consumes it.
		InputStream stream = (InputStream) response.getEntity();
					
		GetAssetManagementConsoleResponse newConsoleResponse = new BcmConsoleResponse();
		newConsoleResponse.setFileName(fileName);
		newConsoleResponse.setBlobFileContent(stream);
					
		return newConsoleResponse;
	}

}
