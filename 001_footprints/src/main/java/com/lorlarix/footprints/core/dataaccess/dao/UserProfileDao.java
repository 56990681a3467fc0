package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;

import java.util.Collection;
import java.util.List;

/**
 * Profile lookups by user and definition. remove takes the list of profiles to delete, whatever
 * its parameter is named. Queries on several users take a Collection of ids, except
 * countSystemByUserIdsAndType, which needs a List. findUserIdsByLicenseTypeId takes a primitive
 * int license type rather than the UserType enum the other queries use.
 */
public interface UserProfileDao extends BaseDao<UserProfile> {

    /**
     * @param userId       the user id
     * @param definitionId used for retrieving team definition by key - when more as one instance.
     * @return the user's profile  or null if not found
     */
    UserProfile getByUserIdAndDefinitionId(Long userId, Long definitionId);

    /**
     * find all the workspace profiles for a user
     *
     * @param userId user id
     * @return list of user profiles for this user
     */

    List<UserProfile> findAllUserProfiles(Long userId);

    /**
     * Find all the workspace user profiles for a given user
     *
     * @param userId the user to find profiles for
     * @return the user's profiles that are not system profiles
     */
    List<UserProfile> findWorkspaceProfiles(Long userId);

    /**
     * Finds live profiles related to containers (that are not system wide profiles)
     *
     * @param userId the user to find profiles for
     * @return the user's profiles that are not system wide
     */
    List<UserProfile> findContainerProfiles(Long userId);

    /**
     * Remove multiple profiles.
     *
     * @param userId the profiles to remove
     */
    void remove(List<UserProfile> userId);

    /**
     * Find all user profiles for user login and status ACTIVE, FROZEN or PENDING.
     *
     * @param userId the user id
     * @return the user profiles of the user
     */
    List<UserProfile> findSystemByUserIds(Collection<Long> userId);

    /***
     * Find all user profiles.
     *
     * @param userIds the current
     * @return the list of user profiles
     */
    List<UserProfile> findByDefinitionIdAndUserIds(Long definitionKey, Collection<Long> userIds);

    /**
     * Count count system by user ids.
     *
     * @param ids      user Ids
     * @param userType system user
     * @return the count
     */
    Long countSystemByUserIdsAndType(List<Long> ids, UserType userType);

    /**
     * Count system by type.
     *
     * @param type system user
     * @return the count
     */
    Long countSystemByType(UserType type);

    /**
     * Finds the ids of users by the given user type
     *
     * @param type the user type to look for
     * @return the list of user ids for the given type or an empty list if none were found
     */
    List<Long> findUserIdsByUserType(UserType type);

    /**
     * finds the user ids used to get the licensing count
     *
     * @param type the license type to look for
     * @return a list of user ids with the given license type
     */
    List<Long> findUserIdsByLicenseTypeId(int type);

    /**
     * Find system profile by definition id and user type
     *
     * @param definitionId         the definition id
     * @param userType             the user type
     * @param firstResult          for resultset paging
     * @param maxResults           for resultset paging
     * @return user profile list
     */
    Collection<UserProfile> findSystemByDefinitionIdAndUserType(final Long definitionId,
                                                                final UserType userType,
                                                                final int firstResult,
                                                                final int maxResults);

    /**
     * count entries based on definition Id and  user type
     *
     * @param definitionId the definitionId
     * @param userType     the user type
     * @return entries count
     */

    Long countByDefinitionIdAndUserType(Long definitionId, UserType userType);

}
