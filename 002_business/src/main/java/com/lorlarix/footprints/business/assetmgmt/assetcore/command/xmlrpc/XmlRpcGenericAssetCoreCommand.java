package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreLanguages;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreProxyHelper;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetCoreCommand;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base for AssetCore XML-RPC commands. It holds the injected proxy and exception helpers, adds the
 * parameters every request needs, and turns AssetCore error codes into FootPrints exceptions. T is
 * the type that parseResponse produces.
 */
public abstract class XmlRpcGenericAssetCoreCommand<T>
    implements AssetCoreCommand {

    /**
     * The parameter name for the general purposes of the FootPrints outbound communications
     * to AssetCore.
     */
    public static final String PARAMETER_TYPE_FPREQUEST = "FPRequest";

    /**
     * The value associated to the general purposes of the FootPrints outbound communications
     * to AssetCore.
     */
    public static final int PARAMETER_TYPE_FPREQUEST_VALUE = 1;

    /**
     * The parameter name and value for the Version parameter value for all and every outbound
     * communications to AssetCore.
     */
    public static final String PARAMETER_TYPE_VERSION = "Version";

    /**
     * The parameter name and the default value for the Version parameter value for all and every
     * outbound communications to AssetCore.
     */
    public static final String PARAMETER_TYPE_VERSION_DEFAULT_VALUE = "Version=1.0";

    /**
     * The parameter name for the login simulation if any.
     */
    public static final String PARAMETER_TYPE_FPLOGIN = "FPLogin";

    /**
     * The parameter name for the required language for the values to be returned.
     */
    public static final String PARAMETER_TYPE_LANGUAGE = "Language";

    /**
     * The parameter name for the validation flag.
     */
    public static final String PARAMETER_VALIDATIONENABLED = "Validation";

    /**
     * The value enabling the validation.
     */
    public static final int PARAMETER_VALIDATIONENABLED_VALUE = 1;

    /**
     * A name of a parameter that is always returned by all the implementation of the
     * results from xml rpc calls to the AssetCore API.
     */
    public static final String PARAMETER_RESULT_CODE = "ErrorCode";

    /**
     * A value of a parameter that is always returned by all the implementation of the
     * results from xml rpc calls to the AssetCore API. This is the expected success value
     * for the {@code PARAMETER_RESULT_CODE}.
     */
    public static final Integer SUCCESSFUL_RESULT_CODE = new Integer(0);

    /**
     * Read once when the class loads. A later change to the system locale does not alter the
     * Language parameter sent.
     */
    private static final String SYSTEM_LOCALE = BootstrapUtils.getSystemLocaleCode();


    /**
     * The GMT time zone identifier.
     */
    public static final String GMT_TIME_ZONE = "GMT";


    /**
     * The date format of the dates returned by AssetCore.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";



// Instance properties:

    @Autowired
    private AssetCoreProxyHelper _assetCoreProxyHelper;

    @Autowired
    private AssetCoreExceptionHelper _assetCoreExceptionHelper;



// Public methods:

    public AssetCoreProxyHelper getAssetCoreProxyHelper() {
        return _assetCoreProxyHelper;
    }

    public void setAssetCoreProxyHelper(AssetCoreProxyHelper assetCoreProxyHelper) {
        // Both setters reject null, so a bean wired through them always has its helper.
        Validate.notNull(assetCoreProxyHelper);
        this._assetCoreProxyHelper = assetCoreProxyHelper;
    }


    public void setAssetCoreExceptionHelper(
        AssetCoreExceptionHelper assetCoreExceptionHelper) {

        Validate.notNull(assetCoreExceptionHelper);
        this._assetCoreExceptionHelper = assetCoreExceptionHelper;

    }



// Protected methods:

    /**
     * Sets up the parameter values common for AssetCore initiated requests.
     * <p>Sets the parameter values in {@code Map<String, Object>} for all common parameters
     * required by all xml rpc messages to AssetCore.
     * @param parametersByName {@code Map<String, Object>}
     */
    protected void setCommonParameters(Map<String, Object> parametersByName) {

        // Changes the caller's map in place. It overwrites any FPRequest, Version or Language
        // value already under those keys, so the command-specific keys must use other names.
        Validate.notNull(parametersByName);

        // Always 1 for FootPrints outbound AssetCore communication.
        parametersByName.put(PARAMETER_TYPE_FPREQUEST, PARAMETER_TYPE_FPREQUEST_VALUE);

        // Always "Version=1.0" for FootPrints outbound AssetCore communication.
        parametersByName.put(PARAMETER_TYPE_VERSION, PARAMETER_TYPE_VERSION_DEFAULT_VALUE);

        // Language - defaults to current system locale.
        AssetCoreLanguages assetCoreLanguage = AssetCoreLanguages.getLanguageByLocale(SYSTEM_LOCALE);
        parametersByName.put(PARAMETER_TYPE_LANGUAGE, assetCoreLanguage.getValue());

    }



    /**
     * Handles Asset Core errors by translating them to FootPrints based exceptions.
     * @param errorCode String.
     * @return AssetManagementException
     */
    public AssetManagementException handleException(String errorCode) {
        // The exception is returned, not thrown. Callers write "throw handleException(...)" so the
        // compiler sees that the path ends there.
        return (_assetCoreExceptionHelper.handleException(errorCode));
    }



// Public abstract methods:

    public abstract T parseResponse(Map responseByTag);


}
