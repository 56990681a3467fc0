package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User lookups. getAnyByLogin also returns disabled and deleted users and ignores the tenant.
 * getAnyById and findUserConfigurationSettingByNameAndUserId take a primitive long, so passing a
 * null Long throws NullPointerException on unboxing. Methods taking firstResult and maxResults
 * return one page; the matching count methods give the total to page against.
 */
public interface UserDao extends BaseDao<ApplicationUser> {

    /**
     * Gets the by login.
     *
     * @param login the login
     * @return the by login
     */
    ApplicationUser getByLogin(String login);

    /**
     * This differs from BaseDao.find in that a login is not required
     * as would result
     *
     * @param id User id to find
     * @return The found ApplicationUser
     */
    ApplicationUser getAnyById(long id);

    /**
     * This method finds any user (active, disabled, or deleted) by the given login.
     * Note, this method is not tenant specific.
     *
     * @param login The login to search for
     * @return The {@link ApplicationUser} or null if not found.
     */
    ApplicationUser getAnyByLogin(String login);

    /**
     * Find all users.
     *
     * @param firstResult the first result
     * @param maxResults  the max results
     * @return the list entities for user
     */
    Collection<ApplicationUser> findAll(int firstResult, int maxResults);

    /**
     * Find all.
     *
     * @return the collection
     */
    Collection<ApplicationUser> findAll();

    /**
     * Keyed by user id, so each user appears at most once.
     */
    Map<Long, String> findAllUserIdsAndNames();

    /**
     * Count all.
     *
     * @return the long
     */
    Long countAll();

    /**
     * Finds all {@link ApplicationUser} entities excluding those marked as deleted for
     * which the login matches the givan argument.
     *
     * @param login the login search string to match users for
     * @return collection of {@link ApplicationUser} which match the search string
     */
    List<ApplicationUser> findAllByLogin(String login);

    /**
     * Find the users that are members of the given team.
     *
     * @param pkey        The team definition pkey.
     * @param firstResult The first result of the set.
     * @param maxResults  The number of results to get.
     * @return Users that are members of the given team.
     */
    List<ApplicationUser> findByDefinitionId(Long pkey, int firstResult, int maxResults);

    /**
     * Count the users that are members of the given team.
     *
     * @param pkey The team definition id.
     * @return The number of users that are members of the given team.
     */
    Long countByDefinitionId(Long pkey);

    /**
     * Gets all members of the given team of the given type.
     *
     * @param pkey        The team definition pkey.
     * @param userType    The user type to get
     * @param firstResult The first result of the set.
     * @param maxResults  The number of results to get.
     * @return All members of the given team with a UserProfile that matches the given type.
     */
    List<ApplicationUser> findByDefinitionIdAndUserType(Long pkey, UserType userType, int firstResult, int maxResults);

    /**
     * Finds only the information needed to be displayed in lists
     *
     * @param pkey     team definition Id
     * @param userType system user
     * @return the list of user information of user type
     */
    List<UserInformation> findUserInfoByDefinitionIdAndUserType(Long pkey, UserType userType);

    /**
     * Finds only the information needed to be displayed in lists
     *
     * @param userType system user
     * @return the list of user information of user type
     */
    List<UserInformation> findUserInfoByUserType(UserType userType);

    /**
     * Filters the candidate users in the given team by the given user type.
     *
     * @param definitionKeys The team pkeys to filter for.
     * @param userType       The user type to get.
     * @param firstResult    The first result of the set.
     * @param maxResults     The number of results to get.
     * @return All users with the given user type from the set of users belonging in the given team pkeys.
     */
    List<ApplicationUser> findByDefinitionIdsAndUserType(Set<Long> definitionKeys, UserType userType, int firstResult,
                                                         int maxResults);

    /**
     * Count users in team of the given user type.
     *
     * @param pkey     The team definition id.
     * @param userType The user type to count.
     * @return The count of users that are members of the given team.
     */
    Long countByDefinitionIdAndUserType(Long pkey, UserType userType);

    /**
     * Gets a count of all users that are members of any of the given teams belonging in the given set,
     * and that match the given user type.
     *
     * @param definitionKeys The set of team ids to filter for.
     * @param userType       The user type to filter for.
     * @return The number of users belonging to one of the given teams that matches the given user type.
     */
    Long countByDefinitionIdsAndUserType(Set<Long> definitionKeys, UserType userType);

    /**
     * Find all users with the given role.
     *
     * @param role The role to match.
     * @return All users with the given role.
     */
    List<ApplicationUser> findUsersByRole(Role role);

    /**
     * Find the user with the given login.
     *
     * @param login The login to match.
     * @return The user with the given login.
     */
    ApplicationUser findByLogin(String login);

    /**
     * Takes the definition id first, then the user ids, the same order as
     * UserProfileDao.findByDefinitionIdAndUserIds.
     */
    List<ApplicationUser> findByDefinitionIdAndUserIds(Long definitionId, Collection<Long> userIds);

    /**
     * The argument is a profile id, not a user id.
     */
    ApplicationUser getByProfileId(Long caller);

    /**
     * Find user that has at least one profile associated to  definitions from list.
     *
     * @param systemProfileIds system roles to search user with those roles.
     * @param definitionId     definition to get active users.
     * @return user applications that are associated to being loaded.
     */
    List<ApplicationUser> findBySystemProfileIdsAndDefinitionId(Collection<Long> systemProfileIds, Long definitionId);

    /**
     * Gets a User Configuration setting value
     *
     * @param userId  the pkey of the user whose settings are to be returned
     * @param setting the key of the setting whose value is being searched.  List is in {@code UserConfigurationSettings}
     * @return the user setting value or an empty String if the record isn't found
     */
    String findUserConfigurationSettingByNameAndUserId(long userId, String setting);

    /**
     * Find the users with the given system profiles.
     *
     * @param systemProfileIds the system profile ids to match
     * @param firstResult      the first result of the set
     * @param maxResults       the number of results to get
     * @return the users with the given system profiles
     */
    List<ApplicationUser> findBySystemProfileIds(Collection<Long> systemProfileIds, int firstResult, int maxResults);

    /**
     * Overload resolution picks the method by argument count. A Set passed with paging arguments
     * calls the paged Set version, and any collection passed without them, a Set included, calls
     * this one.
     */
    List<ApplicationUser> findByDefinitionIdsAndUserType(Collection<Long> definitionKeys, UserType userType);

    /**
     * Takes the same arguments as the unpaged findByDefinitionIdsAndUserType. Overloading cannot
     * tell the two apart, so the method name decides which query runs.
     */
    List<ApplicationUser> findAllByDefinitionIdsAndUserType(Collection<Long> definitionKeys, UserType userType);

    /**
     * Count how many members the team definition has
     *
     * @param teamFolderId the team folder to count users from
     * @return the count of users in the team of the folder
     */
    Long countTeamMembers(Long teamFolderId);

    /**
     * Find the users that are members of the given team with their id sort
     *
     * @param pkey        The team definition pkey
     * @param firstResult The first result of the set
     * @param maxResults  The number of results to get
     * @return team members
     */
    Collection<ApplicationUser> findByTeamId(Long pkey, int firstResult, int maxResults);
}
