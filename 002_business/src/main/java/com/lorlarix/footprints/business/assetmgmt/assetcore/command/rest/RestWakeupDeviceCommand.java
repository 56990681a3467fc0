/*
 * Asks the asset core REST service to wake a device and passes how many times and how often to
 * retry. execute validates the request, fills the device path, adds retrycount and retryinterval
 * as query parameters and POSTs with no body. It returns an empty string once the reply passes the
 * inherited error check.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.WakeupDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GenericRestResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WakeupDeviceRequest;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class RestWakeupDeviceCommand extends RestGenericAssetCoreCommand
		implements WakeupDeviceCommand {
	private static final String SERVICE_PATH = "/device/{deviceId}/wakeup";

	@Override
	public String execute(WakeupDeviceRequest wakeupDeviceRequest) {
		validateRequest(wakeupDeviceRequest);

		WebClient client = getRestClient();

		client.path(SERVICE_PATH, wakeupDeviceRequest.getDeviceId());

		// validateRequest rejects null for both retry values, so every request carries both query
		// parameters.
		client.query("retrycount", wakeupDeviceRequest.getRetryCount())
				.query("retryinterval", wakeupDeviceRequest.getRetryInterval());

		GenericRestResponse response = null;
		try {
			response = client.invoke("POST", null,
					GenericRestResponse.class);
		} catch (Throwable exception) {
			handleInvokationException(client, exception);
		}
		// This call sits outside the try, so its exceptions reach the caller directly.
		checkAndHandlePossibleResponseError(response);
		return "";
	}

	private void validateRequest(WakeupDeviceRequest request) {
		Validate.notNull(request);
		Validate.notNull(request.getDeviceId());
		Validate.notNull(request.getRetryCount());
		Validate.notNull(request.getRetryInterval());
		
	}
}
