/*
 * Asks the asset core REST service to end one or more processes on a device with a single DELETE.
 * execute validates the request and sets the Session-Id header. It fills the path template with
 * the device id and with the keys of the request's process map joined by commas. The error-shaped
 * reply then goes through the inherited error check.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.TerminateProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.ErrorResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.TerminateProcessRequest;

import java.util.Collection;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class RestTerminateProcessCommand extends RestGenericAssetCoreCommand
        implements TerminateProcessCommand {

    private static final String SERVICE_PATH = "/device/{deviceId}/process/{processIds}";

    @Override
    public void execute(TerminateProcessRequest terminateProcessRequest) {
        validateProcessRequest(terminateProcessRequest);

        WebClient client = getRestClient();

        client.header("Session-Id",terminateProcessRequest.getSessionId());

        // Only the map keys are sent, as the process ids, and the map values are not used here.
        // The id order follows the map's own iteration order.
        client.path(SERVICE_PATH, terminateProcessRequest.getDeviceId(),
                getProcessIdsAsCommaSeparatedString(terminateProcessRequest
                        .getProcesses().keySet()));

        ErrorResponse response = null;
		try {
            response = client.invoke("DELETE",
                    null, ErrorResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // This call sits outside the try, so its exceptions reach the caller directly.
        checkAndHandlePossibleResponseError(response);

    }

    private void validateProcessRequest(
            TerminateProcessRequest terminateProcessRequest) {
        Validate.notNull(terminateProcessRequest);
        Validate.notNull(terminateProcessRequest.getDeviceId());
        Validate.notNull(terminateProcessRequest.getSessionId());
        // Only the map is checked for null. An empty map passes and yields an empty process-id
        // segment in the path.
        Validate.notNull(terminateProcessRequest.getProcesses());
    }

    /**
     * Appends each id plus a comma, then cuts the last character: ids 12 and 34 give "12,34," and
     * are trimmed to "12,34". An empty collection leaves the builder empty, so the length check
     * skips the trim and returns "".
     */
    private String getProcessIdsAsCommaSeparatedString(
            final Collection<String> processIds) {
        StringBuilder csvProcessIds = new StringBuilder();
        for (String processId : processIds) {
            csvProcessIds.append(processId).append(",");
        }
        if (csvProcessIds.length() > 0) {
            return csvProcessIds.substring(0, csvProcessIds.length() - 1);
        } else {
            return csvProcessIds.toString();
        }
    }
}
