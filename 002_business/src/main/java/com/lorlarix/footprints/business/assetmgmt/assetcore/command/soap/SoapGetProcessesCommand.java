/*
 * Fetches one page of running processes from AssetCore over SOAP and returns them as domain
 * Process objects with the server's total count. execute validates the request, builds the
 * context, credentials and session headers through the base class, builds a paging body, and calls
 * getProcesses. Faults from the call are turned into AssetManagementException, and a successful
 * response is converted outside the try block. Prototype scope gives every container lookup a
 * fresh instance.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.GetProcessesRequestDocument;
import com.lorlarix.footprints.assetcore.GetProcessesResponseDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.Paging;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetProcessesCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.Process;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapGetProcessesCommand extends SoapGenericAssetCoreCommand implements GetProcessesCommand {

    @Override
    public ProcessResponse execute(ProcessRequest processRequest) {
        // Validation runs first, so a null request, device id or session id fails with
        // NullPointerException before any configuration or user lookup happens.
        validateProcessRequest(processRequest);
        final ContextHeaderDocument contextHeader = getAssetCoreUser();
        final IntegrationCredentialsHeaderDocument credentials = getIntegrationCredentials();
        final SessionHeaderDocument sessionHeader = getSessionHeader(processRequest.getSessionId());
        final Soap service = getSoapPort();
        final GetProcessesRequestDocument processesRequest = getRequest(processRequest);
        GetProcessesResponseDocument.GetProcessesResponse response;
        try {
            // All three headers travel with the body; the session header carries the request's
            // session id.
            GetProcessesResponseDocument processesResponse = service.getProcesses(processesRequest, contextHeader, credentials, sessionHeader);
            response = processesResponse.getGetProcessesResponse();
        } catch (ApiFault apiFaultException) {
            // Each catch throws, so response is only read below when the call succeeded.
            throw handleException(apiFaultException);
        } catch (ActionFault actionFaultException) {
            throw handleException(actionFaultException);
        } catch (SOAPFaultException soapFaultException) {
            // SOAPFaultException resolves to the base handleException(Exception) overload, which
            // delegates to the exception helper.
            throw handleException(soapFaultException);
        }
        return getResponse(response);
    }

    /**
     * Converts server processes one to one. A null list gives an empty list, and a null element
     * still adds an empty Process, so [p1, null] yields two entries, the second with no fields
     * set.
     */
    private List<Process> toProcess(List<com.lorlarix.footprints.assetcore.Process> soapProcesses) {
        List<Process> processes = new ArrayList<Process>();
        if (soapProcesses == null) {
            return processes;
        }

        // Order is preserved, so results stay in server order.
        for (com.lorlarix.footprints.assetcore.Process soapProcess : soapProcesses) {
            Process process = new Process();
            if (soapProcess != null) {
                process.setId(soapProcess.getId());
                process.setBinaryName(soapProcess.getBinaryName());
                process.setBinaryPath(soapProcess.getBinaryPath());
                process.setCurrentCpu(soapProcess.getCurrentCpu());
                process.setMemory(soapProcess.getMemory());
                process.setOwner(soapProcess.getOwner());
                process.setParentId(soapProcess.getParentId());
                process.setThreadCount(soapProcess.getThreadCount());
                process.setTotalCpu(soapProcess.getTotalCpu());
                process.setVirtualMemory(soapProcess.getVirtualMemory());
            }
            processes.add(process);
        }
        return processes;
    }

    private void validateProcessRequest(ProcessRequest processRequest) {
        Validate.notNull(processRequest);
        Validate.notNull(processRequest.getDeviceId());
        Validate.notNull(processRequest.getSessionId());
    }

    private GetProcessesRequestDocument getRequest(ProcessRequest processRequest) {
        final GetProcessesRequestDocument body = GetProcessesRequestDocument.Factory.newInstance();
        final GetProcessesRequestDocument.GetProcessesRequest processesRequest =  body.addNewGetProcessesRequest();

        // The page number is sent as the offset as is, without multiplying by page size;
        // pageNumber 2 with pageSize 25 gives offset 2 and count 25.
        final Paging paging = processesRequest.addNewPaging();
        paging.setCount(processRequest.getPageSize());
        paging.setOffset(processRequest.getPageNumber());
        processesRequest.setPaging(paging);
        return body;
    }

    /**
     * The total count comes from the server and can exceed the number of processes in this page.
     */
    private ProcessResponse getResponse(GetProcessesResponseDocument.GetProcessesResponse getProcessesResponse) {
        List<Process> processes = toProcess(getProcessesResponse.getProcessList());
        ProcessResponse processResponse = new ProcessResponse();
        processResponse.setProcesses(processes);
        processResponse.setTotalCount(getProcessesResponse.getTotalCount());
        return processResponse;
    }
}
