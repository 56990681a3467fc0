/*
 * Fetches the Windows event log categories of a device and maps each one to a
 * WindowsEventCategory. The session id goes in the Session-Id header and the device id fills the
 * path; both are required. Call failures are converted by handleInvokationException. Error codes
 * in the reply are then checked before the mapping runs.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsEventCategoriesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.EventCategory;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetWindowsEventCategoriesResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategoryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * REST implementation of the command which provides information the windows
 * event log categories.
 */
@Component
@Scope("prototype")
public class RestGetWindowsEventCategoriesCommand extends RestGenericAssetCoreCommand implements GetWindowsEventCategoriesCommand {

    private static final String SERVICE_PATH = "device/{deviceId}/windows/event/categories";

    @Override
    public List<WindowsEventCategory> execute(WindowsEventCategoryRequest windowsEventCategoryRequest) {
        validateWindowsEventCategoryRequest(windowsEventCategoryRequest);
        WebClient client = getRestClient();
        client.header(SESSION_HEADER_NAME, windowsEventCategoryRequest.getSessionId());
        client.path(SERVICE_PATH, windowsEventCategoryRequest.getDeviceId());
        GetWindowsEventCategoriesResponse restResponse = null;
        try {
            restResponse = client.get(GetWindowsEventCategoriesResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // A null reply passes this check untouched and then maps to an empty list rather than
        // null.
        checkAndHandlePossibleResponseError(restResponse);
        return getResponse(restResponse);
    }

    /**
     * Each null check throws NullPointerException before any request is sent.
     */
    private void validateWindowsEventCategoryRequest(WindowsEventCategoryRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
    }

    /**
     * Copies the name, description, size and type of each category in the order the server sent
     * them. The result list is always new, and it is empty when the reply is null.
     */
    private List<WindowsEventCategory> getResponse(GetWindowsEventCategoriesResponse response) {
        List<WindowsEventCategory> result = new ArrayList<>();
        if (response != null) {
            for (EventCategory eventCategory : response.getCategories()) {
                WindowsEventCategory category = new WindowsEventCategory();
                category.setDescription(eventCategory.getNtEventCategoryDesc());
                category.setName(eventCategory.getNtEventCategoryName());
                category.setSize(eventCategory.getNtEventCategorySize());
                category.setType(eventCategory.getNtEventCategoryType());
                result.add(category);
            }
        }
        return result;
    }

}
