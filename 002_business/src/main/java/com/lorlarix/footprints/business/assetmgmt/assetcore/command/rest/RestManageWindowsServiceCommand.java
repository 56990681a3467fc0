/*
 * Asks the asset-core REST service to apply an operation, named by the request's operation type,
 * to one Windows service on a device. execute validates the request and sends a POST with no body
 * to the device's service path. The call carries the session header plus the service name and
 * operation as query parameters. The inherited handlers then react to a transport failure or an
 * error response, and nothing is returned.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ManageWindowsServiceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.ManageWindowsServiceResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ManageWindowsServiceRequest;

import javax.ws.rs.HttpMethod;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestManageWindowsServiceCommand extends RestGenericAssetCoreCommand implements ManageWindowsServiceCommand {

    private static final String SERVICE_PATH = "device/{deviceId}/windows/service";

    @Override
    public void execute(ManageWindowsServiceRequest manageWindowsServiceRequest) {
        validateWindowsServiceRequest(manageWindowsServiceRequest);
        WebClient client = getRestClient();
        client.header("Session-Id", manageWindowsServiceRequest.getSessionId());
        client.path(SERVICE_PATH, manageWindowsServiceRequest.getDeviceId());
        // The operation's value is lowercased before sending, so a value of Stop goes out as
        // do=stop.
        client.query("name", manageWindowsServiceRequest.getServiceName()).query("do", manageWindowsServiceRequest.getWindowsServiceOperationType().getValue().toLowerCase());

        ManageWindowsServiceResponse response = null;
        try {
            response = client.invoke(HttpMethod.POST, null, ManageWindowsServiceResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        checkAndHandlePossibleResponseError(response);

    }

    /**
     * The request and all four of its fields are required; a null one makes Validate.notNull throw
     * a NullPointerException before any call.
     */
    private void validateWindowsServiceRequest(ManageWindowsServiceRequest manageWindowsServicesRequest) {
        Validate.notNull(manageWindowsServicesRequest);
        Validate.notNull(manageWindowsServicesRequest.getDeviceId());
        Validate.notNull(manageWindowsServicesRequest.getServiceName());
        Validate.notNull(manageWindowsServicesRequest.getWindowsServiceOperationType());
        Validate.notNull(manageWindowsServicesRequest.getSessionId());
    }

}
