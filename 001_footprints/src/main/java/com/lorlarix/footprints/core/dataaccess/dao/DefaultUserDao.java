/*
 * Reads application users through named queries: by login, id, profile, role, team, definition and
 * user type, plus counts and a map of user ids to display names. Most lookups return
 * ApplicationUser entities. The user information lookups map their rows to UserInformation, using
 * the parameters from createUserInfoParameters. Methods taking a collection of keys return an
 * empty list, or 0 for the count, without querying when the collection is null or empty. Most
 * single keys are checked for null first.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.search.SearchingConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link UserDao}. A user belongs to a definition (workspace or
 * container) through a live profile of that definition; deleted users (with a delete date) are left
 * out unless the method says "any".
 */
@Repository("userDao")
public class DefaultUserDao extends DefaultBaseDao<ApplicationUser> implements UserDao {

    public DefaultUserDao() {
        // Hands ApplicationUser to the base DAO as its entity class.
        super(ApplicationUser.class);
    }

    @Override
    public ApplicationUser getByLogin(String login) {
        Validate.notNull(login);
        // A null login throws a NullPointerException before the query runs.
        return executeSingleResultNamedQuery(ApplicationUser.GET_BY_LOGIN, new QueryParameter("login", login));
    }

    @Override
    public ApplicationUser getAnyById(long id) {
        // The id is a primitive long, so no null check is needed.
        return executeSingleResultNamedQuery(ApplicationUser.GET_ANY_USER_BY_ID, new QueryParameter("id", id));
    }

