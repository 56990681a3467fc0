/*
 * Lists the subkeys under one Windows registry key on a device by calling the AssetCore SOAP
 * service. execute checks the request, fills the four header and port fields, builds a request
 * body holding the key's path and root, makes the call and returns the key names from the reply.
 * The fields hold per-call state that initializeComponents writes and execute reads, so they must
 * be set before the service call. The prototype scope gives each lookup of the bean its own
 * instance.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.GetWindowsRegistryKeysRequestDocument;
import com.lorlarix.footprints.assetcore.GetWindowsRegistryKeysResponseDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.assetcore.WindowsRegistryRootKey;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsRegistryKeysCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryConstants;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;

import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapGetWindowsRegistryKeysCommand extends SoapGenericAssetCoreCommand implements GetWindowsRegistryKeysCommand {

	/**
	 * Headers and SOAP port for the current call, null until initializeComponents sets them.
	 */
	private ContextHeaderDocument _contextHeader;
	private IntegrationCredentialsHeaderDocument _credentials;
	private SessionHeaderDocument _sessionHeader;
	private Soap _service;
	
	@Override
	public List<String> execute(WindowsRegistryRequest windowsRegistryKeyRequest) {
		
		// The checks run first, so a missing field fails with a NullPointerException from Validate
		// before any header or port is fetched.
		validateWindowsRegistryRequest(windowsRegistryKeyRequest);
		// Must come before the service call below, which reads all four fields.
		initializeComponents(windowsRegistryKeyRequest);
		
		GetWindowsRegistryKeysRequestDocument body = getRequest(windowsRegistryKeyRequest);
		GetWindowsRegistryKeysResponseDocument.GetWindowsRegistryKeysResponse response = null;
		
		// Each of the three fault types goes to the inherited handleException and the exception it
		// returns is thrown, so execute either returns a list or throws.
		try {
			GetWindowsRegistryKeysResponseDocument windowsRegistryKeys = _service.getWindowsRegistryKeys(body, _contextHeader, _credentials, _sessionHeader);
			response = windowsRegistryKeys.getGetWindowsRegistryKeysResponse();	
			
		} catch (ApiFault apiFaultException) {
			throw handleException(apiFaultException);
		} catch (ActionFault actionFaultException) {
			throw handleException(actionFaultException);
		} catch(SOAPFaultException soapFaultException) {
			throw handleException(soapFaultException);
		}
		
		return getResponse(response);
	}
	
	private void validateWindowsRegistryRequest(WindowsRegistryRequest request) {
		
		Validate.notNull(request);
		Validate.notNull(request.getDeviceId());
		Validate.notNull(request.getSessionId());
		Validate.notNull(request.getPath());
		// The root must be non-null because getRequest switches on it.
		Validate.notNull(request.getRoot());
	}
	
	private void initializeComponents(WindowsRegistryRequest request) {
		_contextHeader = getAssetCoreUser();
		_credentials = getIntegrationCredentials();
		// Only the session header is built from the request; the context, credentials and port
		// come from the base class.
		_sessionHeader = getSessionHeader(request.getSessionId());
		_service = getSoapPort();
	}
	
	private GetWindowsRegistryKeysRequestDocument getRequest(WindowsRegistryRequest request) {
		GetWindowsRegistryKeysRequestDocument body = GetWindowsRegistryKeysRequestDocument.Factory.newInstance();
		// The request element and then its key element have to be added before they can be read
		// back and filled.
		body.addNewGetWindowsRegistryKeysRequest();
		
		body.getGetWindowsRegistryKeysRequest().addNewKey();
		body.getGetWindowsRegistryKeysRequest().getKey().setPath(request.getPath());
		
		// Maps the request's root code to the AssetCore root key; unknown codes fall back to HKEY_LOCAL_MACHINE
		switch(request.getRoot()) {
			case WindowsRegistryConstants.HKEY_LOCAL_MACHINE:
				body.getGetWindowsRegistryKeysRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_LOCAL_MACHINE);
				break;
			case WindowsRegistryConstants.HKEY_CURRENT_USER:
				body.getGetWindowsRegistryKeysRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_CURRENT_USER);
				break;
			case WindowsRegistryConstants.HKEY_USERS:
				body.getGetWindowsRegistryKeysRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_USERS);
				break;
			case WindowsRegistryConstants.HKEY_CLASSES_ROOT:
				body.getGetWindowsRegistryKeysRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_CLASSES_ROOT);
				break;
			case WindowsRegistryConstants.HKEY_CURRENT_CONFIG:
				body.getGetWindowsRegistryKeysRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_CURRENT_CONFIG);
				break;
			default:
				body.getGetWindowsRegistryKeysRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_LOCAL_MACHINE);
				break;
		}
		
		return body;
	}
	
	/**
	 * Returns the service's key list as it is, with no copying or filtering.
	 */
	public List<String> getResponse(GetWindowsRegistryKeysResponseDocument.GetWindowsRegistryKeysResponse response) {		
		return response.getKeysList();
	}	
}
