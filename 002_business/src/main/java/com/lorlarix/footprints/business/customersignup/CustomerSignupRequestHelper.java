/*
 * Turns a customer self-signup request and the signup configuration into the objects needed to
 * register that customer: a login user, a system profile, one workspace profile per configured
 * role, and a contact record that is either built new or merged into an existing one. Its methods
 * are package-private and only build or fill objects in memory; no method here saves them, and the
 * roles they attach are read through UserManagementRoleService. Contact data is filled in two
 * passes: first the request's free-form contact values, parsed against the contact definition's
 * fields, then the fixed email, first name, last name and primary key values taken straight from
 * the request.
 */
package com.lorlarix.footprints.business.customersignup;

import com.lorlarix.footprints.business.container.dynamicitem.DefaultDynamicItemValuesParser;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.CustomerSignupConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerAuthenticationType;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerSignupRequestHelper {

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	@Autowired
	private UserManagementRoleService _roleService;
	
	@Autowired
	private DefaultDynamicItemValuesParser _dynamicItemValuesParser;
	
	ApplicationUser buildApplicationUser(CustomerSignupRequest request) {
		ApplicationUser applicationUser = new ApplicationUser();
		applicationUser.setLogin(request.getUserId());
		// The password is set exactly as received; this helper does not transform it.
		applicationUser.setPassword(request.getPassword());
		return applicationUser;
	}

	/**
	 * Apart from the request's own date format, time zone, language and email, every setting here
	 * is fixed: internal authentication, not built-in, unique authentication type, customer user
	 * type, active status, and no notification to the primary email.
	 */
	CustomerSystemProfile buildCustomerSystemProfile(CustomerSignupRequest request, CustomerSignupConfigurationInfo configurationInfo) {
		CustomerSystemProfile customerSystemProfile = new CustomerSystemProfile();
		customerSystemProfile.setAuthenticationMethod(_securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
		customerSystemProfile.setBuiltIn(false);
		customerSystemProfile.setCustomerAuthenticationType(CustomerAuthenticationType.UNIQUE);
		customerSystemProfile.setDateFormat(request.getDateFormat());
		customerSystemProfile.setLocalTimeZone(request.getTimeZone());
		customerSystemProfile.setName(getFullName(request));
		customerSystemProfile.setLanguage(request.getLanguage());
		customerSystemProfile.setPrimaryEmail(request.getEmailAddress());
		customerSystemProfile.setPrimaryEmailNotify(false);
		// The system role comes from the configuration's system role id.
		customerSystemProfile.setRole(findSystemRole(configurationInfo));
		customerSystemProfile.setType(UserType.CUSTOMER);
		// The username copies the full name set above rather than the login, so this line must run
		// after setName.
		customerSystemProfile.setUsername(customerSystemProfile.getName());
		customerSystemProfile.setUserStatus(true);
		return customerSystemProfile;
	}

	/**
	 * Makes one profile per configured role id, in array order; a repeated id yields a repeated
	 * profile, and a zero-length array yields an empty list.
	 */
	List<WorkspaceProfile> buildCustomerWorkspacesProfile(CustomerSignupConfigurationInfo configurationInfo) {
		List<WorkspaceProfile> customerProfiles = new ArrayList<WorkspaceProfile>();
		if (configurationInfo.getWorkspaceRoleIds().length > 0) {
			for (Long roleId : configurationInfo.getWorkspaceRoleIds()) {
				Role role = _roleService.getById(roleId);
				CustomerProfile customerProfile = new CustomerProfile();
				customerProfile.setBuiltIn(Boolean.FALSE);
				customerProfile.setCustomerAuthType(CustomerAuthenticationType.UNIQUE);
				// The profile's definition id is taken from the role itself.
				customerProfile.setDefinitionId(role.getDefinitionId());
				customerProfile.setRole(role);
				customerProfiles.add(customerProfile);
			}
		}
		return customerProfiles;
	}

	AggregateDynamicItem buildNewContactRegisterFromRequest(CustomerSignupRequest request, ItemDefinitionVersion contactDefinitionVersion) {
		AggregateDynamicItem dynamicItem = new AggregateDynamicItem();
		// The item is tied to the definition version's id, not to its parent definition's id.
		dynamicItem.setDefinitionId(contactDefinitionVersion.getId());
		parseContactRequestDataAndAddToDynamicItem(contactDefinitionVersion, request, dynamicItem);
		setBuiltInFieldsFromRequestToDynamicItem(dynamicItem, request, contactDefinitionVersion);
		return dynamicItem;
	}
	
	/**
	 * Changes the existing contact in place with the same two passes used for a new contact, so
	 * fields present in the request replace the stored values.
	 */
	void mergeRequestDataOnExistingContact(AggregateDynamicItem existingContact, CustomerSignupRequest request, ItemDefinitionVersion contactDefinitionVersion) {
		parseContactRequestDataAndAddToDynamicItem(contactDefinitionVersion, request, existingContact);
		setBuiltInFieldsFromRequestToDynamicItem(existingContact, request, contactDefinitionVersion);
	}

	private void parseContactRequestDataAndAddToDynamicItem(ItemDefinitionVersion contactDefinitionVersion, 
			CustomerSignupRequest request, AggregateDynamicItem dynamicItem) {
		// Each contact data key is read as a field internal name; the matching field decides how
		// the raw value is parsed, and the parsed value is stored back under that same key.
		for (Map.Entry<String, Object> unparsedData : request.getContactData().entrySet()) {
			FieldDefinitionVersion fieldDefinitionVersion = contactDefinitionVersion.findFieldByInternalName(unparsedData.getKey());
			Object parsedObject = _dynamicItemValuesParser.parseValue(fieldDefinitionVersion, unparsedData.getValue());
			dynamicItem.setDynamicFieldValue(unparsedData.getKey(), parsedObject);
		}
	}
	
	/**
	 * Runs after the custom values, so if a contact data key equals one of these field names, the
	 * request's built-in value replaces the parsed one. The primary key field receives the login,
	 * which ties the contact to the signed-up user.
	 */
	private void setBuiltInFieldsFromRequestToDynamicItem(AggregateDynamicItem dynamicItem, CustomerSignupRequest request, ItemDefinitionVersion contactDefinitionVersion) {
		dynamicItem.setDynamicFieldValue(contactDefinitionVersion.findFieldByFieldRole(FieldRole.EMAIL).getName(), request.getEmailAddress());
		dynamicItem.setDynamicFieldValue(contactDefinitionVersion.findFieldByFieldRole(FieldRole.DISPLAYNAME_FIRST).getName(), request.getFirstName());
		dynamicItem.setDynamicFieldValue(contactDefinitionVersion.findFieldByFieldRole(FieldRole.DISPLAYNAME_LAST).getName(), request.getLastName());
		dynamicItem.setDynamicFieldValue(contactDefinitionVersion.getPrimaryKeyField().getName(), request.getUserId());
	}
	
	private Role findSystemRole(CustomerSignupConfigurationInfo configurationInfo) {
		return _roleService.getById(configurationInfo.getSystemRoleId());
	}

	/**
	 * Joins first and last name with one space, e.g. "Jo" and "Doe" give "Jo Doe"; a null part is
	 * appended by StringBuilder as the text "null".
	 */
	private String getFullName(CustomerSignupRequest request) {
		return new StringBuilder().append(request.getFirstName()).append(" ").append(request.getLastName()).toString();
	}
}
