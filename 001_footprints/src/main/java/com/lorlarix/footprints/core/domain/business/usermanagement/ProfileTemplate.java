/*
 * Profile template that stamps out concrete profiles. isTemplate reports true, and the copy
 * constructor adds the definition subtype id on top of Profile's copy. createBuiltInFromTemplate
 * picks a profile class from the system flag and the user type, then carries over the name, both
 * authentication types, preferences, role and role group. Every profile it returns is marked
 * built-in and tied to the definition id passed in.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Set;

public class ProfileTemplate extends Profile implements Template<Profile> {

    private static final long serialVersionUID = -2327923645182016151L;

    public static final String FIND_BY_DEFINITION_SUBTYPE_ID = "ProfileTemplate.findByDefinitionSubtypeId";

    public static final String GET_BY_DEFINITION_SUBTYPE_ID_AND_USER_TYPE = "ProfileTemplate.getByDefinitionSubtypeIdAndUserType";

    private Integer _definitionSubtypeId;

    /**
     * System profile template identifier.
     * @return
     */
    public Integer getDefinitionSubtypeId() {
        return _definitionSubtypeId;
    }

    protected void setDefinitionSubtypeId(Integer definitionSubtypeId) {
        this._definitionSubtypeId = definitionSubtypeId;
    }

    public Set<ConfigurationSettingValue> getPermissions() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.domain.business.usermanagement.Profile#isTemplate()
     */
    @Override
    public boolean isTemplate() {
        return true;
    }

    public ProfileTemplate() {
        super();
    }

    /**
     * Profile's copy constructor does not know the subtype id, so it is copied here; id, system
     * flag, delete date and last login are copied by neither constructor.
     */
    public ProfileTemplate(ProfileTemplate profileTemplate) {
        super(profileTemplate);
        _definitionSubtypeId = profileTemplate._definitionSubtypeId;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.domain.business.usermanagement.Template#createBuiltInFromTemplate(java.lang.Long)
     */
    @Override
    public Profile createBuiltInFromTemplate(Long definitionId) {
        UserType type = getType();
        Profile profile;
        // A system template yields a SystemProfile of the template's own type, so the type switch
        // below is skipped for it.
        if (isSystem()) {
            profile = new SystemProfile(type);
        } else {
            // Switching on a null type throws NullPointerException, and any type other than the
            // three listed cases reaches the IllegalArgumentException.
            switch (type) {
                case AGENT:
                    profile = new AgentProfile();
                    break;

                case CUSTOMER:
                    profile = new CustomerProfile();
                    break;

                case GUEST:
                    profile = new GuestProfile();
                    break;

                default:
                    throw new IllegalArgumentException("profile type " + type + " is not supported.");
            }
        }

        profile.setName(getName());
        profile.setAgentAuthType(getAgentAuthType());
        profile.setCustomerAuthType(getCustomerAuthType());
        // getPreferences returns an unmodifiable view over the template's list, so the new profile
        // holds that read-only view rather than a list of its own.
        profile.setPreferences(getPreferences());
        profile.setRole(getRole());
        profile.setRoleGroup(getRoleGroup());
        // Whatever the template's own flag, the result is built-in and bound to the caller's
        // definition id.
        profile.setBuiltIn(true);
        profile.setDefinitionId(definitionId);
        return profile;
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return null;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return null;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return null;
    }

    @Override
    public ConfigurationOwnerType getOwnerType() {
        return null;
    }

    @Override
    public Long getOwnerId() {
        return null;
    }
}
