/*
 * Reads the values stored under one Windows registry key on a device through the AssetCore SOAP
 * service and turns them into domain WindowsRegistryValue objects. execute validates the request,
 * then sets the headers and SOAP port in instance fields through initializeComponents. It builds a
 * request body holding the key's path and root, calls the service and hands the reply to
 * getResponse. getResponse copies each value's name and data and translates its numeric type code
 * into a WindowsRegistryConstants type. The fields carry state from initializeComponents to the
 * service call, so that method must run first.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.GetWindowsRegistryValuesRequestDocument;
import com.lorlarix.footprints.assetcore.GetWindowsRegistryValuesResponseDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.assetcore.WindowsRegistryRootKey;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsRegistryValuesCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryConstants;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapGetWindowsRegistryValuesCommand extends SoapGenericAssetCoreCommand implements GetWindowsRegistryValuesCommand 
{

	/**
	 * Per-call headers and port, null until initializeComponents sets them.
	 */
	private ContextHeaderDocument _contextHeader;
	private IntegrationCredentialsHeaderDocument _credentials;
	private SessionHeaderDocument _sessionHeader;
	private Soap _service;

	@Override
	public List<WindowsRegistryValue> execute(WindowsRegistryRequest windowsRegistryRequest) {

		// A null request, or a null device id, session id, path or root, stops here with a
		// NullPointerException before any header is built.
		validateWindowsRegistryRequest(windowsRegistryRequest);
		initializeComponents(windowsRegistryRequest);

		GetWindowsRegistryValuesRequestDocument body = getRequest(windowsRegistryRequest);
		GetWindowsRegistryValuesResponseDocument.GetWindowsRegistryValuesResponse response = null;

		try {
			// Each SOAP fault type below goes through the inherited handleException and the
			// exception it returns is thrown, so no partial list is ever returned.
			GetWindowsRegistryValuesResponseDocument responseDocument = _service.getWindowsRegistryValues(body, _contextHeader, _credentials,_sessionHeader);
			response = responseDocument.getGetWindowsRegistryValuesResponse();

		} catch (ApiFault apiFaultException) {
			throw handleException(apiFaultException);
		} catch (ActionFault actionFaultException) {
			throw handleException(actionFaultException);
		} catch (SOAPFaultException soapFaultException) {
			throw handleException(soapFaultException);
		}

		return getResponse(response);
	}

	private void validateWindowsRegistryRequest(WindowsRegistryRequest request) {

		Validate.notNull(request);
		Validate.notNull(request.getDeviceId());
		Validate.notNull(request.getSessionId());
		Validate.notNull(request.getPath());
		// Root is required because getRequest switches on it.
		Validate.notNull(request.getRoot());
	}

	private void initializeComponents(WindowsRegistryRequest request) {
		_contextHeader = getAssetCoreUser();
		_credentials = getIntegrationCredentials();
		// Only the session header depends on the request; the context, credentials and port come
		// from the base class.
		_sessionHeader = getSessionHeader(request.getSessionId());
		_service = getSoapPort();
	}

	private GetWindowsRegistryValuesRequestDocument getRequest(
			WindowsRegistryRequest request) {
		GetWindowsRegistryValuesRequestDocument body = GetWindowsRegistryValuesRequestDocument.Factory.newInstance();
		body.addNewGetWindowsRegistryValuesRequest();

		// The key element is added first so that getKey() below has an element to set the path and
		// root on.
		body.getGetWindowsRegistryValuesRequest().addNewKey();
		body.getGetWindowsRegistryValuesRequest().getKey().setPath(request.getPath());

		// Maps the request's root code to the AssetCore root key; unknown codes fall back to HKEY_LOCAL_MACHINE
		switch (request.getRoot()) {
		case WindowsRegistryConstants.HKEY_LOCAL_MACHINE:
			body.getGetWindowsRegistryValuesRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_LOCAL_MACHINE);
			break;
		case WindowsRegistryConstants.HKEY_CURRENT_USER:
			body.getGetWindowsRegistryValuesRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_CURRENT_USER);
			break;
		case WindowsRegistryConstants.HKEY_USERS:
			body.getGetWindowsRegistryValuesRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_USERS);
			break;
		case WindowsRegistryConstants.HKEY_CLASSES_ROOT:
			body.getGetWindowsRegistryValuesRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_CLASSES_ROOT);
			break;
		case WindowsRegistryConstants.HKEY_CURRENT_CONFIG:
			body.getGetWindowsRegistryValuesRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_CURRENT_CONFIG);
			break;
		default:
			body.getGetWindowsRegistryValuesRequest().getKey().setRoot(WindowsRegistryRootKey.HKEY_LOCAL_MACHINE);
			break;
		}
		return body;
	}

	public List<WindowsRegistryValue> getResponse(GetWindowsRegistryValuesResponseDocument.GetWindowsRegistryValuesResponse response) {
		// Built fresh on each call; a null response yields this empty list rather than null.
		List<WindowsRegistryValue> result = new ArrayList<WindowsRegistryValue>();
		
		if (response != null) {
			WindowsRegistryValue regValue;
			
			// Values are copied in the order the service lists them, one domain object per SOAP
			// value.
			for(com.lorlarix.footprints.assetcore.WindowsRegistryValue soapValue : response.getValuesList()) {
				regValue = new WindowsRegistryValue();

				regValue.setData(soapValue.getData());
				regValue.setName(soapValue.getName());
				
				// Maps the AssetCore value type code to the domain type code; unknown codes map to 1001
				switch(soapValue.getType().intValue()) {
					case 1:
						regValue.setType(WindowsRegistryConstants.REG_NONE);
						break;
					case 2:
						regValue.setType(WindowsRegistryConstants.REG_SZ);
						break;
					case 3:
						regValue.setType(WindowsRegistryConstants.REG_EXPAND_SZ);
						break;
					case 4:
						regValue.setType(WindowsRegistryConstants.REG_BINARY);
						break;
					case 5:
						regValue.setType(WindowsRegistryConstants.REG_DWORD);
						break;
					case 8:
						regValue.setType(WindowsRegistryConstants.REG_MULTI_SZ);
						break;
					default:
						regValue.setType(WindowsRegistryConstants.REG_SZ);
						break;
				}
				
				result.add(regValue);
			}
		}
		return result;
	}
}
