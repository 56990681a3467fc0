/*
 * Base for the AssetCore SOAP commands, supplying the SOAP port, the three header documents sent
 * with every call, and the mapping of faults to AssetManagementException. A subclass builds the
 * context, credentials and session headers from these methods, passes them with its request body
 * to a port operation, and throws whatever handleException returns. Collaborators are injected by
 * Spring, and the server configuration is fetched again on every header build. The context header
 * depends on the user bound to the current session context and that user's system profile.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ContextHeaderDocument;
import com.lorlarix.footprints.assetcore.IntegrationCredentialsHeaderDocument;
import com.lorlarix.footprints.assetcore.SessionHeaderDocument;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreErrorMatcher;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreSoapPortHelper;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetCoreCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.AssetCoreExceptionHelper;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public class SoapGenericAssetCoreCommand implements AssetCoreCommand {
	
	@Autowired
	private AssetCoreSoapPortHelper _assetCoreSoapPortHelper;
	@Autowired
	private AssetManagementAdministrationService _assetManagementAdministrationService;
	@Autowired
	private AssetCoreExceptionHelper _assetCoreExceptionHelper;
    @Autowired
    private UserManagementService _userManagementService;
	
	/**
	 * Delegates on each call, so the port comes from whatever helper is currently set.
	 */
	public Soap getSoapPort(){
		return _assetCoreSoapPortHelper.getSoapPort();
	}

	/**
	 * Replaces the injected port helper; later getSoapPort calls use the given one.
	 */
	public void setAssetCoreProxyHelper(AssetCoreSoapPortHelper assetCoreProxyHelper) {
		this._assetCoreSoapPortHelper = assetCoreProxyHelper;
	}

	public void setAssetCoreExceptionHelper(
			AssetCoreExceptionHelper assetCoreExceptionHelper) {
		// Validate.notNull throws NullPointerException on null, so this setter cannot leave the
		// helper used by the fault overloads unset.
		Validate.notNull(assetCoreExceptionHelper);
		this._assetCoreExceptionHelper = assetCoreExceptionHelper;
	}
	
	/**
	 * Returns the exception instead of throwing it, which is why callers write throw
	 * handleException(...); the text code is first mapped to a service error code by
	 * AssetCoreErrorMatcher.
	 */
	public AssetManagementException handleException(String errorCode){
		AssetManagementServiceErrorCode code = AssetCoreErrorMatcher.getAssetManagementErrorCode(errorCode);
		return new AssetManagementException(code);
	}
	
	/**
	 * Overloads are picked by the static type at the call site, so a caught SOAPFaultException
	 * lands here, while ApiFault and ActionFault go to their own overloads below.
	 */
	public AssetManagementException handleException(Exception exception){
		return this._assetCoreExceptionHelper.handleException(exception);
	}

	public AssetManagementException handleException(ApiFault apiFaultException) {
		return this._assetCoreExceptionHelper.handleException(apiFaultException);
	}

	public AssetManagementException handleException(ActionFault actionFaultException) {
		return this._assetCoreExceptionHelper.handleException(actionFaultException);
	}

	public AssetCoreServerInfo getAssetCoreServerInfo() {
		return _assetManagementAdministrationService.getAssetCoreServerConfiguration();
	}
	
	/**
	 * Chooses the AssetCore admin name for the context header from the session user's system
	 * profile. For example, a profile AssetCore user of null or "" is replaced by the configured
	 * default agent username.
	 */
	public ContextHeaderDocument getAssetCoreUser(){
		final AssetCoreServerInfo configInfo = getAssetCoreServerInfo();
        final ContextHeaderDocument contextHeaderDocument = ContextHeaderDocument.Factory.newInstance();
        final ContextHeaderDocument.ContextHeader contextHeader = contextHeaderDocument.addNewContextHeader();
        final ApplicationUser aplicationUser = getApplicationUser();
        final SystemProfile userSystemProfile = this._userManagementService.findUserSystemProfile(aplicationUser);
        String defaultAgentUsername = userSystemProfile.getAssetCoreUser();

        // Fall back to the configured default agent when the profile has no AssetCore user
        if (defaultAgentUsername == null || defaultAgentUsername.isEmpty()){
            defaultAgentUsername = configInfo.getDefaultAgentUsername();
        }
        contextHeader.setAssetCoreAdmin(defaultAgentUsername);
        // The language is fixed and does not follow the user.
        contextHeader.setLanguage("English");
        return contextHeaderDocument;
	}
	
	/**
	 * Username and password are read from the current server configuration each time, so a
	 * configuration change applies to the next command.
	 */
	public IntegrationCredentialsHeaderDocument getIntegrationCredentials(){
		final AssetCoreServerInfo configInfo = getAssetCoreServerInfo();
        final IntegrationCredentialsHeaderDocument integrationCredentialsHeaderDocument = IntegrationCredentialsHeaderDocument.Factory.newInstance();
        final IntegrationCredentialsHeaderDocument.IntegrationCredentialsHeader credentials =  integrationCredentialsHeaderDocument.addNewIntegrationCredentialsHeader();
        credentials.setUser(configInfo.getIntegrationUsername());
        credentials.setPassword(configInfo.getIntegrationPassword());
        return integrationCredentialsHeaderDocument;
	}
	
	/**
	 * Writes the given id unchecked; subclasses validate the session id as non-null before calling
	 * this.
	 */
	public SessionHeaderDocument getSessionHeader(String sessionId) {
        final SessionHeaderDocument sessionHeaderDocument = SessionHeaderDocument.Factory.newInstance();
        final SessionHeaderDocument.SessionHeader sessionHeader = sessionHeaderDocument.addNewSessionHeader();
        sessionHeader.setSessionId(sessionId);
        return sessionHeaderDocument;
    }

	/**
	 * Protected, so a subclass can supply the user another way; by default it is read from
	 * SystemSessionContext.
	 */
	protected ApplicationUser getApplicationUser(){
		return SystemSessionContext.getUser();
	}
}
