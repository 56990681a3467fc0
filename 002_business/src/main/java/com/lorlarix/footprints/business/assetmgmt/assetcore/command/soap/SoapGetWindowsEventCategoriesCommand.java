/*
 * Lists the Windows event categories AssetCore reports, converted into domain WindowsEventCategory
 * objects. execute validates the request and calls initializeComponents, which stores the three
 * headers and the SOAP port in instance fields. It then sends an empty request body and converts
 * the reply. Those fields are written and read within one execute call, so initializeComponents
 * must run before the port call. Faults become AssetManagementException through the base class
 * overloads.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.GetWindowsEventCategoriesRequestDocument;
import com.lorlarix.footprints.assetcore.GetWindowsEventCategoriesResponseDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsEventCategoriesCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategoryRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapGetWindowsEventCategoriesCommand extends SoapGenericAssetCoreCommand implements GetWindowsEventCategoriesCommand {

    /**
     * Null until the first execute; each execute overwrites all four fields before they are read.
     */
    private ContextHeaderDocument _contextHeader;
    private IntegrationCredentialsHeaderDocument _credentials;
    private SessionHeaderDocument _sessionHeader;
    private Soap _service;

    @Override
    public List<WindowsEventCategory> execute(WindowsEventCategoryRequest windowsEventCategoryRequest) {
        validateWindowsEventCategoryRequest(windowsEventCategoryRequest);
        // Must follow validation because it reads the session id to build the session header.
        initializeComponents(windowsEventCategoryRequest);
        final GetWindowsEventCategoriesRequestDocument body = getRequest();
        GetWindowsEventCategoriesResponseDocument.GetWindowsEventCategoriesResponse response;
        try {
            GetWindowsEventCategoriesResponseDocument windowsEventCategoriesResponseDocument = this._service.getWindowsEventCategories(body, this._contextHeader, this._credentials, this._sessionHeader);
            response = windowsEventCategoriesResponseDocument.getGetWindowsEventCategoriesResponse();
        } catch (ApiFault apiFaultException) {
            throw handleException(apiFaultException);
        } catch (ActionFault actionFaultException) {
            throw handleException(actionFaultException);
        } catch (SOAPFaultException soapFaultException) {
            // Routed to the base handleException(Exception) overload like the other SOAP commands.
            throw handleException(soapFaultException);
        }
        return getResponse(response);
    }

    private void validateWindowsEventCategoryRequest(WindowsEventCategoryRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
    }

    private void initializeComponents(WindowsEventCategoryRequest request) {
        this._contextHeader = getAssetCoreUser();
        this._credentials = getIntegrationCredentials();
        this._sessionHeader = getSessionHeader(request.getSessionId());
        this._service = getSoapPort();
    }

    /**
     * The body holds only an empty request element; no device id or paging is sent.
     */
    private GetWindowsEventCategoriesRequestDocument getRequest() {
        final GetWindowsEventCategoriesRequestDocument body = GetWindowsEventCategoriesRequestDocument.Factory.newInstance();
        body.addNewGetWindowsEventCategoriesRequest();
        return body;
    }

    /**
     * Public and usable on its own. A null response gives an empty list; otherwise each server
     * category is copied by description, name, size and type, keeping server order.
     */
    public List<WindowsEventCategory> getResponse(GetWindowsEventCategoriesResponseDocument.GetWindowsEventCategoriesResponse response) {
        List<WindowsEventCategory> result = new ArrayList<>();
        if (response != null) {
            for (com.lorlarix.footprints.assetcore.WindowsEventCategory soapEventCategory : response.getWindowseventcategoryList()) {
                WindowsEventCategory category = new WindowsEventCategory();
                category.setDescription(soapEventCategory.getDescription());
                category.setName(soapEventCategory.getName());
                category.setSize(soapEventCategory.getSize());
                category.setType(soapEventCategory.getType());
                result.add(category);
            }
        }
        return result;
    }
}
