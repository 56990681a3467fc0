/*
 * Starts a process on a device over SOAP. execute validates the request, gathers the context,
 * credentials and session headers plus the port, and passes them to executeRunProcess.
 * executeRunProcess builds a body from the binary path, parameters and context and sends it.
 * Nothing is returned; ApiFault, ActionFault and SOAPFaultException are passed to handleException
 * and its result is thrown.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.RunProcessRequestDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.RunProcessCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.RunProcessRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapRunProcessCommand extends SoapGenericAssetCoreCommand implements RunProcessCommand {

    @Override
    public void execute(final RunProcessRequest runProcessRequest) {
        validateProcessRequest(runProcessRequest);

        final ContextHeaderDocument contextHeader = getAssetCoreUser();
        final IntegrationCredentialsHeaderDocument credentials = getIntegrationCredentials();
        final SessionHeaderDocument sessionHeader = getSessionHeader(runProcessRequest.getSessionId());
        final Soap service = getSoapPort();

        // Headers and port are passed in as arguments, so this command keeps no instance state
        // between steps.
        executeRunProcess(runProcessRequest, contextHeader, credentials, sessionHeader, service);
    }

    private void executeRunProcess(final RunProcessRequest runProcessRequest,
            final ContextHeaderDocument contextHeader, final IntegrationCredentialsHeaderDocument credentials,
            final SessionHeaderDocument sessionHeader, final Soap service) {
        
        // The body is built outside the try; only the runProcess call itself is guarded by the
        // fault catches.
        final RunProcessRequestDocument runRequest = getRunProcessRequest(runProcessRequest);
        try {
            service.runProcess(runRequest, contextHeader, credentials, sessionHeader);
        }
        catch (final ApiFault apiFaultException) {
            throw handleException(apiFaultException);
        }
        catch (final ActionFault actionFaultException) {
            throw handleException(actionFaultException);
        }
        catch (final SOAPFaultException soapFaultException) {
            throw handleException(soapFaultException);
        }
    }

    /**
     * Verify that the given object contains all the parameters required to execute the method.
     * 
     * @param runProcessRequest
     *            The validated request
     */
    private void validateProcessRequest(final RunProcessRequest runProcessRequest) {
        Validate.notNull(runProcessRequest);
        Validate.notNull(runProcessRequest.getDeviceId());
        Validate.notNull(runProcessRequest.getSessionId());
        // Of the process fields, only the binary path is required. Parameters and context are not
        // checked.
        Validate.notNull(runProcessRequest.getBinaryPath());
    }

    /**
     * Copies binary path, parameters and context into the request element exactly as given, so a
     * null parameters or context value is passed straight to the setter.
     */
    private RunProcessRequestDocument getRunProcessRequest(final RunProcessRequest runProcessRequest) {
        final RunProcessRequestDocument body = RunProcessRequestDocument.Factory.newInstance();

        final RunProcessRequestDocument.RunProcessRequest runRequest = body.addNewRunProcessRequest();
        runRequest.setBinaryPath(runProcessRequest.getBinaryPath());
        runRequest.setParams(runProcessRequest.getParameters());
        runRequest.setContext(runProcessRequest.getContext());

        return body;
    }
}
