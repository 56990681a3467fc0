/*
 * Lists the Windows services of a device one page at a time through the asset-core REST service.
 * execute validates the request and sends a GET with the session header, the device id in the path
 * template and paging query parameters. It passes transport failures and the response to the
 * inherited handlers. parseResponse then copies each returned service into a domain WindowsService
 * and carries over the total count the service reports.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsServicesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetWindowsServicesResponse;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.Service;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsService;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceResponse;

import java.util.ArrayList;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestGetWindowsServicesCommand extends RestGenericAssetCoreCommand implements GetWindowsServicesCommand {

    private static final String SERVICE_PATH = "/device/{deviceId}/windows/services";

    @Override
    public WindowsServiceResponse execute(WindowsServiceRequest windowsServiceRequest) {
        validateWindowsServiceRequest(windowsServiceRequest);
        WebClient client = getRestClient();
        client.header("Session-Id", windowsServiceRequest.getSessionId());
        client.path(SERVICE_PATH, windowsServiceRequest.getDeviceId());

        // The page number goes out unchanged as offset and the page size as count, so page 3 of
        // size 20 is sent as offset=3&count=20; no page-to-row conversion is done here.
        client.query("offset", windowsServiceRequest.getPageNumber());
        client.query("count", windowsServiceRequest.getPageSize());

        GetWindowsServicesResponse restResponse = null;
        try {
            restResponse = client.get(GetWindowsServicesResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        checkAndHandlePossibleResponseError(restResponse);

        return parseResponse(restResponse);
    }

    /**
     * The result always starts with an empty list, so a response with no services yields an empty
     * list. The total count is copied from the service rather than counted from this page, so it
     * reflects what the service reports, not the list size.
     */
    private WindowsServiceResponse parseResponse(GetWindowsServicesResponse restResponse) {
        WindowsServiceResponse response = new WindowsServiceResponse();
        response.setWindowsServices(new ArrayList<WindowsService>());

        for (Service service : restResponse.getServices()) {
            WindowsService windowsService = new WindowsService();
            windowsService.setName(service.getName());
            windowsService.setDisplayName(service.getDisplayName());
            // The service's state and startType fields land in currentState and start.
            windowsService.setCurrentState(service.getState());
            windowsService.setBinaryPath(service.getBinaryPath());
            windowsService.setDescription(service.getDescription());
            windowsService.setStartName(service.getStartName());
            windowsService.setStart(service.getStartType());

            response.getWindowsServices().add(windowsService);
        }

        response.setTotalCount(restResponse.getTotal());

        return response;
    }

    /**
     * Page number and page size are not checked here, only the request, device id and session id.
     */
    private void validateWindowsServiceRequest(WindowsServiceRequest windowsServiceRequest) {
        Validate.notNull(windowsServiceRequest);
        Validate.notNull(windowsServiceRequest.getDeviceId());
        Validate.notNull(windowsServiceRequest.getSessionId());
    }
}
