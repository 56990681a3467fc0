/*
 * Sends one manage-Windows-service request over SOAP. execute validates the domain request,
 * fetches the context, credentials and session headers and the port, builds a body holding the
 * service name and operation, and sends it. ApiFault, ActionFault and SOAPFaultException are
 * passed to handleException and its result is thrown; nothing is returned on success.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.ManageWindowsServiceRequestDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.assetcore.WindowsServiceOperation;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ManageWindowsServiceCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ManageWindowsServiceRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapManageWindowsServiceCommand extends SoapGenericAssetCoreCommand implements
        ManageWindowsServiceCommand {

    @Override
    public void execute(final ManageWindowsServiceRequest manageWindowsServiceRequest) {
        // Validation runs first, so a missing field fails before any header is fetched or any
        // request is built.
        validateWindowsServiceRequest(manageWindowsServiceRequest);

        final ContextHeaderDocument contextHeader = getAssetCoreUser();
        final IntegrationCredentialsHeaderDocument credentials = getIntegrationCredentials();
        // The session header is built from the session id that validation has just required to be
        // non-null.
        final SessionHeaderDocument sessionHeader = getSessionHeader(manageWindowsServiceRequest
                .getSessionId());
        final Soap service = getSoapPort();

        final ManageWindowsServiceRequestDocument windowsServiceRequest = getRequest(manageWindowsServiceRequest);
        try {
            service.manageWindowsService(windowsServiceRequest, contextHeader, credentials, sessionHeader);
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
     * Every listed field must be non-null. Otherwise Validate.notNull throws NullPointerException,
     * which is outside the fault handling in execute.
     */
    private void validateWindowsServiceRequest(
            final ManageWindowsServiceRequest manageWindowsServicesRequest) {
        Validate.notNull(manageWindowsServicesRequest);
        Validate.notNull(manageWindowsServicesRequest.getDeviceId());
        Validate.notNull(manageWindowsServicesRequest.getServiceName());
        Validate.notNull(manageWindowsServicesRequest.getWindowsServiceOperationType());
        Validate.notNull(manageWindowsServicesRequest.getSessionId());
    }

    private ManageWindowsServiceRequestDocument getRequest(
            final ManageWindowsServiceRequest manageWindowsServiceRequest) {
        final ManageWindowsServiceRequestDocument body = ManageWindowsServiceRequestDocument.Factory
                .newInstance();
        final ManageWindowsServiceRequestDocument.ManageWindowsServiceRequest windowsServiceRequest = body
                .addNewManageWindowsServiceRequest();
        windowsServiceRequest.setServiceName(manageWindowsServiceRequest.getServiceName());
        // The operation is matched by its string value. The text returned by the domain operation
        // type's getValue() therefore selects the schema enum constant with the same string.
        windowsServiceRequest.setOperation(WindowsServiceOperation.Enum
                .forString(manageWindowsServiceRequest.getWindowsServiceOperationType().getValue()));

        return body;
    }

}
