/*
 * Opens a device session over SOAP and returns its id. execute validates the request, fetches the
 * context and credentials headers and the port, and sends a body holding the device id plus the
 * device user and password. It then copies the session id from the SOAP response into a new
 * OpenSessionResponse. Unlike the other commands here, no session header is sent with this call.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.Credentials;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.OpenSessionRequestDocument;
import com.lorlarix.footprints.assetcore.OpenSessionResponseDocument;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.OpenSessionCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionResponse;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapOpenSessionCommand extends SoapGenericAssetCoreCommand implements OpenSessionCommand {

    @Override
    public OpenSessionResponse execute(final OpenSessionRequest openSessionRequest) {
        validateOpenSessionRequest(openSessionRequest);

        final ContextHeaderDocument contextHeader = getAssetCoreUser();
        final IntegrationCredentialsHeaderDocument credentials = getIntegrationCredentials();
        final Soap service = getSoapPort();

        // Assigned only inside the try. Every catch throws, so the variable is definitely assigned
        // when execution reaches parseResponse.
        OpenSessionResponseDocument.OpenSessionResponse response;
        final OpenSessionRequestDocument sessionBody = getRequest(openSessionRequest);

        try {
            final OpenSessionResponseDocument sessionResponse = service.openSession(sessionBody, contextHeader,
                    credentials);
            response = sessionResponse.getOpenSessionResponse();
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

        return parseResponse(response);
    }

    /**
     * Verify that the given object contains all the parameters required to execute the method.
     * 
     * @param openSessionRequest
     *            The validated request
     */
    private void validateOpenSessionRequest(final OpenSessionRequest openSessionRequest) {
        Validate.notNull(openSessionRequest);
        // Only the request and the device id are required. User and password are copied into the
        // credentials as given, even when they are null.
        Validate.notNull(openSessionRequest.getDeviceId());
    }

    private OpenSessionRequestDocument getRequest(final OpenSessionRequest openSessionRequest) {
        final OpenSessionRequestDocument openSessionParameters = OpenSessionRequestDocument.Factory.newInstance();
        final OpenSessionRequestDocument.OpenSessionRequest sessionBody = openSessionParameters.addNewOpenSessionRequest();
        // addNewDeviceCredentials creates the credentials child element, which the following lines
        // fill in.
        final Credentials credentials = sessionBody.addNewDeviceCredentials();
        credentials.setUser(openSessionRequest.getUser());
        credentials.setPassword(openSessionRequest.getPassword());
        sessionBody.setDeviceCredentials(credentials);
        sessionBody.setDeviceId(openSessionRequest.getDeviceId());

        return openSessionParameters;
    }

    /**
     * Builds the domain response from the SOAP response.
     */
    private OpenSessionResponse parseResponse(
            final OpenSessionResponseDocument.OpenSessionResponse soapResponse) {
        final OpenSessionResponse response = new OpenSessionResponse();
        // The session id is the only field carried over from the SOAP response.
        response.setSessionId(soapResponse.getSessionId());

        return response;

    }
}