    @Override
    public ApplicationUser getAnyByLogin(String login) {
        Validate.notNull(login);
        // A login may have been reused after a user was deleted: the live user comes first, then
        // the latest deleted one.
        List<ApplicationUser> users = executeNamedQueryWithLimits(ApplicationUser.GET_ANY_BY_LOGIN,
                Arrays.asList(new QueryParameter("login", login)), 0, 1);
        // An empty result gives null; otherwise the method returns the single row the limit
        // allows.
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public Collection<ApplicationUser> findAll(int firstResult, int maxResults) {
        // No parameters are bound; only the paging limits narrow FIND_ALL, which the unpaged
        // findAll also runs.
        return executeNamedQueryWithLimits(ApplicationUser.FIND_ALL, new ArrayList<QueryParameter>(0), firstResult,
                maxResults);
    }

    @Override
    public Collection<ApplicationUser> findAll() {
        return executeNamedQuery(ApplicationUser.FIND_ALL);
    }

    @Override
    public Map<Long, String> findAllUserIdsAndNames() {
        // The name is the username setting of the user's system profile, or else the login.
        List<Object[]> rows = executeNamedQueryForObjectWithLimits(ApplicationUser.FIND_ALL_USER_IDS_AND_NAMES,
                Arrays.asList(new QueryParameter("usernameSetting", SearchingConstants.USERNAME_CONST),
                        new QueryParameter("profileOwnerType", ConfigurationOwnerType.USER_PROFILE.name())), -1, -1);
        Map<Long, String> namesById = new LinkedHashMap<>();
        // Each row holds the user id, then the name. The LinkedHashMap keeps the query's row
        // order, and a repeated id keeps the name from its last row.
        for (Object[] row : rows) {
            namesById.put((Long) row[0], (String) row[1]);
        }
        return namesById;
    }

    @Override
    public Long countAll() {
        return executeSingleResultNamedQuery(ApplicationUser.COUNT_ALL);
    }

    @Override
    public List<ApplicationUser> findAllByLogin(String login) {
        Validate.notNull(login);
        // Unlike getByLogin, this returns every user the query finds for the login, as a list.
        return executeNamedQuery("ApplicationUser.findAllByLogin", new QueryParameter("login", login));
    }

    @Override
    public List<ApplicationUser> findByDefinitionId(Long pkey, int firstResult, int maxResults) {
        Validate.notNull(pkey);
        return executeNamedQueryWithLimits(ApplicationUser.FIND_BY_DEFINITION_ID,
                Arrays.asList(new QueryParameter("definitionId", pkey)), firstResult, maxResults);
    }

    @Override
    public Long countByDefinitionId(Long pkey) {
        Validate.notNull(pkey);
        // Count counterpart of findByDefinitionId, with the same single definitionId binding.
        return executeSingleResultNamedQuery(ApplicationUser.COUNT_BY_DEFINITION_ID,
                new QueryParameter("definitionId", pkey));
    }

    @Override
    public List<ApplicationUser> findByDefinitionIdAndUserType(Long pkey, UserType userType, int firstResult,
            int maxResults) {
        Validate.notNull(pkey);
        Validate.notNull(userType);
        // Both the definition id and the user type are required. The type goes to the query as the
        // enum itself, unlike the ordinal that the user information queries bind.
        return executeNamedQueryWithLimits(ApplicationUser.FIND_BY_DEFINITION_ID_AND_USER_TYPE, Arrays.asList(
                new QueryParameter("definitionId", pkey), new QueryParameter("userType", userType)), firstResult,
                maxResults);
    }

    @Override
    public List<UserInformation> findUserInfoByDefinitionIdAndUserType(Long pkey, UserType userType) {
        Validate.notNull(pkey);
        Validate.notNull(userType);
        // createUserInfoParameters builds a new list on each call, so adding definitionId to it
        // touches no other caller.
        List<QueryParameter> parameters = createUserInfoParameters(userType);
        parameters.add(new QueryParameter("definitionId", pkey));
        // The rows are mapped to UserInformation through
        // Assignment.USER_INFORMATION_RESULT_MAPPING.
        return executeNamedQueryForObjectWithLimitsAndResultTransformer(
                ApplicationUser.FIND_USER_INFO_BY_DEFINITION_ID_AND_USER_TYPE, Assignment.USER_INFORMATION_RESULT_MAPPING,
                parameters, -1, -1, UserInformation.class);
    }

    @Override
    public List<UserInformation> findUserInfoByUserType(UserType userType) {
        Validate.notNull(userType);
        // Same row mapping as the definition variant, but without a definitionId parameter.
        return executeNamedQueryForObjectWithLimitsAndResultTransformer(ApplicationUser.FIND_USER_INFO_BY_USER_TYPE,
                Assignment.USER_INFORMATION_RESULT_MAPPING, createUserInfoParameters(userType), -1, -1,
                UserInformation.class);
    }

    @Override
    public List<ApplicationUser> findByDefinitionIdsAndUserType(Set<Long> definitionKeys, UserType userType,
            int firstResult, int maxResults) {
        Validate.notNull(userType);
        // userType is checked before the empty test, so a null type fails even when there are no
        // definition keys.
        if (CollectionUtils.isEmpty(definitionKeys)) {
            return Collections.emptyList();
        }
        // Paging applies only after the empty check; firstResult and maxResults pass straight
        // through.
        return executeNamedQueryWithLimits(ApplicationUser.FIND_BY_DEFINITION_IDS_AND_USER_TYPE, Arrays.asList(
                new QueryParameter("definitionIds", definitionKeys), new QueryParameter("userType", userType)),
                firstResult, maxResults);
    }

    @Override
    public Long countByDefinitionIdAndUserType(Long pkey, UserType userType) {
        Validate.notNull(pkey);
        Validate.notNull(userType);
        return executeSingleResultNamedQuery(ApplicationUser.COUNT_BY_DEFINITION_ID_AND_USER_TYPE,
                new QueryParameter("definitionId", pkey), new QueryParameter("userType", userType));
    }

    @Override
    public Long countByDefinitionIdsAndUserType(Set<Long> definitionKeys, UserType userType) {
        Validate.notNull(userType);
        if (CollectionUtils.isEmpty(definitionKeys)) {
            // No definitions gives a count of 0 without running the query.
            return 0L;
        }
        return executeSingleResultNamedQuery(ApplicationUser.COUNT_BY_DEFINITION_IDS_AND_USER_TYPE,
                new QueryParameter("definitionIds", definitionKeys), new QueryParameter("userType", userType));
    }

    @Override
    public List<ApplicationUser> findUsersByRole(Role role) {
        Validate.notNull(role);
        // Only role.getId() is bound, and the query comes from UserProfile.
        return executeNamedQuery(UserProfile.FIND_USERS_BY_ROLE_ID, new QueryParameter("roleId", role.getId()));
    }

    @Override
    public ApplicationUser findByLogin(String login) {
        // Delegates to getByLogin, so the same null check and query apply.
        return getByLogin(login);
    }

    @Override
    public List<ApplicationUser> findByDefinitionIdAndUserIds(Long definitionId, Collection<Long> userIds) {
        Validate.notNull(definitionId);
        // definitionId is validated first, so a null definition id fails even when there are no
        // user ids.
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(UserProfile.FIND_USERS_BY_DEFINITION_ID_AND_USER_IDS,
                new QueryParameter("definitionId", definitionId), new QueryParameter("userIds", userIds));
    }

    @Override
    public ApplicationUser getByProfileId(Long caller) {
        Validate.notNull(caller);
        // The argument is a profile id, bound as profileId.
        return executeSingleResultNamedQuery(ApplicationUser.GET_BY_PROFILE_ID, new QueryParameter("profileId", caller));
    }

    @Override
    public List<ApplicationUser> findBySystemProfileIdsAndDefinitionId(Collection<Long> systemProfileIds,
            Long definitionId) {
        Validate.notNull(definitionId);
        if (CollectionUtils.isEmpty(systemProfileIds)) {
            return Collections.emptyList();
        }
        // definitionId is checked before the empty test, so it must be non-null even when there
        // are no profile ids.
        return executeNamedQuery(ApplicationUser.FIND_BY_SYSTEM_PROFILE_IDS_AND_DEFINITION_ID,
                new QueryParameter("systemProfileIds", systemProfileIds),
                new QueryParameter("definitionId", definitionId));
    }

    @Override
    public String findUserConfigurationSettingByNameAndUserId(long userId, String setting) {
        Validate.notNull(setting);
        // At most one value is fetched, with first result 0 and max 1.
        List<String> values = executeNamedQueryForObjectWithLimits(
                ApplicationUser.FIND_CONFIGURATION_SETTING_BY_FIELD_NAME_AND_USER_ID,
                Arrays.asList(new QueryParameter("userId", userId), new QueryParameter("settingName", setting)), 0, 1);
        // No row and a null value both give an empty string, so callers never receive null.
        if (values.isEmpty() || values.get(0) == null) {
            return "";
        }
        return values.get(0);
    }

    @Override
    public List<ApplicationUser> findBySystemProfileIds(Collection<Long> systemProfileIds, int firstResult,
            int maxResults) {
        // Unlike the definition lookups, nothing else is validated: a null or empty id collection
        // just returns an empty list.
        if (CollectionUtils.isEmpty(systemProfileIds)) {
            return Collections.emptyList();
        }
        return executeNamedQueryWithLimits(ApplicationUser.FIND_BY_SYSTEM_PROFILE_IDS,
                Arrays.asList(new QueryParameter("systemProfileIds", systemProfileIds)), firstResult, maxResults);
    }

    @Override
    public List<ApplicationUser> findByDefinitionIdsAndUserType(Collection<Long> definitionKeys, UserType userType) {
        Validate.notNull(userType);
        if (CollectionUtils.isEmpty(definitionKeys)) {
            return Collections.emptyList();
        }
        // This unpaged overload takes any Collection and uses UserProfile's query, while the paged
        // Set overload above uses ApplicationUser's.
        return executeNamedQuery(UserProfile.FIND_USERS_BY_DEFINITION_IDS_AND_USER_TYPE,
                new QueryParameter("definitionIds", definitionKeys), new QueryParameter("userType", userType));
    }

    @Override
    public List<ApplicationUser> findAllByDefinitionIdsAndUserType(Collection<Long> definitionKeys,
            UserType userType) {
        Validate.notNull(userType);
        if (CollectionUtils.isEmpty(definitionKeys)) {
            return Collections.emptyList();
        }
        // Same checks as findByDefinitionIdsAndUserType, but runs the
        // FIND_ALL_USERS_BY_DEFINITION_IDS_AND_USER_TYPE query.
        return executeNamedQuery(UserProfile.FIND_ALL_USERS_BY_DEFINITION_IDS_AND_USER_TYPE,
                new QueryParameter("definitionIds", definitionKeys), new QueryParameter("userType", userType));
    }

    @Override
    public Long countTeamMembers(Long teamFolderId) {
        Validate.notNull(teamFolderId);
        // Counts members with Team's named query, binding the folder id as teamId.
        return executeSingleResultNamedQuery("Team.countTeamMembers", new QueryParameter("teamId", teamFolderId));
    }

    @Override
    public Collection<ApplicationUser> findByTeamId(Long pkey, int firstResult, int maxResults) {
        Validate.notNull(pkey);
        // The team id is required, and paging passes through unchanged.
        return executeNamedQueryWithLimits(ApplicationUser.FIND_BY_TEAM_ID,
                Arrays.asList(new QueryParameter("teamId", pkey)), firstResult, maxResults);
    }

    /**
     * The parameters of the native user information queries: the user type as its ordinal (the key
     * of user_type) and the settings of the system profile that they read.
     */
    static List<QueryParameter> createUserInfoParameters(UserType userType) {
        List<QueryParameter> parameters = new ArrayList<>();
        // The ordinal is bound, so reordering the UserType constants changes which user_type key a
        // type maps to.
        parameters.add(new QueryParameter("userType", userType.ordinal()));
        parameters.add(new QueryParameter("usernameSetting", SearchingConstants.USERNAME_CONST));
        parameters.add(new QueryParameter("licenceTypeSetting", SearchingConstants.LICENCE_TYPE_CONST));
        parameters.add(new QueryParameter("statusSetting", SearchingConstants.USER_ACCOUNT_STATUS_CONST));
        // The owner type is bound by its enum name, as findAllUserIdsAndNames also does.
        parameters.add(new QueryParameter("profileOwnerType", ConfigurationOwnerType.USER_PROFILE.name()));
        return parameters;
    }
}
