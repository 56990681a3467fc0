/*
 * Reads the values stored under one Windows registry key of a device through the asset-core REST
 * service and converts them into domain WindowsRegistryValue objects. execute validates the
 * request and builds a GET on the client from getRestClient, with the session header, the device
 * id in the path template and a root-plus-path query. It passes any transport failure and the
 * response to the inherited handlers. getResponse copies name and data across and turns the
 * service's type names into the numeric codes of WindowsRegistryConstants.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsRegistryValuesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetWindowsRegistryValuesResponse;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.RegistryValue;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryConstants;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestGetWindowsRegistryValuesCommand extends RestGenericAssetCoreCommand implements GetWindowsRegistryValuesCommand {

    private static final String SERVICE_PATH = "device/{deviceId}/windows/registry/values";
    /**
     * Type names as the service reports them when listing; they carry an INT_ prefix, unlike the
     * names RestManageWindowsRegistryCommand sends when writing a value.
     */
    private static final String INT_REG_NONE = "INT_REG_NONE";
    private static final String INT_REG_SZ = "INT_REG_SZ";
    private static final String INT_REG_EXPAND_SZ = "INT_REG_EXPAND_SZ";
    private static final String INT_REG_BINARY = "INT_REG_BINARY";
    private static final String INT_REG_DWORD = "INT_REG_DWORD";
    private static final String INT_REG_MULTI_SZ = "INT_REG_MULTI_SZ";

    @Override
    public List<WindowsRegistryValue> execute(WindowsRegistryRequest windowsRegistryRequest) {
        validateWindowsRegistryRequest(windowsRegistryRequest);
        WebClient client = getRestClient();
        client.header("Session-Id", windowsRegistryRequest.getSessionId());
        client.path(SERVICE_PATH, windowsRegistryRequest.getDeviceId());
        // Single backslash between root name and key path, so root name ROOT and path A\B are sent
        // as path=ROOT\A\B.
        String path = windowsRegistryRequest.getRootName() +"\\"+ windowsRegistryRequest.getPath();
        client.query("path", path);

        GetWindowsRegistryValuesResponse restResponse = null;
        try {
            restResponse = client.get(GetWindowsRegistryValuesResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        checkAndHandlePossibleResponseError(restResponse);
        // Unlike the keys command, a null response here becomes an empty list rather than null.
        return getResponse(restResponse);
    }

    private void validateWindowsRegistryRequest(WindowsRegistryRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
        Validate.notNull(request.getPath());
        Validate.notNull(request.getRoot());
    }


    /**
     * Public, so the mapping can be called on its own; a null response gives an empty list, and
     * values keep the service's order.
     */
    public List<WindowsRegistryValue> getResponse(GetWindowsRegistryValuesResponse response) {

        List<WindowsRegistryValue> result = new ArrayList<WindowsRegistryValue>();

        if (response != null) {

            for (RegistryValue restValue : response.getRegistryValues()) {
                WindowsRegistryValue regValue = new WindowsRegistryValue();
                regValue.setData(restValue.getData());
                regValue.setName(restValue.getName());

                // Map the REST type names to the numeric registry type codes
                if (restValue.getType().equals(INT_REG_NONE)) {
                    regValue.setType(WindowsRegistryConstants.REG_NONE);
                } else if (restValue.getType().equals(INT_REG_SZ)) {
                    regValue.setType(WindowsRegistryConstants.REG_SZ);
                } else if (restValue.getType().equals(INT_REG_EXPAND_SZ)) {
                    regValue.setType(WindowsRegistryConstants.REG_EXPAND_SZ);
                } else if (restValue.getType().equals(INT_REG_BINARY)) {
                    regValue.setType(WindowsRegistryConstants.REG_BINARY);
                } else if (restValue.getType().equals(INT_REG_DWORD)) {
                    regValue.setType(WindowsRegistryConstants.REG_DWORD);
                } else if (restValue.getType().equals(INT_REG_MULTI_SZ)) {
                    regValue.setType(WindowsRegistryConstants.REG_MULTI_SZ);
                } else {
                    // Any other type is treated as a REG_SZ value
                    regValue.setType(WindowsRegistryConstants.REG_SZ);
                }
                result.add(regValue);
            }
        }
        return result;
    }
}
