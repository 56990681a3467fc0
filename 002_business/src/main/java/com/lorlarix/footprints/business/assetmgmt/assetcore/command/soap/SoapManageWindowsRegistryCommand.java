/*
 * Turns a WindowsRegistryRequest into one of four SOAP registry calls: create key, delete key,
 * create value or delete value. execute first checks the fields every operation needs. It then
 * stores the context, credentials and session headers and the SOAP port in instance fields, and
 * switches on the operation code. Each branch builds an XMLBeans request document from the request
 * and sends it together with those stored headers. Integer root and value-type codes are mapped to
 * schema enums, and an unknown operation, root or type code is wrapped by handleException and
 * thrown before anything is sent.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.CreateWindowsRegistryKeyRequestDocument;
import com.lorlarix.footprints.assetcore.CreateWindowsRegistryValueRequestDocument;
import com.lorlarix.footprints.assetcore.DeleteWindowsRegistryKeyRequestDocument;
import com.lorlarix.footprints.assetcore.DeleteWindowsRegistryValueRequestDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.assetcore.WindowsRegistryRootKey;
import com.lorlarix.footprints.assetcore.WindowsRegistryValueType;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ManageWindowsRegistryCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryConstants;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SoapManageWindowsRegistryCommand extends SoapGenericAssetCoreCommand implements
        ManageWindowsRegistryCommand {

    /**
     * These four fields are written only by initializeComponents and read by the four operation
     * methods, so those methods work only after execute has called initializeComponents for the
     * current request.
     */
    private ContextHeaderDocument _contextHeader;
    private IntegrationCredentialsHeaderDocument _credentials;
    private SessionHeaderDocument _sessionHeader;
    /**
     * Port whose registry methods each take a request body followed by the context, credentials
     * and session headers held in the fields above.
     */
    private Soap _service;

    @Override
    public void execute(final WindowsRegistryRequest windowsRegistryRequest) {
        // Runs before anything else so that the switch below never sees a null operation code. A
        // missing field fails with the NullPointerException that Validate.notNull throws, and that
        // exception is not passed through handleException.
        validateGenericWindowsRegistryRequest(windowsRegistryRequest);
        // Must come before the switch, because every branch sends its request using the header and
        // port fields filled here.
        initializeComponents(windowsRegistryRequest);

        // Each known constant dispatches to one build-and-send method. For example, CREATE_VALUE
        // builds a value request and calls createWindowsRegistryValue on the port.
        switch (windowsRegistryRequest.getOperation()) {
            case WindowsRegistryConstants.CREATE_KEY:
                createRegistryKey(windowsRegistryRequest);
                break;
            case WindowsRegistryConstants.DELETE_KEY:
                deleteRegistryKey(windowsRegistryRequest);
                break;
            case WindowsRegistryConstants.CREATE_VALUE:
                createRegistryValue(windowsRegistryRequest);
                break;
            case WindowsRegistryConstants.DELETE_VALUE:
                deleteRegistryValue(windowsRegistryRequest);
                break;
            default:
                // Any other operation code is wrapped by handleException and thrown, so no SOAP
                // call is made.
                throw handleException(new IllegalArgumentException("No valid Operation was passed."));
        }
    }

    /**
     * Fields that every operation needs. The value name, data and type are checked only by the
     * value-specific validators below.
     */
    private void validateGenericWindowsRegistryRequest(
            final WindowsRegistryRequest request) {
        Validate.notNull(request);
        Validate.notNull(request.getDeviceId());
        Validate.notNull(request.getSessionId());
        Validate.notNull(request.getPath());
        Validate.notNull(request.getRoot());
        Validate.notNull(request.getOperation());
    }

    /**
     * Deleting a value also needs the value name, which getDeleteValueRequest writes directly onto
     * the request element.
     */
    private void validateWindowsRegistryRequestForDeleteValue(
            final WindowsRegistryRequest request) {
        validateGenericWindowsRegistryRequest(request);
        Validate.notNull(request.getValueName());
    }

    /**
     * Creating a value needs data, name and type, because all three are written into the value
     * child of the request.
     */
    private void validateWindowsRegistryRequestForCreateValue(
            final WindowsRegistryRequest request) {
        validateGenericWindowsRegistryRequest(request);
        Validate.notNull(request.getValueData());
        Validate.notNull(request.getValueName());
        Validate.notNull(request.getValueType());
    }

    /**
     * Headers come from the base class. The session header is built from this request's session
     * id, so each execute call sends the session named by its own request.
     */
    private void initializeComponents(
            final WindowsRegistryRequest request) {
        _contextHeader = getAssetCoreUser();
        _credentials = getIntegrationCredentials();
        _sessionHeader =getSessionHeader(request.getSessionId());
        _service = getSoapPort();
    }

    /**
     * Each addNew call creates a child element that the getter on the following line then returns.
     * That order has to hold: the key child must exist before its path and root can be set.
     */
    private CreateWindowsRegistryKeyRequestDocument getCreateKeyRequest(
            final WindowsRegistryRequest request) {
        final CreateWindowsRegistryKeyRequestDocument body = CreateWindowsRegistryKeyRequestDocument.Factory
                .newInstance();
        body.addNewCreateWindowsRegistryKeyRequest();
        body.getCreateWindowsRegistryKeyRequest().addNewKey();
        body.getCreateWindowsRegistryKeyRequest().getKey().setPath(request.getPath());
        body.getCreateWindowsRegistryKeyRequest().getKey().setRoot(transformRoot(request.getRoot()));
        return body;
    }

    /**
     * Same shape as the create-key body, built under the delete-key element instead: one key with
     * the path and the mapped root.
     */
    private DeleteWindowsRegistryKeyRequestDocument getDeleteKeyRequest(
            final WindowsRegistryRequest request) {
        final DeleteWindowsRegistryKeyRequestDocument body = DeleteWindowsRegistryKeyRequestDocument.Factory
                .newInstance();
        body.addNewDeleteWindowsRegistryKeyRequest();
        body.getDeleteWindowsRegistryKeyRequest().addNewKey();
        body.getDeleteWindowsRegistryKeyRequest().getKey().setPath(request.getPath());
        body.getDeleteWindowsRegistryKeyRequest().getKey().setRoot(transformRoot(request.getRoot()));
        return body;
    }

    /**
     * Adds both a key child and a value child, then fills in the key's path and root and the
     * value's data and name. The value type is chosen from the integer code further down.
     */
    private CreateWindowsRegistryValueRequestDocument getCreateValueRequest(
            final WindowsRegistryRequest request) {
        final CreateWindowsRegistryValueRequestDocument body = CreateWindowsRegistryValueRequestDocument.Factory
                .newInstance();
        body.addNewCreateWindowsRegistryValueRequest();

        body.getCreateWindowsRegistryValueRequest().addNewKey();
        body.getCreateWindowsRegistryValueRequest().addNewValue();
        body.getCreateWindowsRegistryValueRequest().getKey().setPath(request.getPath());
        body.getCreateWindowsRegistryValueRequest().getKey().setRoot(transformRoot(request.getRoot()));
        body.getCreateWindowsRegistryValueRequest().getValue().setData(request.getValueData());
        body.getCreateWindowsRegistryValueRequest().getValue().setName(request.getValueName());

        // Inits with default value
        body.getCreateWindowsRegistryValueRequest().getValue()
                .setType(WindowsRegistryValueType.REG_BINARY);

        // Each known code replaces the REG_BINARY preset with the matching schema enum. For
        // example, REG_DWORD sets WindowsRegistryValueType.REG_DWORD. An unknown code throws, so
        // no body is returned for it.
        switch (request.getValueType()) {
            case WindowsRegistryConstants.REG_NONE: {
                body.getCreateWindowsRegistryValueRequest().getValue()
                        .setType(WindowsRegistryValueType.REG_NONE);
            }
                break;
            case WindowsRegistryConstants.REG_DWORD: {
                body.getCreateWindowsRegistryValueRequest().getValue()
                        .setType(WindowsRegistryValueType.REG_DWORD);
            }
                break;
            case WindowsRegistryConstants.REG_EXPAND_SZ: {
                body.getCreateWindowsRegistryValueRequest().getValue()
                        .setType(WindowsRegistryValueType.REG_EXPAND_SZ);
            }
                break;
            case WindowsRegistryConstants.REG_MULTI_SZ: {
                body.getCreateWindowsRegistryValueRequest().getValue()
                        .setType(WindowsRegistryValueType.REG_MULTI_SZ);
            }
                break;
            case WindowsRegistryConstants.REG_SZ: {
                body.getCreateWindowsRegistryValueRequest().getValue()
                        .setType(WindowsRegistryValueType.REG_SZ);
            }
                break;
            case WindowsRegistryConstants.REG_BINARY: {
                body.getCreateWindowsRegistryValueRequest().getValue()
                        .setType(WindowsRegistryValueType.REG_BINARY);
            }
                break;
            default: {
                throw handleException(new IllegalArgumentException("No valid registry value type was passed."));
            }
        }
        return body;
    }

    /**
     * Unlike the create-value body, only a key child is added, and the value name is set directly
     * on the request element.
     */
    private DeleteWindowsRegistryValueRequestDocument getDeleteValueRequest(
            final WindowsRegistryRequest request) {
        final DeleteWindowsRegistryValueRequestDocument body = DeleteWindowsRegistryValueRequestDocument.Factory
                .newInstance();

        body.addNewDeleteWindowsRegistryValueRequest();
        body.getDeleteWindowsRegistryValueRequest().addNewKey();
        body.getDeleteWindowsRegistryValueRequest().getKey().setPath(request.getPath());
        body.getDeleteWindowsRegistryValueRequest().setName(request.getValueName());
        body.getDeleteWindowsRegistryValueRequest().getKey().setRoot(transformRoot(request.getRoot()));

        return body;
    }

    /**
     * Maps the domain root constants to schema root enums. The null initial value is never
     * returned, because every non-matching code takes the default branch, which throws.
     */
    private WindowsRegistryRootKey.Enum transformRoot(final int rootValue) {
        WindowsRegistryRootKey.Enum result = null;
        switch (rootValue) {
            case WindowsRegistryConstants.HKEY_LOCAL_MACHINE:
                result = WindowsRegistryRootKey.HKEY_LOCAL_MACHINE;
                break;
            case WindowsRegistryConstants.HKEY_CURRENT_USER:
                result = WindowsRegistryRootKey.HKEY_CURRENT_USER;
                break;
            case WindowsRegistryConstants.HKEY_USERS:
                result = WindowsRegistryRootKey.HKEY_USERS;
                break;
            case WindowsRegistryConstants.HKEY_CLASSES_ROOT:
                result = WindowsRegistryRootKey.HKEY_CLASSES_ROOT;
                break;
            case WindowsRegistryConstants.HKEY_CURRENT_CONFIG:
                result = WindowsRegistryRootKey.HKEY_CURRENT_CONFIG;
                break;
            default:
                throw handleException(new IllegalArgumentException("No valid registry root was passed."));
        }
        return result;
    }

    /**
     * The body is built before the try. ApiFault, ActionFault and SOAPFaultException from the call
     * are each passed to handleException and its result is thrown; any other runtime exception
     * propagates unchanged.
     */
    private void createRegistryKey(final WindowsRegistryRequest request) {
        final CreateWindowsRegistryKeyRequestDocument body = getCreateKeyRequest(request);
        try {
            _service.createWindowsRegistryKey(body, _contextHeader,
                    _credentials, _sessionHeader);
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
     * Same pattern as createRegistryKey, using the delete-key body and the port's
     * deleteWindowsRegistryKey method.
     */
    private void deleteRegistryKey(final WindowsRegistryRequest request) {
        final DeleteWindowsRegistryKeyRequestDocument body = getDeleteKeyRequest(request);
        try {
            _service.deleteWindowsRegistryKey(body, _contextHeader,
                    _credentials, _sessionHeader);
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
     * The value-specific checks run inside the try, after the body has been built and before the
     * send. A failed check throws NullPointerException, which none of the three catches handles.
     */
    private void createRegistryValue(final WindowsRegistryRequest request) {
        final CreateWindowsRegistryValueRequestDocument body = getCreateValueRequest(request);
        try {
            validateWindowsRegistryRequestForCreateValue(request);
            _service.createWindowsRegistryValue(body, _contextHeader,
                    _credentials, _sessionHeader);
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
     * Like createRegistryValue, the name check runs after the body is built and before
     * deleteWindowsRegistryValue is called.
     */
    private void deleteRegistryValue(final WindowsRegistryRequest request) {
        final DeleteWindowsRegistryValueRequestDocument body = getDeleteValueRequest(request);
        try {
            validateWindowsRegistryRequestForDeleteValue(request);
            _service.deleteWindowsRegistryValue(body, _contextHeader,
                    _credentials, _sessionHeader);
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

}
