/*
 * Guest-user profile: the constructor hands UserType.GUEST to WorkspaceProfile, the customer
 * authentication type is exposed through public methods that only delegate to the parent, and its
 * settings are looked up against CustomerProfileConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.business.settings.usermanagement.CustomerProfileConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Profile for a guest user type.
 * @see UserType#GUEST
 */
public class GuestProfile extends WorkspaceProfile {

    private static final long serialVersionUID = -5786487930220635683L;

    /**
     * Declared public here while Profile declares this accessor protected, so callers outside the
     * package can read and set the customer authentication type of a guest profile.
     */
    @Override
    public CustomerAuthenticationType getCustomerAuthType() {
        return super.getCustomerAuthType();
    }

    @Override
    public void setCustomerAuthType(
            CustomerAuthenticationType customerAuthType) {
        super.setCustomerAuthType(customerAuthType);
    }

    public GuestProfile() {
        super(UserType.GUEST);
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.domain.business.usermanagement.Profile#getSettingKeyClass()
     */
    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return CustomerProfileConfigurationSettings.class;
    }
}
