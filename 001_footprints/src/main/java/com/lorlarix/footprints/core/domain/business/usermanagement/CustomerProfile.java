/*
 * Customer version of WorkspaceProfile, built with UserType.CUSTOMER, whose settings resolve
 * against CustomerProfileConfigurationSettings. The customer auth type getter and setter only call
 * the parent and are declared public here.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.business.settings.usermanagement.CustomerProfileConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class CustomerProfile extends WorkspaceProfile {

	private static final long serialVersionUID = -5786487930220635683L;

	@Override
	public CustomerAuthenticationType getCustomerAuthType() {
		return super.getCustomerAuthType();
	}

	@Override
	public void setCustomerAuthType(CustomerAuthenticationType customerAuthType) {
		super.setCustomerAuthType(customerAuthType);
	}

	public CustomerProfile() {
		super(UserType.CUSTOMER);
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return CustomerProfileConfigurationSettings.class;
	}

}
