/*
 * Declares reading, checking and saving the sign-up configuration, fetching contact data for a
 * user id, and turning a CustomerSignupRequest into an ApplicationUser.
 */
package com.lorlarix.footprints.business.customersignup;

import com.lorlarix.footprints.core.domain.business.settings.CustomerSignupConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.Map;

/**
 * Customer self sign-up and its settings.
 */
public interface CustomerSignupService {

    CustomerSignupConfigurationInfo getConfiguration();

    boolean isCustomerSignUpEnabled();

    void saveConfiguration(CustomerSignupConfigurationInfo customerSignupConfigurationInfo);

    Map<String, Object> getContactDataForRegistration(String userId);

    ApplicationUser signupCustomer(CustomerSignupRequest request);
}
