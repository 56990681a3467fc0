package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.list.UnmodifiableList;
import org.joda.time.DateTime;

/**
 * Profile defines a group of common attributes and permissions/preferences that are
 * assigned to a {@link User User}.
 * <p>
 * A Profile is defined by a {@link UserType type} which is associated to a
 * {@link Role Role} entity and a list
 * of {@link ConfigurationSettingValue ConfigurationSettingValue}
 * that represents the permissions & preferences values.
 */
public abstract class Profile extends ConfigurableEntity {

    private static final long serialVersionUID = -1705173967065477696L;

    public static final String FIND_BY_ID = "Profile.findById";

    public static final String FIND_PROFILE_BY_USER_LOGIN_AND_DEFINITION_ID = "Profile.findProfileByUserLoginAndDefinitionId";

    public static final String FIND_WS_PROFILES_BY_USER_ID = "Profile.findWsProfileByUserId";

    public static final String FIND_PROFILES_BY_ROLE_ID = "Profile.findProfilesByRoleId";

    public static final String FIND_ALL_PROFILES_BY_ROLE_ID = "Profile.findAllProfilesByRoleId";

    public static final String GET_PROFILE_BY_USER_ID_AND_DEFINITION_ID = "Profile.getProfileByUserIdAndDefinitionId";

    public static final String GET_ANY_PROFILE_BY_USER_ID_AND_DEFINITION_ID = "Profile.getAnyProfileByUserIdAndDefinitionId";

    public static final String FIND_SYSTEM_PROFILES_OF_DELETED_USERS_BY_IDS = "Profile.findSystemProfilesOfDeletedUsersByIds";

    public static final String FIND_PROFILES_BY_USER_ID = "Profile.findProfilesByUserId";

    public static final String UPDATE_LAST_LOGIN = "Profile.updateLastLogin";

    public static final String COUNT_PROFILES_BY_BOOLEAN_CONFIGURATION_SETTING_VALUE = "Profile.countProfilesByBooleanConfigurationSettingValue";

    private Long _id;

    private Long _definitionId;

    private UserType _type;

    private boolean _system;

    private Role _role;

    private boolean _builtIn;

    /**
     * What kind of user identity to use for authentication.
     * @see CustomerAuthenticationType
     */
    private AgentAuthenticationType _agentAuthType;

    /**
     * What kind of user identity to use for authentication.
     * @see AgentAuthenticationType;
     */
    private CustomerAuthenticationType _customerAuthType;

    private Date _deleteDate;

    private DateTime _lastLogin;

    private String _name;

    private RoleGroup _roleGroup;

    /**
     * Starts empty so getPreferences has a list to wrap on a new profile.
     */
    private List<ConfigurationSettingValue> _preferences = new ArrayList<>();

    /**
     * The entity ID.
     */
    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    /**
     * The Profile Template identifier for its
     * {@link WorkspaceDefinition WorkspaceDefinition} type.
     * @return
     */
    public Long getDefinitionId() {
        return _definitionId;
    }

    public void setDefinitionId(Long definitionId) {
        this._definitionId = definitionId;
    }

    /**
     * The type of the {@link User User} to which this profile is attached to.
     * @return
     */
    public UserType getType() {
        return _type;
    }

    public void setType(UserType type) {
        this._type = type;
    }

    /**
     * The {@link Role Role}
     * that is associated with the Profile.
     * @return
     */
    public Role getRole() {
        return _role;
    }

    public void setRole(Role role) {
        this._role = role;
    }

    /**
     * The Profile preferences values.
     * @return
     */
    public List<ConfigurationSettingValue> getPreferences() {
        // Read-only view over the stored list, not a copy; replace the list through setPreferences
        // instead of adding to the result.
        return UnmodifiableList.unmodifiableList(_preferences);
    }

    /**
     * The list is kept as given, so later changes the caller makes to it show up in this profile.
     */
    public void setPreferences(List<ConfigurationSettingValue> preferences) {
        this._preferences = preferences;
    }

    /**
     * Switch to determine if this is a built in profile.
     * @return
     */
    public boolean isBuiltIn() {
        return _builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this._builtIn = builtIn;
    }

