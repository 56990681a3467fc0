/*
 * Exposes a system-level configurable profile through typed accessors. Most getters and setters
 * read and write named keys in the inherited value store through getValue, getValueOrDefaultValue
 * and updateValue, and getSettingKeyClass names SystemProfileConfigurationSettings as the key
 * specification. Some values are converted on the way: the asset core password is encrypted when
 * stored and decrypted when read, and licence and customer login types are stored as enum
 * ordinals. The language code "_sys_" resolves to the system locale. Time formats are derived from
 * the stored date format, roles come from either the role group or a single role, and equality and
 * hashing use only id, owner id and definition id.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.settings.usermanagement.BillingRateConfigurationObject;
import com.lorlarix.footprints.core.domain.business.settings.usermanagement.SystemProfileConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * System profile
 *
 */
public class SystemProfile extends ConfigurableProfile {

    private static final long serialVersionUID = 6224420097827598878L;

    /**
     * Passed to getValue as the default in getItemsPerPage.
     */
    private static final Integer ITEMS_PER_PAGE_DEFAULT = 25;

    /**
     * The 12-hour patterns are chosen only when the date format equals DATE_FORMAT_AMERICAN; every
     * other date format, including null, gets the 24-hour patterns.
     */
    private static final String TIME_FORMAT_12_HOURS = "hh:mm:ss tt";
    private static final String TIME_FORMAT_24_HOURS = "HH:mm:ss";

    private static final String TIME_FORMAT_12_HOURS_SHORT = "hh:mm tt";
    private static final String TIME_FORMAT_24_HOURS_SHORT = "HH:mm";
    private static final String DATE_FORMAT_AMERICAN = "MM/dd/yyyy";

    private List<BillingRateConfigurationObject> _billingRates;

    public List<BillingRateConfigurationObject> getBillingRates() {
        return _billingRates;
    }

    /**
     * Returns the single rate flagged as default, or null. A null or empty list, no default rate,
     * or several default rates all give null; for example, rates A (default), B and C (default)
     * filter down to two, so the result is null.
     */
    public BillingRateConfigurationObject getDefaultBillingRate() {
        if (CollectionUtils.isEmpty(_billingRates))
            return null;
        // The filter below removes elements in place, so it runs on a copy and leaves
        // _billingRates untouched.
        List<BillingRateConfigurationObject> filteredObjects = Lists.newArrayList(_billingRates);
        CollectionUtils.filter(filteredObjects, new Predicate() {

            @Override
            public boolean evaluate(Object object) {
                BillingRateConfigurationObject billingRate = (BillingRateConfigurationObject) object;
                // Boolean.TRUE.equals treats a null isDefault the same as false.
                return Boolean.TRUE.equals(billingRate.getIsDefault());
            }
        });
        if (CollectionUtils.isEmpty(filteredObjects) || filteredObjects.size() > 1)
            return null;
        return filteredObjects.get(0);
    }

    public void setBillingRates(List<BillingRateConfigurationObject> billingRates) {
        _billingRates = billingRates;
    }

    @Override
    public RoleGroup getRoleGroup() {
        return super.getRoleGroup();
    }


    @Override
    public void setRoleGroup(RoleGroup roleGroup) {
        super.setRoleGroup(roleGroup);
    }

    public String getPrimaryEmail() {
        return getValue("primaryEmail", String.class);
    }

    public void setPrimaryEmail(String primaryEmail) {
        updateValue("primaryEmail", primaryEmail);
    }

    /**
     * The notify flags pass false to getValue as the default, while the email strings pass no
     * default.
     */
    public Boolean isPrimaryEmailNotify() {
        return getValue("primaryEmailNotify", Boolean.class, false);
    }

    public void setPrimaryEmailNotify(Boolean notify) {
        updateValue("primaryEmailNotify", notify);
    }

    public String getSecondEmail() {
        return getValue("secondEmail", String.class);
    }

    public void setSecondEmail(String email) {
        updateValue("secondEmail", email);
    }

    public Boolean isSecondEmailNotify() {
        return getValue("secondEmailNotify", Boolean.class, false);
    }

    public void setSecondEmailNotify(Boolean notify) {
        updateValue("secondEmailNotify", notify);
    }

    public String getThirdEmail() {
        return getValue("thirdEmail", String.class);
    }

    public void setThirdEmail(String email) {
        updateValue("thirdEmail", email);
    }

    public Boolean isThirdEmailNotify() {
        return getValue("thirdEmailNotify", Boolean.class, false);
    }

    public void setThirdEmailNotify(Boolean notify) {
        updateValue("thirdEmailNotify", notify);
    }

    public Long getAuthenticationMethod() {
        return getValue("userAuthenticationMethodId", Long.class);
    }

    public void setAuthenticationMethod(Long authenticationMethod) {
        updateValue("userAuthenticationMethodId", authenticationMethod);
    }

    /**
     * Package-private. Like the public constructor, it marks the profile as a system profile
     * through setSystem(true).
     */
    SystemProfile(UserType userType) {
        super(userType);
        setSystem(true);
    }

    public SystemProfile() {
        setSystem(true);
    }

    /**
     * A role group takes precedence over a single role. With only a role, the result is a
     * fixed-size one-element list from Arrays.asList; with neither, it is a new, empty, growable
     * list. The group's own list is returned directly, not copied.
     */
    public List<Role> getRoles() {
        if (getRoleGroup() != null) {
            return getRoleGroup().getRoles();
        }
        if (getRole() != null) {
            return Arrays.asList(getRole());
        }
        return new ArrayList<>();
    }

