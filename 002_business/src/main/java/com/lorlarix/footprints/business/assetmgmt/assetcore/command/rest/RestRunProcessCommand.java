/*
 * Asks the asset core REST service to start a process on a device. execute validates the request,
 * sets the Session-Id header and fills the device id into the path. It adds the binary path and
 * optional parameters as query parameters, then PUTs with no body. The error-shaped reply is
 * passed to the inherited error check.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.RunProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.ErrorResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.RunProcessRequest;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class RestRunProcessCommand extends RestGenericAssetCoreCommand
		implements RunProcessCommand {
	private static final String SERVICE_PATH = "/device/{deviceId}/process";

	@Override
	public void execute(RunProcessRequest runProcessRequest) {
		validateProcessRequest(runProcessRequest);

		WebClient client = getRestClient();

		client.header("Session-Id",runProcessRequest.getSessionId());

			client.path(SERVICE_PATH, runProcessRequest.getDeviceId());
			client.query("path", runProcessRequest.getBinaryPath());

			// Parameters are optional, so a null value adds no query parameter at all. The other
			// request fields are required by validateProcessRequest.
			if (runProcessRequest.getParameters() != null) {
				client.query("parameters", runProcessRequest.getParameters());
			}
		ErrorResponse response = null;
		try {
            response = client.invoke("PUT",
                    null, ErrorResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // This call sits outside the try, so exceptions it throws reach the caller directly
        // instead of going through handleInvokationException.
        checkAndHandlePossibleResponseError(response);
	}

	/**
	 * Fails fast through Validate.notNull, which throws NullPointerException, before any client is
	 * built.
	 */
	private void validateProcessRequest(RunProcessRequest runProcessRequest) {
		Validate.notNull(runProcessRequest);
		Validate.notNull(runProcessRequest.getDeviceId());
		Validate.notNull(runProcessRequest.getSessionId());
		Validate.notNull(runProcessRequest.getBinaryPath());
	}

}
