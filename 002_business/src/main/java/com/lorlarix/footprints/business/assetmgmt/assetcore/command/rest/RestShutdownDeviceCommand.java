/*
 * Asks the asset core REST service to shut down or reboot a device. execute validates the request,
 * sets the Session-Id header, fills the device path and passes the reboot flag as a query
 * parameter. It then POSTs with no body. The reply only goes through the inherited error check,
 * and on success the method returns an empty string.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.assetcore.ShutdownDeviceResponseDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ShutdownDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GenericRestResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ShutdownDeviceRequest;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class RestShutdownDeviceCommand extends RestGenericAssetCoreCommand
		implements ShutdownDeviceCommand {
	private static final String SERVICE_PATH = "/device/{deviceId}/shutdown";

	@Override
	public String execute(ShutdownDeviceRequest shutdownDeviceRequest) {
		validateRequest(shutdownDeviceRequest);

		WebClient client = getRestClient();

		client.header("Session-Id",shutdownDeviceRequest.getSessionId());

		client.path(SERVICE_PATH, shutdownDeviceRequest.getDeviceId());

		// The flag goes on the wire as text: true gives reboot=yes and false gives reboot=no.
		// validateRequest has already rejected a null flag.
		String rebootString = "yes";
		if (!shutdownDeviceRequest.getWithReboot())
			rebootString = "no";
		client.query("reboot", rebootString);

		GenericRestResponse response = null;
		try {
			response = client.invoke("POST", null,
					GenericRestResponse.class);
		} catch (Throwable exception) {
			handleInvokationException(client, exception);
		}
		// This call sits outside the try, so its exceptions reach the caller directly rather than
		// through handleInvokationException.
		checkAndHandlePossibleResponseError(response);
		return "";

	}

	private void validateRequest(ShutdownDeviceRequest request) {
		Validate.notNull(request);
		Validate.notNull(request.getDeviceId());
		Validate.notNull(request.getWithReboot());
		Validate.notNull(request.getSessionId());
	}

	private String getResponse(ShutdownDeviceResponseDocument response) {
		return response.getShutdownDeviceResponse().getMessage();
	}
}
