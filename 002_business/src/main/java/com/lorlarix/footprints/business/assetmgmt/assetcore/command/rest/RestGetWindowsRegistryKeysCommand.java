/*
 * Fetches the names of the subkeys under one Windows registry key of a device from the asset-core
 * REST service. execute checks the request and sets three things on the client from getRestClient:
 * the session header, the device id in the path template and a single "path" query parameter. It
 * then issues a GET and lets the inherited helpers deal with transport failures and error
 * responses. Finally it flattens the returned key records into a list of names. Spring's prototype
 * scope gives each lookup of the bean its own instance.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsRegistryKeysCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetWindowsRegistryKeysResponse;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.RegistryKey;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestGetWindowsRegistryKeysCommand extends RestGenericAssetCoreCommand implements  GetWindowsRegistryKeysCommand {

    private static final String SERVICE_PATH = "device/{deviceId}/windows/registry/keys";

    @Override
    public List<String> execute(WindowsRegistryRequest windowsRegistryKeyRequest) {
        validateWindowsRegistryRequest(windowsRegistryKeyRequest);
        WebClient client = getRestClient();
        client.header("Session-Id", windowsRegistryKeyRequest.getSessionId());
        client.path(SERVICE_PATH, windowsRegistryKeyRequest.getDeviceId());
        // Joins root name and key path with a single backslash, so root name ROOT and path A\B are
        // sent as path=ROOT\A\B.
        String path = windowsRegistryKeyRequest.getRootName() +"\\"+ windowsRegistryKeyRequest.getPath();
        client.query("path", path);

        GetWindowsRegistryKeysResponse restResponse = null;
        try {
            restResponse = client.get(GetWindowsRegistryKeysResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        checkAndHandlePossibleResponseError(restResponse);

        // Null here means the failure handlers above returned without throwing, and the caller
        // then gets null rather than an empty list.
        if (restResponse != null) {
            return getKeys(restResponse.getKeys());
        }

        return null;
    }

    private void validateWindowsRegistryRequest(WindowsRegistryRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
        Validate.notNull(request.getPath());
        Validate.notNull(request.getRoot());
    }

    /**
     * A missing key list yields an empty list; otherwise the names keep the service's order, and
     * duplicates are kept.
     */
    private List<String> getKeys(List<RegistryKey> keys) {
        List<String> keyNames = new ArrayList<String>();
        if (keys == null) {
            return keyNames;
        }

        for (RegistryKey key : keys) {
            keyNames.add(key.getName());
        }

        return keyNames;
    }
}
