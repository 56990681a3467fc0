/*
 * Declares the setting keys for an incoming email server connection in the BUSINESS_EMAIL_REQUEST
 * category. They cover the account, retrieval protocol, password, server address and port, default
 * workspace and item type, mailbox address, and OAuth sign-in. Each constant carries the
 * framework's setting and category annotations; only the protocol key restricts its values, and no
 * key declares a default. Unlike the customer signup key class, this one is neither final nor
 * private-constructed, and each instance records its own simple class name.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import static com.lorlarix.footprints.core.domain.core.ConfigurationAreaType.BUSINESS;
import static com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST;

import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class EmailIncomingServerConfigurationSettings implements ConfigurationSettingsSpecification {

	/**
	 * Typed String, so the account ID is not limited to numbers the way the Long workspace and
	 * item type IDs below are.
	 */
	@ConfigurationSettingSpecification(displayName = "Email Account ID", description = "Email Account ID", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String EMAIL_ACCOUNT_ID = "emailAccountId";
	
	/**
	 * Only these four protocol strings are allowed, and no default is declared for this key.
	 */
	@ConfigurationSettingSpecification(displayName = "Email Retrieval Protocol", description = "Email Retrieval Protocol", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = {
			"POP3", "POP3/SSL", "IMAP", "IMAP/SSL" }, descriptions = {})
	public static final String EMAIL_RETRIEVAL_PROTOCOL =  "emailRetrievalProtocol";
	
	/**
	 * Declared as an ordinary String setting, in the same way as the other keys around it.
	 */
	@ConfigurationSettingSpecification(displayName = "Email Password", description = "Email Password", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String EMAIL_ACCOUNT_PASSWORD = "emailPassword";
	
	@ConfigurationSettingSpecification(displayName = "Email Server Address", description = "Email Server Address", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String EMAIL_SERVER_ADDRESS = "emailServerAddress";
	
	/**
	 * Typed Long; the annotations declare no range or allowed values for it.
	 */
	@ConfigurationSettingSpecification(displayName = "Email Server Port", description = "Email Server Port", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String EMAIL_SERVER_PORT =  "emailServerPort";
	
	/**
	 * Typed Long like the port, with no allowed values or default declared.
	 */
	@ConfigurationSettingSpecification(displayName = "Default Workspace ID", description = "Default Workspace ID", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String DEFAULT_WORKSPACE_ID = "defaultWorkspaceId";

	@ConfigurationSettingSpecification(displayName = "Default Item Type ID", description = "Default Item Type ID", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String DEFAULT_ITEM_TYPE_ID = "defaultItemTypeId";
	
	/**
	 * A String kept separate from EMAIL_ACCOUNT_ID and EMAIL_SERVER_ADDRESS, with no format
	 * declared.
	 */
	@ConfigurationSettingSpecification(displayName = "Email Address", description = "Email Address", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String EMAIL_ADDRESS =  "emailAddress";

	/**
	 * A Boolean switch; unlike the signup Booleans it declares no "true"/"false" allowed values
	 * and no default.
	 */
	@ConfigurationSettingSpecification(displayName = "OAuth Enabled", description = "Sign in with an OAuth access token", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String ENABLE_OAUTH = "enableOAuth";

	/**
	 * Client ID, client secret and tenant ID are plain String settings, grouped by their display
	 * names with the OAuth switch above.
	 */
	@ConfigurationSettingSpecification(displayName = "OAuth Client ID", description = "OAuth client (application) ID", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String CLIENT_ID = "clientId";

	@ConfigurationSettingSpecification(displayName = "OAuth Client Secret", description = "OAuth client secret", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String CLIENT_SECRET = "clientSecret";

	@ConfigurationSettingSpecification(displayName = "OAuth Tenant ID", description = "OAuth directory (tenant) ID", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String TENANT_ID = "tenantId";
	
	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private String _className;

	public EmailIncomingServerConfigurationSettings(){
		// getClass() is resolved at run time, so an instance of a subclass records the subclass's
		// name.
		_className = this.getClass().getSimpleName();		
	}

	/**
	 * Returns the name captured at construction, for example
	 * "EmailIncomingServerConfigurationSettings" for a direct instance.
	 */
	public String getClassName() {
		return _className;
	}
	
}
