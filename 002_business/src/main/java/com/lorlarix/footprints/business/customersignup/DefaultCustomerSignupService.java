/*
 * Manages customer self-signup: it reads and saves the tenant-partition signup configuration,
 * pre-checks a login and pre-fills contact field values for the registration form, and signs up a
 * customer. Sign-up creates or updates a contact item, checks three license entitlements, adds the
 * user with system and workspace profiles, and registers password-reset data when internal reset
 * is on. The configuration is fetched again through getConfiguration on every call, and the
 * private helpers resolve the active contact definition version and look a contact up by login. In
 * signupCustomer the contact is written before any entitlement check runs, and the user is added
 * only after all three checks pass.
 */
package com.lorlarix.footprints.business.customersignup;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContactSearchHelper;
import com.lorlarix.footprints.business.passwordreset.PasswordResetAdministrationService;
import com.lorlarix.footprints.business.passwordreset.PasswordResetService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.CustomerSignupConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DefaultCustomerSignupService implements CustomerSignupService {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Passed as message arguments for the existing-user error, so the message text can be wrapped
     * in a link to the internal password reset request page; package-private so same-package code
     * can refer to them.
     */
    static final String PASSWORD_RESET_HTML_LINK_OPENING_TAG = "<a href=\"passwordreset/request/internal\" target=\"_self\">";
    static final String PASSWORD_RESET_HTML_LINK_CLOSING_TAG = "</a>";

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;
    @Autowired
    private ContactSearchHelper _contactSearchHelper;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private CustomerSignupRequestHelper _customerSignupRequestHelper;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private PasswordResetAdministrationService _passwordResetAdministrationService;
    /**
     * The qualifier picks the bean named internalPasswordResetService when several
     * PasswordResetService beans exist.
     */
    @Autowired
    @Qualifier("internalPasswordResetService")
    private PasswordResetService _passwordResetService;
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    /**
     * Looks up the single configuration object of type CUSTOMER_SIGNUP_CONFIGURATION owned by the
     * tenant partition id; every caller here treats a null result as "not configured".
     */
    @Override
    public CustomerSignupConfigurationInfo getConfiguration() {
        return _configurableObjectService.findSingleObjectByOwnerIdAndType(
                        ConfigurationObjectType.CUSTOMER_SIGNUP_CONFIGURATION,
                        CustomerSignupConfigurationInfo.class,
                        OwnerId.TENANT_PARTITION.getId());
    }

    @Override
    public boolean isCustomerSignUpEnabled() {
        CustomerSignupConfigurationInfo configurationInfo = getConfiguration();
        // A missing configuration counts as disabled rather than as an error.
        if (configurationInfo != null) {
            return configurationInfo.isEnabled();
        }

        LOG.debug("Customer Sign-Up configuration was not found, sign-up functionality is disabled.");
        return false;
    }

    @Override
    public void saveConfiguration(CustomerSignupConfigurationInfo customerSignupConfigurationInfo) {
        // Passed straight to the configurable object store with no validation in this class.
        _configurableObjectService.save(customerSignupConfigurationInfo);
    }

    /**
     * The login is rejected first if a user already has it; the thrown error code depends on
     * whether internal password reset is on, and only that variant carries the link tags.
     * Otherwise a new mutable map is returned, empty when no contact definition is configured or
     * when no contact is found and enforcement is off.
     */
    @Override
    public Map<String, Object> getContactDataForRegistration(String userId) {
        ApplicationUser existingUser = _userManagementService.findUserByLogin(userId);
        if (existingUser != null) {
            if (_passwordResetAdministrationService.isInternalPasswordResetEnabled()) {
                throw new CustomerSignupServiceException(
                        CustomerSignupServiceErrorCode.USER_ID_ALREADY_EXIST_AND_INTERNAL_PASSWORD_RESET_IS_ENABLED,
                        new Object[]{PASSWORD_RESET_HTML_LINK_OPENING_TAG, PASSWORD_RESET_HTML_LINK_CLOSING_TAG});
            } else {
                throw new CustomerSignupServiceException(CustomerSignupServiceErrorCode.USER_ID_ALREADY_EXIST);
            }
        }

        CustomerSignupConfigurationInfo configurationInfo = getConfiguration();
        Map<String, Object> contactFieldValuesByFieldName = Maps.newHashMap();

        // If the definition id is set but no active version can be resolved, getContactRegister
        // returns null, so with enforcement on this still throws
        // CONTACT_DOES_NOT_EXIST_AND_SHOULD_BE_ENFORCED.
        if (configurationInfo != null && configurationInfo.getContactDefinitionId() != null) {
            AggregateDynamicItem contact = getContactRegister(userId, DynamicItemDependencies.NO.getFilter());
            if (contact != null) {
                contactFieldValuesByFieldName.putAll(contact.getDynamicFieldValuesByFieldName());
            }
            else if (configurationInfo.hasContactEnforcement()) {
                throw new CustomerSignupServiceException(CustomerSignupServiceErrorCode.CONTACT_DOES_NOT_EXIST_AND_SHOULD_BE_ENFORCED);
            }
        }

        return contactFieldValuesByFieldName;
    }

    @Override
    public ApplicationUser signupCustomer(CustomerSignupRequest request) {
        // The configuration may be null here; it is handed unchanged to the profile and workspace
        // helpers below.
        CustomerSignupConfigurationInfo configurationInfo = getConfiguration();
        ApplicationUser user = _customerSignupRequestHelper.buildApplicationUser(request);

        //-- Handle the contact container creation/update.
        ItemDefinitionVersion contactDefinitionVersion = getContactDefinitionVersion();
        // Null when there is no configuration, no contact definition id, or the version lookup
        // failed; in all these cases contact handling is skipped and sign-up continues.
        if (contactDefinitionVersion != null) {
            // Contact container was found, we need to check is the customer has its profile already set.
            AggregateDynamicItem existingContact = getContactRegister(user.getLogin(), DynamicItemDependencies.NO.getFilter());
            AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();

            if (existingContact == null) {
                LOG.debug("A Contact was not found for userId = {0}, a new contact is going to be created.", new Object[]{request.getUserId()});
                // The helper builds the item from the request, and its field values are then
                // passed through the builder against the same definition version before the item
                // is added under the helper item's definition id.
                AggregateDynamicItem newContactRegister = _customerSignupRequestHelper.buildNewContactRegisterFromRequest(request, contactDefinitionVersion);
                AggregateDynamicItem aggregateDynamicItem =
                        builder.build(
                                contactDefinitionVersion,
                                newContactRegister.getDynamicFieldValuesByFieldName(), true);
                _containerDynamicItemService.add(newContactRegister.getDefinitionId(), aggregateDynamicItem, DynamicItemDependencies.NO.getFilter());
            } else {
                LOG.debug("A Contact was found for userId = {0}, existing contact is going to be updated.", new Object[]{request.getUserId()});
                // The builder reads existingContact's field values after this call, so the merged
                // request data must be present on that object by then.
                _customerSignupRequestHelper.mergeRequestDataOnExistingContact(
                        existingContact, request, contactDefinitionVersion);
                AggregateDynamicItem aggregateDynamicItem =
                        builder.
                                id(existingContact.getId()).
                                build(
                                        contactDefinitionVersion,
                                        existingContact.getDynamicFieldValuesByFieldName(), true);
                _containerDynamicItemService.update(contactDefinitionVersion.getId(), aggregateDynamicItem, DynamicItemDependencies.NO.getFilter());
            }
        }

        CustomerSystemProfile systemProfile = _customerSignupRequestHelper.buildCustomerSystemProfile(request, configurationInfo);
        // Each check throws CustomerSignupServiceException with its own code when no license is
        // available, so a later flag is set only when the earlier checks passed; for example, no
        // USER entitlement for "CMDB" stops sign-up with NOT_ENOUGH_CMDB_LICENSES before any flag
        // or user is saved.
        createEntitlement(LicenseItemType.USER, CustomerSignupServiceErrorCode.NOT_ENOUGH_CMDB_LICENSES, "CMDB");
        systemProfile.setCMDB(true);
        createEntitlement(LicenseItemType.CHANGE_APPROVE, CustomerSignupServiceErrorCode.NOT_ENOUGH_CHANGE_APPROVER_LICENSES, "Max-User-Allowed");
        systemProfile.setChangeApprover(true);
        createEntitlement(LicenseItemType.MOBILE_USER, CustomerSignupServiceErrorCode.NOT_ENOUGH_MOBILE_LICENSES, "*");
        systemProfile.setUseMobileTool(true);

        List<WorkspaceProfile> workspaceProfiles = _customerSignupRequestHelper.buildCustomerWorkspacesProfile(configurationInfo);
        // Reassigned to the object addUser returns; its id is what buildQuestionsWithAnswers
        // receives below.
        user = _userManagementService.addUser(user, systemProfile, workspaceProfiles);

        if (_passwordResetAdministrationService.isInternalPasswordResetEnabled()) {
            // The login, the password and email from the request, and the question/answer pairs
            // are registered only when internal password reset is enabled.
            _passwordResetService.registerUser(
                    request.getUserId(),
                    request.getPassword(),
                    request.getEmailAddress(),
                    buildQuestionsWithAnswers(request, user.getId()));
        }
        return user;
    }

    /**
     * Returns null when no active contact definition version exists; otherwise it searches by
     * primary key equal to userId within a one-element list holding that version.
     */
    private AggregateDynamicItem getContactRegister(String userId, DependencyFilter filter) {
        ItemDefinitionVersion contactDefinitionVersion = getContactDefinitionVersion();
        AggregateDynamicItem contact = null;
        if (contactDefinitionVersion != null) {
            contact = _contactSearchHelper.findContactByPrimaryKey(
                    Collections.singletonList(contactDefinitionVersion),
                    userId,
                    filter);
        }

        return contact;
    }

    private ItemDefinitionVersion getContactDefinitionVersion() {
        CustomerSignupConfigurationInfo configurationInfo = getConfiguration();

        if (configurationInfo != null && configurationInfo.getContactDefinitionId() != null) {
            ItemDefinitionVersion contactDefinitionVersion = null;
            try {
                // Only a version with ACTIVE status is accepted for the configured definition id.
                contactDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
                        configurationInfo.getContactDefinitionId(),
                        ItemDefinitionVersion.class,
                        DefinitionVersionStatus.ACTIVE);
            } catch (Throwable t) {
                LOG.debug(t, "Error retrieving contactDefinitionVersion from the configured contactDefinitionId");
            }
            return contactDefinitionVersion;
        }

        LOG.debug("Customer Sign-Up configuration was not found or contactDefinitionId was not specified in the configuration.");
        return null;
    }

    /**
     * Three outcomes: not entitled for the type and single-element subtype array throws with the
     * given code; an unlimited count returns at once; otherwise validateEntitlementCreation runs
     * and a LicensingServiceException is rethrown with the given code and the original cause.
     */
    private void createEntitlement(LicenseItemType licenseItemType,
                                   CustomerSignupServiceErrorCode errorCodeToShowIfNotLicensesAvailable,
                                   String subtype) {
        Object[] debugArguments = new Object[]{licenseItemType.getName(), subtype};
        LOG.debug("Begin entitlement creation for licensed item with type = {0} described by subtype herarchy = {1}.", debugArguments);

        // The subtype is wrapped in a one-element array each time because the helper takes a
        // subtype hierarchy, and these three checks use only one level.
        if (EntitlementHelper.isEntitled(licenseItemType, new String[]{subtype})) {
            LOG.debug("An Entitle for licensed item with type = {0} described by subtype herarchy = {1} has been accessed.", debugArguments);

            if (EntitlementHelper.isUnlimitedCount(licenseItemType, new String[]{subtype})) {
                LOG.debug("Entitle for licensed item with type = {0} described by subtype herarchy = {1} has unlimited count of instances. No need to create a new entitlement instance.", debugArguments);
                return; // Entitlement for this type of license is unlimited, so there is no need to create new entitlement instance.
            }

            try {
                EntitlementHelper.validateEntitlementCreation(licenseItemType, new String[]{subtype});
                LOG.debug("An Entitle for licensed item with type = {0} described by subtype herarchy = {1} has been created.", debugArguments);
            } catch (LicensingServiceException ex) {
                throw new CustomerSignupServiceException(errorCodeToShowIfNotLicensesAvailable, ex);
            }
        } else {
            LOG.debug("Entitle for licensed item with type = {0} described by subtype herarchy = {1} could not be accessed. No available entitlements.", debugArguments);

            throw new CustomerSignupServiceException(errorCodeToShowIfNotLicensesAvailable);
        }
    }

    /**
     * Produces one PasswordResetQuestionAnswer per request entry, key as question and value as
     * answer, in the request's iteration order; an empty set of entries gives an empty list.
     */
    private List<PasswordResetQuestionAnswer> buildQuestionsWithAnswers(CustomerSignupRequest request, Long userAccountId) {
        NopUtils.unused(userAccountId);
        List<PasswordResetQuestionAnswer> questionAnswers = new ArrayList<PasswordResetQuestionAnswer>();
        for (Map.Entry<String, String> questionAnswerEntry : request.getPasswordResetQuestionAnswers()) {
            PasswordResetQuestionAnswer questionAnswer = new PasswordResetQuestionAnswer();
            questionAnswer.setQuestion(questionAnswerEntry.getKey());
            questionAnswer.setAnswer(questionAnswerEntry.getValue());
            questionAnswers.add(questionAnswer);
        }
        return questionAnswers;
    }
}
