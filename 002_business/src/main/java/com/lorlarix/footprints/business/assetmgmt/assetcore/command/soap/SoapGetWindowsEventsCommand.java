/*
 * Fetches a page of Windows events for one event log index from AssetCore over SOAP and returns
 * them with the server's total count. execute validates the request, stores the three headers and
 * the SOAP port in instance fields through initializeComponents, then builds a body with index,
 * offset and count. It calls getWindowsEvents, maps faults to AssetManagementException, and
 * converts the reply. The fields are set and used within a single execute call.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.GetWindowsEventsRequestDocument;
import com.lorlarix.footprints.assetcore.GetWindowsEventsResponseDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsEventsCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEvent;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapGetWindowsEventsCommand extends SoapGenericAssetCoreCommand implements GetWindowsEventsCommand {

    /**
     * Null until the first execute; initializeComponents overwrites all four before the port call
     * reads them.
     */
    private ContextHeaderDocument _contextHeader;
    private IntegrationCredentialsHeaderDocument _credentials;
    private SessionHeaderDocument _sessionHeader;
    private Soap _service;

    @Override
    public WindowsEventResponse execute(WindowsEventRequest windowsEventRequest) {
        validateWindowsEventRequest(windowsEventRequest);
        initializeComponents(windowsEventRequest);
        final GetWindowsEventsRequestDocument body = getRequest(windowsEventRequest);
        // Assigned only when the call returns, since each catch below throws.
        GetWindowsEventsResponseDocument.GetWindowsEventsResponse response = null;
        try {
            GetWindowsEventsResponseDocument responseDocument = this._service.getWindowsEvents(body, this._contextHeader, this._credentials, this._sessionHeader);
            response = responseDocument.getGetWindowsEventsResponse();
        } catch (ApiFault apiFaultException) {
            throw handleException(apiFaultException);
        } catch (ActionFault actionFaultException) {
            throw handleException(actionFaultException);
        } catch (SOAPFaultException soapFaultException) {
            throw handleException(soapFaultException);
        }
        return getResponse(response);
    }

    private void validateWindowsEventRequest(WindowsEventRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
        // Unlike the processes command, the paging values are required here and fail fast with
        // NullPointerException when absent.
        Validate.notNull(request.getCount());
        Validate.notNull(request.getIndex());
        Validate.notNull(request.getOffset());
    }

    /**
     * Reads the session id, so it must run after validation has confirmed it is present.
     */
    private void initializeComponents(WindowsEventRequest request) {
        this._contextHeader = getAssetCoreUser();
        this._credentials = getIntegrationCredentials();
        this._sessionHeader = getSessionHeader(request.getSessionId());
        this._service = getSoapPort();
    }

    /**
     * addNewPaging creates the paging element that the getPaging() calls below write into, so it
     * has to come first. The index goes on the request itself, while offset and count go on
     * paging; index 3, offset 50, count 25 asks for 25 events of index 3 starting at 50.
     */
    private GetWindowsEventsRequestDocument getRequest(WindowsEventRequest request) {
        final GetWindowsEventsRequestDocument body = GetWindowsEventsRequestDocument.Factory.newInstance();
        body.addNewGetWindowsEventsRequest();
        body.getGetWindowsEventsRequest().addNewPaging();
        body.getGetWindowsEventsRequest().setIndex(request.getIndex());
        body.getGetWindowsEventsRequest().getPaging().setOffset(request.getOffset());
        body.getGetWindowsEventsRequest().getPaging().setCount(request.getCount());
        return body;
    }

    /**
     * A null response gives an empty event list and leaves the count unset. Otherwise every server
     * event is copied field by field in server order, and the count is the server total, not the
     * page size.
     */
    public WindowsEventResponse getResponse(GetWindowsEventsResponseDocument.GetWindowsEventsResponse response) {
        WindowsEventResponse result = new WindowsEventResponse();
        List<WindowsEvent> listResult = new ArrayList<>();
        if (response != null) {
            for (com.lorlarix.footprints.assetcore.WindowsEvent soapEvent : response.getWindowseventList()) {
                WindowsEvent event = new WindowsEvent();
                event.setCategory(soapEvent.getCategory());
                event.setDateTime(soapEvent.getDatetime());
                event.setDescription(soapEvent.getDescription());
                event.setId(soapEvent.getId());
                event.setSource(soapEvent.getSource());
                event.setType(soapEvent.getType());
                event.setUser(soapEvent.getUser());
                listResult.add(event);
            }
            result.setCount(response.getTotalCount());
        }
        result.setEvents(listResult);
        return result;
    }
}
