/*
 * Sends a ping for one device to the asset core REST service and turns the numeric result into a
 * boolean or an exception. execute validates the request and takes a client from the inherited
 * getRestClient. It fills the device id into the path template and POSTs with no body. The reply
 * goes through the inherited error check and then through getResponse.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.PingDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GenericRestResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class RestPingDeviceCommand extends RestGenericAssetCoreCommand
		implements PingDeviceCommand {
	private static final String SERVICE_PATH = "device/{deviceId}/ping";

	@Override
	public boolean execute(PingDeviceRequest pingDeviceRequest) {
		validateRequest(pingDeviceRequest);

		WebClient client = getRestClient();

		client.path(SERVICE_PATH, pingDeviceRequest.getDeviceId());

		GenericRestResponse response = null;
		try {
            response = client.invoke("POST",
                    null, GenericRestResponse.class);
            // The catch takes Throwable, so any exception thrown by the error check, or by
            // getResponse for result 0 or 1, is also passed to handleInvokationException instead
            // of going straight to the caller.
            checkAndHandlePossibleResponseError(response);
            return getResponse(response);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // Reached only when handleInvokationException returns without throwing.
        return false;

	}

	private void validateRequest(PingDeviceRequest request) {
		Validate.notNull(request);
		Validate.notNull(request.getDeviceId());
		Validate.notNull(request.getSessionId());
	}

	/**
	 * Maps the service result: 0 throws with PING_DEVICE_NOT_REACHABLE and 1 throws with
	 * PING_AC_NOT_REACHABLE. Any other value, for example 2 or -1, returns true.
	 */
	private boolean getResponse(GenericRestResponse response) {
		int status = response.getResult();
        if (status == 0) {
            AssetManagementException assetManagementException = new AssetManagementException(
                    AssetManagementServiceErrorCode.PING_DEVICE_NOT_REACHABLE);
            throw assetManagementException;
        } else if (status == 1) {
            AssetManagementException assetManagementException = new AssetManagementException(
                    AssetManagementServiceErrorCode.PING_AC_NOT_REACHABLE);
            throw assetManagementException;
        } else {
        	return true;
        }
	}
}
