/*
 * Reads and updates Profile rows, including workspace, system and template profiles, through named
 * queries of DefaultBaseDao. Most methods reject null arguments with Validate, which throws
 * NullPointerException before any query runs. Single-profile look-ups use the single-result
 * helper, except getAnyProfileByUserIdAndDefinitionId, which keeps the first row of a limited
 * query. updateLastLogin writes through a named update query keyed by id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.ProfileTemplate;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link ProfileDao}. A live profile has no delete date.
 */
@Repository("profileDao")
public class DefaultProfileDao extends DefaultBaseDao<Profile> implements ProfileDao {

    public DefaultProfileDao() {
        super(Profile.class);
    }

    @Override
    public List<WorkspaceProfile> findWorkspaceProfilesByUserId(Long userId) {
        Validate.notNull(userId);
        // This finder wraps its one parameter in a list and so calls the list form of
        // executeNamedQuery; the others pass parameters as varargs.
        return executeNamedQuery(Profile.FIND_WS_PROFILES_BY_USER_ID, Arrays.asList(new QueryParameter("userId",
                userId)));
    }

    @Override
    public List<Profile> findProfileTemplatesByDefinitionSubtypeId(Integer definitionSubtypeId) {
        Validate.notNull(definitionSubtypeId);
        // The query constant is defined on ProfileTemplate, while the result is typed as Profile.
        return executeNamedQuery(ProfileTemplate.FIND_BY_DEFINITION_SUBTYPE_ID, new QueryParameter(
                "definitionSubtypeId", definitionSubtypeId));
    }

    @Override
    public List<Profile> findProfilesByRole(Role role) {
        Validate.notNull(role);
        // Only the role's id is bound, so the role object must already carry an id.
        return executeNamedQuery(Profile.FIND_PROFILES_BY_ROLE_ID, new QueryParameter("roleId", role.getId()));
    }

    @Override
    public List<Profile> findAllProfilesByRole(Role role) {
        Validate.notNull(role);
        // Uses FIND_ALL_PROFILES_BY_ROLE_ID where findProfilesByRole uses
        // FIND_PROFILES_BY_ROLE_ID; both bind roleId in the same way.
        return executeNamedQuery(Profile.FIND_ALL_PROFILES_BY_ROLE_ID, new QueryParameter("roleId", role.getId()));
    }

    @Override
    public Profile getProfileTemplateByDefintionSubtypeIdAndUserType(Integer definitionSubtypeId,
            UserType userTypeId) {
        Validate.notNull(definitionSubtypeId);
        Validate.notNull(userTypeId);
        // The UserType value is bound as given under the name userType, beside the subtype id.
        return executeSingleResultNamedQuery(ProfileTemplate.GET_BY_DEFINITION_SUBTYPE_ID_AND_USER_TYPE,
                new QueryParameter("definitionSubtypeId", definitionSubtypeId), new QueryParameter("userType",
                        userTypeId));
    }

    @Override
    public Profile getProfileByUserIdAndDefinitionId(Long userId, Long definitionId) {
        Validate.notNull(userId);
        Validate.notNull(definitionId);
        // Both ids are checked for null above and bound as userId and definitionId.
        return executeSingleResultNamedQuery(Profile.GET_PROFILE_BY_USER_ID_AND_DEFINITION_ID, new QueryParameter(
                "userId", userId), new QueryParameter("definitionId", definitionId));
    }

    @Override
    public Profile getAnyProfileByUserIdAndDefinitionId(Long userId, Long definitionId) {
        Validate.notNull(userId);
        Validate.notNull(definitionId);
        // A deleted profile may sit beside a live one: the live one comes first, then the latest.
        List<Profile> profiles = executeNamedQueryWithLimits(Profile.GET_ANY_PROFILE_BY_USER_ID_AND_DEFINITION_ID,
                Arrays.asList(new QueryParameter("userId", userId), new QueryParameter("definitionId",
                        definitionId)), 0, 1);
        // Offset 0 and limit 1 keep just the first of possibly several matching rows, in the order
        // the query sets; an empty result gives null.
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    @Override
    public List<SystemProfile> findDeletedSystemProfiles(List<Long> systemRoleIds) {
        // A null or empty role id list returns an empty list with no query.
        if (CollectionUtils.isEmpty(systemRoleIds)) {
            return Collections.emptyList();
        }
        // The id list is bound as systemRoleIds through the list form of executeNamedQuery.
        return executeNamedQuery(Profile.FIND_SYSTEM_PROFILES_OF_DELETED_USERS_BY_IDS, Arrays.asList(
                new QueryParameter("systemRoleIds", systemRoleIds)));
    }

    @Override
    public void updateLastLogin(Profile profile) {
        Validate.notNull(profile);
        // The profile must already have an id, because the update is keyed by it. A null lastLogin
        // is not checked and is bound as is.
        Validate.notNull(profile.getId());
        // The update query receives only these two values from the profile, so other fields
        // changed on the object are not written by this statement.
        executeNamedQueryUpdate(Profile.UPDATE_LAST_LOGIN, new QueryParameter("lastLogin", profile.getLastLogin()),
                new QueryParameter("id", profile.getId()));
    }

    @Override
    public Integer countProfilesByBooleanConfigurationSettingValue(String name, boolean val) {
        Validate.notNull(name);
        // The generic single-result helper's value is returned directly as Integer, with no
        // conversion from Long as done in other count methods here.
        return executeSingleResultNamedQuery(Profile.COUNT_PROFILES_BY_BOOLEAN_CONFIGURATION_SETTING_VALUE,
                new QueryParameter("name", name), new QueryParameter("val", val));
    }

    @Override
    public List<Profile> findProfilesByUserId(Long userId) {
        Validate.notNull(userId);
        // Binds userId for FIND_PROFILES_BY_USER_ID; unlike findWorkspaceProfilesByUserId, the
        // result is typed as Profile.
        return executeNamedQuery(Profile.FIND_PROFILES_BY_USER_ID, new QueryParameter("userId", userId));
    }
}
