/*
 * Opens a session on a device through the asset-core REST service and reports either the new
 * session id or that credentials are required. execute optionally attaches credentials and sends a
 * JSON PUT to the device's session path. It interprets failures from two places: an HTTP-level
 * WebApplicationException whose body carries a fault code, and a fault inside an otherwise
 * successful response. Both routes go through handleError, which marks the shared
 * OpenSessionResponse, throws an invalid-credentials error, or throws the exception built by
 * handleException. No Session-Id header is sent here, unlike the other commands.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.OpenSessionCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request.Credentials;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request.OpenSessionRestRequest;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.Session;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionResponse;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestOpenSessionCommand extends RestGenericAssetCoreCommand implements OpenSessionCommand {

    private static final String SERVICE_PATH = "/device/{deviceId}/session";

    @Override
    public OpenSessionResponse execute(OpenSessionRequest openSessionRequest) {
        validateOpenSessionRequest(openSessionRequest);
        OpenSessionRestRequest openSessionRestRequest = new OpenSessionRestRequest();
        boolean areCredentialsProvided = false;

        // Credentials are sent only when both user and password are present. If either is null the
        // body has none and the flag stays false, which later decides how a service failure is
        // reported.
        if (openSessionRequest.getUser() != null && openSessionRequest.getPassword() != null) {
            Credentials credentials = new Credentials();
            credentials.setUser(openSessionRequest.getUser());
            credentials.setPassword(openSessionRequest.getPassword());
            openSessionRestRequest.setCredentials(credentials);
            areCredentialsProvided = true;
        }

        WebClient client = getRestClient();
        client.path(SERVICE_PATH, openSessionRequest.getDeviceId());
        client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);

        com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.OpenSessionResponse restResponse = null;
        // Created before the call so that handleError, from either the catch block or the fault
        // check, can fill it in.
        OpenSessionResponse response = new OpenSessionResponse();

        try {
            restResponse = client.invoke(HttpMethod.PUT, openSessionRestRequest,
                    com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.OpenSessionResponse.class);
        } catch (Throwable exception) {
            // Only a WebApplicationException carries a fault code to inspect. Every other failure
            // ends in the generic asset management exception below; a code handleError does not
            // throw for (credentials required) returns the marked response.
            if (exception instanceof WebApplicationException) {
                Integer errorCode = null;
                try {
                    errorCode = extractFaultErrorCode((WebApplicationException) exception);
                } catch (ProcessingException readException) {
                    // A body that cannot be read as an error document carries no fault code
                }
                if (errorCode != null) {
                    // An exception thrown by handleError leaves this catch block directly and is
                    // not wrapped by the throw below.
                    handleError(errorCode, areCredentialsProvided, response);
                    return response;
                }
            }

            throw new AssetManagementException(AssetManagementServiceErrorCode.ASSET_MANAGEMENT_ERROR, exception);
        }

        // The fault code is compared as a string, so only a code whose text is "0" counts as
        // success.
        if ((restResponse.getFault() != null) && !restResponse.getFault().getCode().toString().equals("0")) {
            handleError(restResponse.getFault().getCode(), areCredentialsProvided, response);
            return response;
        }

        // Reached only with no fault or a fault code of 0; the session id is copied and
        // credentialsRequired is cleared.
        Session session = restResponse.getSession();
        response.setSessionId(session.getId());
        response.setCredentialsRequired(false);

        return response;
    }

    private void validateOpenSessionRequest(OpenSessionRequest openSessionRequest) {
        Validate.notNull(openSessionRequest);
        Validate.notNull(openSessionRequest.getDeviceId());
    }

    /**
     * There are three outcomes. The credentials-required code marks the response and returns. The
     * service-failed code throws INVALID_CREDENTIALS only when credentials were sent. Any other
     * code, and the service-failed code without credentials, throws the exception from
     * handleException with the code as text.
     */
    private void handleError(Integer errorCode, boolean areCredentialsProvided, OpenSessionResponse response) {
        if (OpenSessionResponse.CREDENTIALS_REQUIRED_ERROR_CODE.equals(errorCode)) {
            response.setCredentialsRequired(true);
            return;
        }

        if (OpenSessionResponse.OPEN_SESSION_SERVICE_FAILED.equals(errorCode) && areCredentialsProvided){
            throw new AssetManagementException(AssetManagementServiceErrorCode.INVALID_CREDENTIALS);
        }

        throw handleException(errorCode.toString());
    }

}
