/*
 * Checks over SOAP whether a device can be reached. execute validates the request, fetches the
 * port and the context and credentials headers, sends a body holding only the device id, and
 * interprets the returned status. Status 0 or 1 raises an AssetManagementException with a
 * reachability error code; any other status returns true. The whole sequence sits in one try, so
 * the three SOAP fault types from the call go through handleException.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.PingDeviceRequestDocument;
import com.lorlarix.footprints.assetcore.PingDeviceResponseDocument;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.PingDeviceCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapPingDeviceCommand extends SoapGenericAssetCoreCommand implements PingDeviceCommand {

    @Override
    public boolean execute(final PingDeviceRequest pingDeviceRequest) {
        // Validation also sits inside this try, but only the three fault types are caught. A
        // NullPointerException from validateRequest therefore passes through as thrown.
        try {
            validateRequest(pingDeviceRequest);

            final Soap port = getSoapPort();
            final ContextHeaderDocument contextHeader = getAssetCoreUser();
            final IntegrationCredentialsHeaderDocument credentials = getIntegrationCredentials();

            final PingDeviceRequestDocument body = getRequest(pingDeviceRequest);
            // Ping sends only the context and credentials headers; no session header is built.
            final PingDeviceResponseDocument responseDocument = port.pingDevice(body, contextHeader, credentials);
            final PingDeviceResponseDocument.PingDeviceResponse response = responseDocument.getPingDeviceResponse();
            return getResponse(response);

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
     * @param request
     *            The validated request
     */
    private void validateRequest(final PingDeviceRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        // The session id must be non-null here, although it is not sent in the ping body.
        Validate.notNull(request.getSessionId());
    }

    /**
     * Never returns false, so callers see either true or an exception. For example, status 0
     * throws PING_DEVICE_NOT_REACHABLE, status 1 throws PING_AC_NOT_REACHABLE, and status 2
     * returns true.
     */
    private boolean getResponse(final PingDeviceResponseDocument.PingDeviceResponse response) {
        final int status = response.getStatus();
        if (status == 0) {
            final AssetManagementException assetManagementException = new AssetManagementException(
                    AssetManagementServiceErrorCode.PING_DEVICE_NOT_REACHABLE);
            throw assetManagementException;
        }
        else if (status == 1) {
            final AssetManagementException assetManagementException = new AssetManagementException(
                    AssetManagementServiceErrorCode.PING_AC_NOT_REACHABLE);
            throw assetManagementException;
        }
        else {
            return true;
        }
    }

    /**
     * The body carries the device id and nothing else.
     */
    private PingDeviceRequestDocument getRequest(final PingDeviceRequest request) {
        final PingDeviceRequestDocument body = PingDeviceRequestDocument.Factory.newInstance();
        final PingDeviceRequestDocument.PingDeviceRequest internalRequest = body.addNewPingDeviceRequest();
        internalRequest.setDeviceId(request.getDeviceId());

        return body;
    }

}
