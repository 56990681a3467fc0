/*
 * Reads a window of Windows event log entries for one category of a device and maps them to a
 * WindowsEventResponse. The category index, count and offset become query parameters and the
 * session id goes in the Session-Id header. All of these, plus the device id, must be non-null.
 * After the call, error codes in the reply are checked, and then the entries, count and total are
 * copied across.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsEventsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.Event;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetWindowsEventsResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEvent;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * REST implementation of the command which provides information on windows
 * event log entries.
 */
@Component
@Scope("prototype")
public class RestGetWindowsEventsCommand extends RestGenericAssetCoreCommand implements GetWindowsEventsCommand {

    private static final String SERVICE_PATH = "device/{deviceId}/windows/events";

    @Override
    public WindowsEventResponse execute(WindowsEventRequest windowsEventRequest) {
        validateWindowsEventRequest(windowsEventRequest);
        
        WebClient client = getRestClient();
        client.header(SESSION_HEADER_NAME, windowsEventRequest.getSessionId());
        client.path(SERVICE_PATH, windowsEventRequest.getDeviceId());
        // All three values are required, so index 3, count 20 and offset 40 give
        // categoryindex=3&count=20&offset=40.
        client.query("categoryindex", windowsEventRequest.getIndex())
        .query("count", windowsEventRequest.getCount())
        .query("offset", windowsEventRequest.getOffset());
        
        GetWindowsEventsResponse restResponse = null;
        try {
            restResponse = client.get(GetWindowsEventsResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // A null reply passes this check and yields a response with an empty event list.
        checkAndHandlePossibleResponseError(restResponse);
        return getResponse(restResponse);
    }

    private void validateWindowsEventRequest(WindowsEventRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
        Validate.notNull(request.getCount());
        Validate.notNull(request.getIndex());
        Validate.notNull(request.getOffset());
    }

    /**
     * Can be called on its own with any reply. The event list is set on every call and is empty
     * when the reply is null; count and total stay unset in that case.
     */
    public WindowsEventResponse getResponse(GetWindowsEventsResponse response) {
        WindowsEventResponse result = new WindowsEventResponse();
        List <WindowsEvent> listResult = new ArrayList<>();
        if (response != null) {
            for (Event restEvent : response.getEvents()) {
                WindowsEvent event = new WindowsEvent();
                event.setCategory(restEvent.getNtEventCatagory());
                event.setDateTime(restEvent.getNtEventDateTime());
                event.setDescription(restEvent.getNtEventDescription());
                event.setId(restEvent.getNtEventID());
                event.setSource(restEvent.getNtEventSource());
                event.setType(restEvent.getNtEventType());
                event.setUser(restEvent.getNtEventUser());
                listResult.add(event);
            }
            // Count and total are copied as the server reports them, not derived from the mapped
            // list.
            result.setCount(response.getCount());
            result.setTotal(response.getTotal());
        }
        result.setEvents(listResult);
        return result;
    }

}