    /**
     * The Role Group this profile belongs to.
     * @return
     */
    protected RoleGroup getRoleGroup() {
        return _roleGroup;
    }

    protected void setRoleGroup(RoleGroup roleGroup) {
        this._roleGroup = roleGroup;
    }

    /**
     * The {@link AgentAuthenticationType AgentAuthenticationType}.
     * @return
     */
    protected AgentAuthenticationType getAgentAuthType() {
        return _agentAuthType;
    }

    protected void setAgentAuthType(AgentAuthenticationType authType) {
        this._agentAuthType = authType;
    }

    /**
     * The {@link CustomerAuthenticationType CustomerAuthenticationType}.
     * @return
     */
    protected CustomerAuthenticationType getCustomerAuthType() {
        return _customerAuthType;
    }

    protected void setCustomerAuthType(CustomerAuthenticationType customerAuthType) {
        this._customerAuthType = customerAuthType;
    }

    /**
     * The profile name.
     * @return
     */
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Determines if this Profile is a built-in profile for the System WS.
     * @return
     */
    public boolean isSystem() {
        return _system;
    }
    
    /**
     * Protected, so only subclasses and this package can mark a profile as system.
     */
    protected void setSystem(boolean isSystem) {
        this._system = isSystem;
    }

    public Date getDeleteDate() {
        return _deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        this._deleteDate = deleteDate;
    }

    public DateTime getLastLogin() {
        return _lastLogin;
    }

    public void setLastLogin(DateTime lastlogin) {
        this._lastLogin = lastlogin;
    }

    /**
     * Package-private so only classes in this package, such as ProfileTemplate, can build a
     * profile with no type.
     */
    Profile() {
    }

    /**
     * Copies the configuration but not the id, system flag, delete date or last login, so the copy
     * starts unsaved and non-system. The role is shared by reference; the preference list is new
     * but holds the same value objects.
     */
    public Profile(Profile profile) {
        this._definitionId = profile._definitionId;
        this._type = profile._type;
        this._role = profile._role;
        this._preferences = new LinkedList<>(profile._preferences);
        this._builtIn = profile._builtIn;
        this._roleGroup = profile._roleGroup;
        this._agentAuthType = profile._agentAuthType;
        this._customerAuthType = profile._customerAuthType;
        this._name = profile._name;
    }

    /**
     * Subclasses fix their user type here, e.g. GuestProfile passes GUEST.
     */
    protected Profile(UserType type) {
        _type = type;
    }

    /**
     * True if this profile is for the {@link UserType#AGENT agent}
     * @return
     */
    public boolean isAgent() {
        // Goes through getType, so a subclass override of getType is honoured.
        return getType() == UserType.AGENT;
    }

    /**
     * Determines if this is a profile template.
     * @return
     */
    public boolean isTemplate() {
        // ProfileTemplate overrides this to return true.
        return false;
    }

    /**
     * Determine if same profile, object content comparison.
     * @param other
     * @return
     */
    public boolean isSame(Profile other) {
        if (other == null) {
            return false;
        }
        // Objects.equals treats two nulls as equal. Roles are compared by id only, so two distinct
        // Role objects with the same id match. Name, preferences, system flag, last login and id
        // are ignored.
        boolean same =
                     Objects.equals(getType(), other.getType())
        && Objects.equals(getAgentAuthType(), other.getAgentAuthType())
        && Objects.equals(getRoleId(), other.getRoleId()) 
        && Objects.equals(getDefinitionId(), other.getDefinitionId())
        && isBuiltIn() == other.isBuiltIn()
        && Objects.equals(getCustomerAuthType(), other.getCustomerAuthType())
        && Objects.equals(getDeleteDate(), other.getDeleteDate());
        return same;
    }

    /**
     * Determines if both profiles have same user type.
     * @param other
     * @return
     */
    public boolean isSameType(Profile other) {
        if (other == null) {
            return false;
        }
        return Objects.equals(getType(), other.getType());
    }

    /**
     * Null when no role is set, which isSame counts as equal to another profile without a role.
     */
    private Long getRoleId() {
        if (_role != null) {
            return _role.getId();
        }
        return null;
    }
}
