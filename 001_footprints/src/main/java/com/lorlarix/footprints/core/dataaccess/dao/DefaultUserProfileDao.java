/*
 * Looks up UserProfile rows by user id, definition id, user type or licence setting, and counts or
 * removes them, through the named-query helpers of the DefaultBaseDao base class. The constructor
 * binds that base class to UserProfile. Finders check their required ids and types with
 * Validate.notNull, which throws NullPointerException before any query runs. Every method that
 * takes a collection of user ids returns an empty list, or zero, without querying when that
 * collection is null or empty.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.search.SearchingConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link UserProfileDao}: the links of users to their profiles.
 */
@Repository("userProfileDao")
public class DefaultUserProfileDao extends DefaultBaseDao<UserProfile> implements UserProfileDao {

    public DefaultUserProfileDao() {
        super(UserProfile.class);
    }

    @Override
    public UserProfile getByUserIdAndDefinitionId(Long userId, Long definitionId) {
        // Both ids are required, and a null one throws before the query is built.
        Validate.notNull(userId);
        Validate.notNull(definitionId);
        return executeSingleResultNamedQuery(UserProfile.FIND_BY_USER_ID_AND_DEFINITION_ID,
                new QueryParameter("userId", userId), new QueryParameter("definitionId", definitionId));
    }

    @Override
    public List<UserProfile> findAllUserProfiles(Long userId) {
        Validate.notNull(userId);
        return executeNamedQuery(UserProfile.FIND_USER_PROFILES_BY_USER_ID, new QueryParameter("userId", userId));
    }

    @Override
    public List<UserProfile> findWorkspaceProfiles(Long userId) {
        Validate.notNull(userId);
        return executeNamedQuery(UserProfile.FIND_USER_WORKSPACE_PROFILES_BY_USER_ID,
                new QueryParameter("userId", userId));
    }

    @Override
    public List<UserProfile> findContainerProfiles(Long userId) {
        Validate.notNull(userId);
        // The query name is a string literal here instead of a UserProfile constant, so renaming
        // that named query means changing this line as well.
        return executeNamedQuery("UserProfile.findContainerProfilesByUserId", new QueryParameter("userId", userId));
    }

    @Override
    public void remove(List<UserProfile> userId) {
        // A null list is ignored. Otherwise each profile goes through the single-profile remove
        // overload, one at a time, in list order.
        if (userId == null) {
            return;
        }
        for (UserProfile userProfile : userId) {
            remove(userProfile);
        }
    }

    @Override
    public List<UserProfile> findSystemByUserIds(Collection<Long> userId) {
        // Null or empty ids return an immutable empty list without touching the database, so the
        // query is never bound with an empty in-list.
        if (CollectionUtils.isEmpty(userId)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(UserProfile.FIND_SYSTEM_BY_USER_IDS, new QueryParameter("userIds", userId));
    }

    @Override
    public List<UserProfile> findByDefinitionIdAndUserIds(Long definitionKey, Collection<Long> userIds) {
        // The definition id is checked before the empty shortcut, so a null one throws even when
        // the user id collection is empty.
        Validate.notNull(definitionKey);
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(UserProfile.FIND_BY_DEFINITION_ID_AND_USER_IDS,
                new QueryParameter("definitionId", definitionKey), new QueryParameter("userIds", userIds));
    }

    @Override
    public Long countSystemByUserIdsAndType(List<Long> ids, UserType userType) {
        // userType is validated before the empty check, so null throws even for an empty id list.
        // A null or empty list counts as 0 with no query.
        Validate.notNull(userType);
        if (CollectionUtils.isEmpty(ids)) {
            return 0L;
        }
        return executeSingleResultNamedQuery(UserProfile.COUNT_SYSTEM_BY_USER_IDS_AND_TYPE,
                new QueryParameter("userIds", ids), new QueryParameter("userType", userType));
    }

    @Override
    public Long countSystemByType(UserType type) {
        Validate.notNull(type);
        return executeSingleResultNamedQuery(UserProfile.COUNT_SYSTEM_BY_USER_TYPE,
                new QueryParameter("userType", type));
    }

    @Override
    public List<Long> findUserIdsByUserType(UserType type) {
        Validate.notNull(type);
        // The parameters go as one List to the list-taking overload of executeNamedQuery, not as
        // varargs.
        return executeNamedQuery(UserProfile.FIND_USER_IDS_BY_USER_TYPE, Arrays.asList(new QueryParameter(
                "userType", type)));
    }

    /**
     * An int type cannot be null, so nothing is validated here. The setting name comes from
     * SearchingConstants and is bound together with the type.
     */
    @Override
    public List<Long> findUserIdsByLicenseTypeId(int type) {
        // The licence type is a setting of the system profile (cfg_setting_val.int_val).
        return executeNamedQuery(UserProfile.FIND_USER_IDS_BY_LICENCE_TYPE_ID, Arrays.asList(
                new QueryParameter("settingName", SearchingConstants.LICENCE_TYPE_CONST),
                new QueryParameter("licenseTypeId", type)));
    }

    @Override
    public Collection<UserProfile> findSystemByDefinitionIdAndUserType(final Long definitionId,
            final UserType userType, final int firstResult, final int maxResults) {
        Validate.notNull(definitionId);
        Validate.notNull(userType);
        // Both filters are required. firstResult and maxResults pass through unchanged to the base
        // helper as the paging bounds.
        return executeNamedQueryWithLimits(UserProfile.FIND_SYSTEM_BY_DEFINITION_ID_AND_USER_TYPE, Arrays.asList(
                new QueryParameter("definitionId", definitionId), new QueryParameter("userType", userType)),
                firstResult, maxResults);
    }

    @Override
    public Long countByDefinitionIdAndUserType(Long definitionId, UserType userType) {
        Validate.notNull(definitionId);
        Validate.notNull(userType);
        return executeSingleResultNamedQuery(UserProfile.COUNT_BY_DEFINITION_ID_AND_USER_TYPE,
                new QueryParameter("definitionId", definitionId), new QueryParameter("userType", userType));
    }
}