    public String getLanguage() {
        String langCode = getValueOrDefaultValue("language", String.class);
        // "_sys_" means: use the system locale
        if ("_sys_".equals(langCode)) {
            return BootstrapUtils.getSystemLocaleCode();
        }
        return langCode;
    }

    /**
     * Unlike getLanguage, returns "_sys_" as stored instead of resolving it to the system locale
     * code.
     */
    public String getRawLanguage() {
        return getValueOrDefaultValue("language", String.class);
    }

    public void setLanguage(String language) {
        updateValue("language", language);
    }

    public Boolean getUserStatus() {
        return getValue("userAccountStatus", Boolean.class);
    }

    public void setUserStatus(Boolean status) {
        updateValue("userAccountStatus", status);
    }

    public String getDateFormat() {
        return getValueOrDefaultValue("dateFormat", String.class);
    }

    public void setDateFormat(String dateFormat) {
        updateValue("dateFormat", dateFormat);
    }

    public Integer getItemsPerPage() {
        return getValue("itemsPerPage", Integer.class, ITEMS_PER_PAGE_DEFAULT);
    }

    public void setItemsPerPage(Integer itemsPerPage) {
        updateValue("itemsPerPage", itemsPerPage);
    }

    public String getLocalTimeZone() {
        return getValueOrDefaultValue("timezone", String.class);
    }

    public void setLocalTimeZone(String localTimeZone) {
        updateValue("timezone", localTimeZone);
    }

    public void setUsername(String username) {
        updateValue("username", username);
    }

    public String getUsername() {
        return getValue("username", String.class);
    }

    public String getAssetCoreUser() {
        return getValue("assetCoreUser", String.class);
    }

    public void setAssetCoreUser(String assetCoreUser) {
        updateValue("assetCoreUser", assetCoreUser);
    }

    /**
     * The stored value is ciphertext: setAssetCorePassword encrypts before calling updateValue and
     * this getter decrypts on every read, so callers always see and supply the plain password.
     */
    public String getAssetCorePassword() {
        String value = getValueOrDefaultValue("assetCorePassword", String.class);
        return EncryptionUtils.decrypt(value);
    }

    public void setAssetCorePassword(String assetCorePassword) {
        String value = EncryptionUtils.encrypt(assetCorePassword);
        updateValue("assetCorePassword", value);
    }

    /**
     * Stores the enum ordinal, or null when licenceType is null. getLicenceType maps the ordinal
     * back with LicenseType.byOrdinal, so reordering LicenseType's constants would change how
     * stored values read back.
     */
    public void setLicenceType(LicenseType licenceType) {
        Object license = null;
        if (licenceType != null) {
            license = licenceType.ordinal();
        }
        updateValue("licenceType", license);
    }

    public LicenseType getLicenceType() {
        Integer licenceTypeId = getValue("licenceType", Integer.class);
        if (licenceTypeId != null)
            return LicenseType.byOrdinal(licenceTypeId);
        return null;
    }

    public void setCustomerAuthenticationType(CustomerAuthenticationType customerAuthType) {
        // customerAuthType must not be null, because its ordinal is taken directly.
        updateValue("customerLoginType", customerAuthType.ordinal());
    }

    protected CustomerAuthenticationType getCustomerLoginType() {
        // Reads the ordinal that setCustomerAuthenticationType writes under the same
        // customerLoginType key and converts it back through CustomerAuthenticationType.byOrdinal.
        Integer loginTypeId = getValue("customerLoginType", Integer.class);
        return CustomerAuthenticationType.byOrdinal(loginTypeId);
    }

    /**
     * The licence feature flags use keys prefixed with License_ and pass false as the default.
     */
    public Boolean getUseMobileTool() {
        return getValue("License_UseMobileAllowed", Boolean.class, false);
    }

    public void setUseMobileTool(Boolean value) {
        updateValue("License_UseMobileAllowed", value);
    }

    public Boolean getChangeApprover() {
        return getValue("License_ChangeApprover", Boolean.class, false);
    }

    public void setChangeApprover(Boolean value) {
        updateValue("License_ChangeApprover", value);
    }

    public Boolean getCMDB() {
        return getValue("License_CMDB", Boolean.class, false);
    }

    public void setCMDB(Boolean value) {
        updateValue("License_CMDB", value);
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return SystemProfileConfigurationSettings.class;
    }

    /**
     * For example, a date format of MM/dd/yyyy gives "hh:mm:ss tt", while dd.MM.yyyy gives
     * "HH:mm:ss".
     */
    public String getTimeFormat() {
        if (DATE_FORMAT_AMERICAN.equals(getDateFormat()))
            return TIME_FORMAT_12_HOURS;
        return TIME_FORMAT_24_HOURS;
    }

    public String getShortTimeFormat() {
        if (DATE_FORMAT_AMERICAN.equals(getDateFormat()))
            return TIME_FORMAT_12_HOURS_SHORT;
        return TIME_FORMAT_24_HOURS_SHORT;
    }

    @Override
    public int hashCode() {
        // Hashes only id, owner id and definition id, matching equals, so two profiles with the
        // same three values but different settings are equal and hash alike.
        return new HashCodeBuilder().append(super.getId()).append(super.getOwnerId()).append(super.getDefinitionId()).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also rejects null before the private overload runs.
        return this == obj || obj instanceof SystemProfile && equals((SystemProfile) obj);
    }

    private boolean equals(SystemProfile object) {
        return new EqualsBuilder().append(getId(), object.getId()).append(getOwnerId(), object.getOwnerId()).append(getDefinitionId(), object.getDefinitionId()).isEquals();
    }
}
