/*
 * System-level profile for agents, built on SystemProfile with UserType.AGENT. The constructors
 * chain: the name-and-licence form calls the licence form, which calls the package-private
 * no-argument form. So the user type is set first, then the licence type, then the username. The
 * survey flag, application version and survey start date live in the inherited value store under
 * their own keys. Settings resolve against AdministratorSurveyConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.business.settings.AdministratorSurveyConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Date;

public class AgentSystemProfile extends SystemProfile {

	private static final long serialVersionUID = -318764351602384783L;

	public AgentSystemProfile(String name, LicenseType licenceType) {
		this(licenceType);
		super.setUsername(name);
	}

	public AgentSystemProfile(LicenseType licenceType) {
		this();
		super.setLicenceType(licenceType);
	}

	/**
	 * Package-private, so code outside this package must supply a licence type to build one.
	 */
	AgentSystemProfile() {
		super(UserType.AGENT);
	}

	@Override
	public LicenseType getLicenceType() {
		return super.getLicenceType();
	}

	@Override
	public void setAssetCoreUser(String assetCoreUser) {
		super.setAssetCoreUser(assetCoreUser);
	}

	@Override
	public String getAssetCoreUser() {
		return super.getAssetCoreUser();
	}

	/**
	 * A Boolean, so an unset flag reads as null rather than false.
	 */
	public Boolean getShowSurvey() {
		return getValue("showSurvey", Boolean.class);
	}

	public void setShowSurvey(Boolean showSurvey) {
		updateValue("showSurvey", showSurvey);
	}

	public String getAppVersion() {
		return getValue("appVersion", String.class);
	}

	public void setAppVersion(String version) {
		updateValue("appVersion", version);
	}

	public Date getSurveyStartingDate() {
		return getValue("surveyStartingDate", Date.class);
	}

	public void setSurveyStartingDate(Date surveyStartingDate) {
		updateValue("surveyStartingDate", surveyStartingDate);
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return AdministratorSurveyConfigurationSettings.class;
	}

}
