/*
 * Creates and deletes Windows registry keys and values on a device through the asset-core REST
 * service. execute checks the fields every operation needs, obtains one client from getRestClient
 * and dispatches on the operation code to one of four private methods. Each of those sets the path
 * template, session header and JSON media types on that client before calling it. Keys go to the
 * key endpoint and values to the value endpoint; creates use PUT with a JSON body, and deletes use
 * DELETE with query parameters. Key creation leaves error checking to the inherited response
 * handler, while the other three test the returned error code themselves.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ManageWindowsRegistryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request.ManageWindowsRegistryKeyRequest;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request.ManageWindowsRegistryValueRequest;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GenericRestResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryConstants;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestManageWindowsRegistryCommand extends RestGenericAssetCoreCommand implements ManageWindowsRegistryCommand {

    /**
     * Singular key and value endpoints, unlike the plural ones the read commands use for listing.
     */
    private static final String KEYS_SERVICE_PATH = "device/{deviceId}/windows/registry/key";
    private static final String VALUES_SERVICE_PATH = "device/{deviceId}/windows/registry/value";

    /**
     * Type names sent when creating a value; these have no INT_ prefix, unlike the names the read
     * command receives and maps back.
     */
    private static final String REG_NONE = "REG_NONE";
    private static final String REG_SZ = "REG_SZ";
    private static final String REG_EXPAND_SZ = "REG_EXPAND_SZ";
    private static final String REG_BINARY = "REG_BINARY";
    private static final String REG_DWORD = "REG_DWORD";
    private static final String REG_MULTI_SZ = "REG_MULTI_SZ";


    @Override
    public void execute(WindowsRegistryRequest windowsRegistryRequest) {
        validateGenericWindowsRegistryRequest(windowsRegistryRequest);
        // One client serves whichever branch runs, and each branch adds its own path, header and
        // parameters to it.
        WebClient client = getRestClient();

        // Operation codes: create key, delete key, create value, delete value
        switch (windowsRegistryRequest.getOperation()){
            case WindowsRegistryConstants.CREATE_KEY:
                createRegistryKey(windowsRegistryRequest, client);
                break;
            case WindowsRegistryConstants.DELETE_KEY:
                deleteRegistryKey(windowsRegistryRequest, client);
                break;
            case WindowsRegistryConstants.CREATE_VALUE:
                // Value operations need fields beyond the generic ones, so those are checked just
                // before the call; the generic checks run again inside these validators.
                validateWindowsRegistryRequestForCreateValue(windowsRegistryRequest);
                createRegistryValue(windowsRegistryRequest, client);
                break;
            case WindowsRegistryConstants.DELETE_VALUE:
                validateWindowsRegistryRequestForDeleteValue(windowsRegistryRequest);
                deleteRegistryValue(windowsRegistryRequest, client);
                break;
            default:
                // handleException returns the exception to throw, so an unknown operation code
                // ends here without any request being sent.
                throw  handleException(new IllegalArgumentException("The operation is invalid."));
        }
    }

    /**
     * These are the fields every operation needs; a null one makes Validate.notNull throw a
     * NullPointerException before any request is built.
     */
    private void validateGenericWindowsRegistryRequest(WindowsRegistryRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
        Validate.notNull(request.getPath());
        Validate.notNull(request.getRoot());
        Validate.notNull(request.getOperation());
    }

    private void validateWindowsRegistryRequestForDeleteValue(WindowsRegistryRequest request) {
        validateGenericWindowsRegistryRequest(request);
        Validate.notNull(request.getValueName());
    }

    private void validateWindowsRegistryRequestForCreateValue(WindowsRegistryRequest request) {
        validateGenericWindowsRegistryRequest(request);
        Validate.notNull(request.getValueData());
        Validate.notNull(request.getValueName());
        Validate.notNull(request.getValueType());
    }

    private void createRegistryKey(WindowsRegistryRequest request, WebClient client) {
        client.path(KEYS_SERVICE_PATH, request.getDeviceId());
        client.header("Session-Id", request.getSessionId());
        // JSON accept and content types make the client serialise the request body and read the
        // response as JSON.
        client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
        // The create-key body carries only the combined path, for example ROOT\A\B for root name
        // ROOT and path A\B.
        ManageWindowsRegistryKeyRequest restRequest = new ManageWindowsRegistryKeyRequest();
        String path = request.getRootName() + "\\" + request.getPath();
        restRequest.setPath(path);
        GenericRestResponse response = null;
        try {
            response = client.invoke(HttpMethod.PUT, restRequest, GenericRestResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // Key creation relies on the inherited handler for error responses instead of testing the
        // error code as the other branches do.
        checkAndHandlePossibleResponseError(response);
    }

    private void deleteRegistryKey(WindowsRegistryRequest request, WebClient client) {
        client.path(KEYS_SERVICE_PATH, request.getDeviceId());
        client.header("Session-Id", request.getSessionId());
        client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
        String path = request.getRootName() + "\\" + request.getPath();
        // Delete sends no body; the key is identified only by the path query parameter.
        client.query("path", path);

        GenericRestResponse response = null;
        try {
            response = client.invoke(HttpMethod.DELETE, null, GenericRestResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // Success requires the error code to be exactly the string "0". A null code or any other
        // value, such as "5", throws the exception built from the fault's code instead.
        if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
            return;
        }
        else
        {
            throw  handleException(response.getFault().getCode().toString());
        }
    }

    private void createRegistryValue(WindowsRegistryRequest request, WebClient client) {
        client.path(VALUES_SERVICE_PATH, request.getDeviceId());
        client.header("Session-Id", request.getSessionId());
        client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
        ManageWindowsRegistryValueRequest restRequest = new ManageWindowsRegistryValueRequest();
        String path = request.getRootName() + "\\" + request.getPath();
        restRequest.setPath(path);
        restRequest.setName(request.getValueName());
        // The numeric value type is turned into the service's type name, so the REG_DWORD constant
        // becomes "REG_DWORD".
        restRequest.setType(getRegistryValueType(request.getValueType()));
        restRequest.setValue(request.getValueData());
        GenericRestResponse response = null;
        try {
            response = client.invoke(HttpMethod.PUT, restRequest, GenericRestResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // Same rule as for key deletion: only an error code of "0" returns normally.
        if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
            return;
        }
        else
        {
            throw  handleException(response.getFault().getCode().toString());
        }
    }

    private void deleteRegistryValue(WindowsRegistryRequest request, WebClient client) {
        client.path(VALUES_SERVICE_PATH, request.getDeviceId());
        client.header("Session-Id", request.getSessionId());
        client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
        String path = request.getRootName() + "\\" + request.getPath();
        // The value is addressed by key path plus value name as two query parameters, with no
        // body.
        client.query("path", path).query("name", request.getValueName());

        GenericRestResponse response = null;
        try {
            response = client.invoke(HttpMethod.DELETE, null, GenericRestResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
            return;
        }
        else
        {
            throw  handleException(response.getFault().getCode().toString());
        }
    }

    // Maps a numeric registry type code to the REST type name
    private String getRegistryValueType(int windowsRegistryConstant) {
        // The name starts at REG_NONE and the default branch also yields REG_NONE, so an
        // unrecognised code is sent as "REG_NONE"; reading, by contrast, treats unknown names as
        // REG_SZ.
        String registryValueType = REG_NONE;
        switch(windowsRegistryConstant) {
            case WindowsRegistryConstants.REG_NONE:
                registryValueType= REG_NONE;
                break;
            case WindowsRegistryConstants.REG_SZ:
                registryValueType = REG_SZ;
                break;
            case WindowsRegistryConstants.REG_EXPAND_SZ:
                registryValueType = REG_EXPAND_SZ;
                break;
            case WindowsRegistryConstants.REG_BINARY:
                registryValueType = REG_BINARY;
                break;
            case WindowsRegistryConstants.REG_DWORD:
                registryValueType = REG_DWORD;
                break;
            case WindowsRegistryConstants.REG_MULTI_SZ:
                registryValueType = REG_MULTI_SZ;
                break;
            default:
                registryValueType = REG_NONE;
        }

        return registryValueType;
    }
}
