package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreRestHelper;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetCoreCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.ErrorResponse;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GenericRestResponse;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.AssetCoreExceptionHelper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Parent class for all Asset Core commands which use the REST API of Asset Core
 */
public class RestGenericAssetCoreCommand implements AssetCoreCommand {

    /**
     * Header that carries the Asset Core session id on requests that need a session.
     */
    public static final String SESSION_HEADER_NAME = "Session-Id";
    /**
     * An error or fault code equal to "0" means success. Fault codes are compared through
     * String.valueOf, so a numeric 0 becomes "0".
     */
    public static final String NO_ERROR = "0";

    @Autowired
    private AssetCoreRestHelper _assetCoreRestHelper;

    @Autowired
    private AssetCoreExceptionHelper _assetCoreExceptionHelper;

    /**
     * Returns the WebClient associated with the common prefix of the commands
     * in REST.
     *
     * @return WebClient
     */
    public WebClient getRestClient() {
        return _assetCoreRestHelper.getRestClient();
    }

    /**
     * Returns the WebClient associated with the specific service path
     *
     * @param servicePath Prefix Service Path
     * @return WebClient
     */
    public WebClient getRestClient(String servicePath) {
        return _assetCoreRestHelper.getRestClient(servicePath);
    }

    /**
     * Injection setter for the Asset Core REST support singleton
     * @param assetCoreRestHelper
     */
    public void setAssetCoreRestHelper(AssetCoreRestHelper assetCoreRestHelper) {
        _assetCoreRestHelper = assetCoreRestHelper;
    }

	/**
	 * Injection setter for the Asset Core exception helper
	 * 
	 * @param assetCoreExceptionHelper
	 */
	public void setAssetCoreExceptionHelper(AssetCoreExceptionHelper assetCoreExceptionHelper) {
	    Validate.notNull(assetCoreExceptionHelper);
		_assetCoreExceptionHelper = assetCoreExceptionHelper;
	}

	/**
	 * Checks a response for standard errors and handles them by throwing
	 * an associated server exception.
	 * 
	 * @param restResponse
	 */
	public void checkAndHandlePossibleResponseError(GenericRestResponse restResponse) {
        // A null response counts as no error, and callers decide what a null result means.
        if (restResponse == null) {
            return;
        }
        boolean hasErrorCodeToProcess = (restResponse.getErrorCode() != null) && ! (NO_ERROR.equals(restResponse.getErrorCode()));
        // A fault whose code is null becomes the text "null", which is not NO_ERROR, so it still
        // counts as an error.
        boolean hasFaultCodeToProcess = (restResponse.getFault() != null) && ! (NO_ERROR.equals(String.valueOf(restResponse.getFault().getCode())));
        if (! hasErrorCodeToProcess && ! hasFaultCodeToProcess) {
            return;
        }
        // Without a fault only the plain error code is available
        String code = (restResponse.getFault() != null) ? String.valueOf(restResponse.getFault().getCode()) : restResponse.getErrorCode();
		// When a fault is present, its code wins over the error code. For example, errorCode "7"
		// with fault code 5 throws for "5". This method returns normally only when there is no
		// error.
		throw handleException(code);
	}

    /**
     * Translates an error code as a String to the corresponding procedure
     * exception.
     * 
     * @param errorCode
     * @return AssetManagementException or subclass exception
     */
    public AssetManagementException handleException(String errorCode) {
        return _assetCoreExceptionHelper.handleException(errorCode);
    }
    
    /**
     * Translates an exception into an AssetManagementException.
     * 
     * @param exception
     * @return AssetManagementException or subclass exception
     */
    public AssetManagementException handleException(Exception exception) {
        return _assetCoreExceptionHelper.handleException(exception);
    }

    /**
     * Handles an exception resulting from invoking a request on the provided
     * web client.
     * 
     * @param exception
     */
    protected void handleInvokationException(WebClient client, Throwable exception) {
        // Always throws, and the client argument is ignored. The order matters: an existing
        // AssetManagementException is rethrown first, so errors raised inside a caller's try block
        // are not wrapped a second time.
        NopUtils.unused(client);

        if (exception instanceof AssetManagementException) {
            throw (AssetManagementException) exception;
        }
        if (exception instanceof WebApplicationException) {
    		WebApplicationException serverWebApplicationException = (WebApplicationException) exception;
    		Response errorResponse = serverWebApplicationException.getResponse();
    		if (errorResponse != null) {
    			int responseStatus = errorResponse.getStatus();
    			// HTTP 401 maps to NO_DEFAULT_USER_ACCOUNT_ERROR before the body is read for a
    			// fault code.
    			if (responseStatus == Response.Status.UNAUTHORIZED.getStatusCode()) {
                    throw new AssetManagementException(AssetManagementServiceErrorCode.NO_DEFAULT_USER_ACCOUNT_ERROR, exception);
    			}
                // Any other status whose body carries a fault code is translated through the
                // error-code helper.
                Integer code = null;
                try {
                    code = extractFaultErrorCode(serverWebApplicationException);
                } catch (ProcessingException readException) {
                    // A body that cannot be read as an error document carries no fault code
                }
                if (code != null) {
                    throw handleException(code.toString());
                }
    		}
    	}

    	// Everything else falls through to here and becomes ASSET_MANAGEMENT_ERROR with the
    	// original cause kept. That includes non-web exceptions, a missing response and a body
    	// without a fault.
    	throw new AssetManagementException(AssetManagementServiceErrorCode.ASSET_MANAGEMENT_ERROR, exception);
    }

	/**
	 * Returns null when there is no response or the body has no fault. readEntity consumes the
	 * response body, so it cannot be read again afterwards unless it was buffered.
	 */
	public Integer extractFaultErrorCode(WebApplicationException ex) {
		Response r = ex.getResponse();
		if (r != null) {
			ErrorResponse error = r.readEntity(ErrorResponse.class);
			if (error != null && error.getFault() != null) {
				return error.getFault().getCode();
			}
		}
		return null;
	}
}
