/*
 * Reads one page of a device's process table and maps it to domain Process objects. The request
 * must carry a device id and a session id. The session id travels in the Session-Id header, and
 * the page number and page size go out as the offset and count query parameters. Call failures are
 * converted by handleInvokationException, while error codes inside a reply are checked after the
 * call, outside the try.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetProcessesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetProcessesResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.Process;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * REST implementation of the command which provides information on applications
 * running on the device, checks the process table.
 * 
 */
@Component
@Scope("prototype")
public class RestGetProcessesCommand extends RestGenericAssetCoreCommand implements GetProcessesCommand {

    private static final String SERVICE_PATH = "/device/{deviceId}/processes";

    @Override
    public ProcessResponse execute(ProcessRequest processRequest) {
        validateProcessRequest(processRequest);

        WebClient client = getRestClient();
        client.header(SESSION_HEADER_NAME, processRequest.getSessionId());
        client.path(SERVICE_PATH, processRequest.getDeviceId());
        // Page number and page size are sent as given, so page 2 of size 50 becomes
        // offset=2&count=50.
        client.query("offset", processRequest.getPageNumber()).query("count", processRequest.getPageSize());
        GetProcessesResponse restResponse = null;
        try {
            restResponse = client.get(GetProcessesResponse.class);
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        // Error checking runs outside the try, so an error code in the reply throws its mapped
        // exception directly.
        if (restResponse != null) {
            checkAndHandlePossibleResponseError(restResponse);
            ProcessResponse response = new ProcessResponse();
            response.setTotalCount(restResponse.getTotal());
            List<Process> processes = toProcess(restResponse.getProcesses());
            response.setProcesses(processes);
            return response;
        }
        return null;
    }

    /**
     * Converts each REST process into a domain Process; a null input list yields an empty,
     * modifiable list.
     */
    private List<Process> toProcess(List<com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.Process> restProcesses) {
        List<Process> processes = new ArrayList<>();
        if (restProcesses == null) {
            return processes;
        }

        for (com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.Process restProcess : restProcesses) {
            Process process = new Process();
            // A null entry still adds an empty Process, so the result holds exactly as many items
            // as the reply list.
            if (restProcess != null) {
                process.setId(restProcess.getProcessID());
                process.setBinaryName(restProcess.getProcessName());
                process.setBinaryPath(restProcess.getProcessPath());
                process.setCurrentCpu(restProcess.getProcessCurrentCpu());
                process.setMemory(restProcess.getProcessMemoryUsed());
                process.setOwner(restProcess.getProcessOwner());
                process.setParentId(restProcess.getProcessParentID());
                process.setThreadCount(restProcess.getProcessThreadsCount());
                process.setTotalCpu(restProcess.getProcessTotalCpu());
                process.setVirtualMemory(restProcess.getProcessMemoryVirtual());
            }

            processes.add(process);
        }

        return processes;
    }

    /**
     * Validate throws NullPointerException before any client is built when the request, device id
     * or session id is null.
     */
    private void validateProcessRequest(ProcessRequest processRequest) {
        Validate.notNull(processRequest);
        Validate.notNull(processRequest.getDeviceId());
        Validate.notNull(processRequest.getSessionId());
    }

}
