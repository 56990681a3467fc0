package com.lorlarix.footprints.core.security;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.helper.DefaultValueHelper;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.security.permission.AuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.CategoryTreePermission;
import com.lorlarix.footprints.core.security.permission.ComplexDefinitionAuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.ComplexPermissionStates;
import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.security.permission.DefinitionAuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.DefinitionPermissionStates;
import com.lorlarix.footprints.core.security.permission.DynamicItemAuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.DynamicPermission;
import com.lorlarix.footprints.core.security.permission.FieldPermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.security.permission.ReportGroupPermission;
import com.lorlarix.footprints.core.security.permission.ReportTypePermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.security.permission.SimpleWorkflowPermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.OwnerId;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * A helper class to simplify security checks e.g. validateItemDefinitionPermission
 * 
 */
@Component("securityUtils")
@DependsOn("coreSpringContext")
@SuppressWarnings("PMD.ExcessiveClassLength")
public final class SecurityUtils {

    private static final Log LOG = LogFactory.getLog();
    /**
     * These are static so that the static helpers can reach Spring beans. They are volatile so
     * that a value written during bean initialisation is visible to other threads.
     */
    private static volatile SecurityService _SecurityService;
    private static volatile UserManagementService _UserManagementService;
    private static volatile FieldPermissionsCacheHelper _FieldPermissionsCacheHelper;
    private static volatile DefaultValueHelper _DefaultValueHelper;

    /**
     * Spring context will call this method when initialization of this bean completes
     */
    @PostConstruct
    public void init() {
        // Each static dependency is resolved only when still null, so a value injected earlier
        // through the static setters is not replaced. The static methods in this class fail until
        // this has run or the setters have been called. @DependsOn makes the Spring context bean
        // exist before these getBean calls.
        if (_SecurityService == null) {
            _SecurityService = CoreSpringContext.getBean(SecurityService.class);
        }

        if (_UserManagementService == null) {
            _UserManagementService = CoreSpringContext.getBean(UserManagementService.class);
        }

        if (_FieldPermissionsCacheHelper == null) {
            _FieldPermissionsCacheHelper = CoreSpringContext.getBean(FieldPermissionsCacheHelper.class);
        }

        if (_DefaultValueHelper == null) {
            _DefaultValueHelper = CoreSpringContext.getBean(DefaultValueHelper.class);
        }
    }

    /**
     * Sets the UserManagementService
     * @param userManagementService The UserManagementService
     */
    static void setUserManagementService(UserManagementService userManagementService) {
        _UserManagementService = userManagementService;
    }

    /**
     * Gets the current UserManagementService
     * @return The UserManagementService
     */
    static UserManagementService getUserManagementService(){
        return _UserManagementService;
    }

    /**
     * Sets the SecurityService
     * @param securityService The SecurityService
     */
    static void setSecurityService(SecurityService securityService) {
        _SecurityService = securityService;
    }

    /**
     * Return the global security service instance
     * @return The SecurityService instance
     */
    static SecurityService getSecurityService() {
        return _SecurityService;
    }

    /**
     * Sets the FieldPermissionsCacheHelper
     * @param fieldPermissionsCacheHelper The FieldPermissionsCacheHelper
     */
    static void setFieldPermissionsCacheHelper(FieldPermissionsCacheHelper fieldPermissionsCacheHelper) {
        _FieldPermissionsCacheHelper = fieldPermissionsCacheHelper;
    }

    private SecurityUtils(){
        // this private constructor prevents direct instantiation of this class
    }

    /**
     * Returns true if the current user is allowed to perform the requested system action,
     * otherwise false.
     *
     * @param permission The system permission
     * @return True if allowed, otherwise false
     */
    public static boolean hasSystemPermission(SystemPermission permission) {
        Validate.notNull(permission, "System permission reference is null");
        AuthorizationPermission authorization = AuthorizationPermission.createSystemAuthorizationPermission(permission);
        return _SecurityService.isAuthorized(authorization).isAllowed();
    }

    /**
     * Returns true if the user is allowed to perform the requested system action,
     * otherwise false.
     *
     * @param permission The system permission
     * @param userId The identifier of the user account
     * @return True if allowed, otherwise false
     */
    public static boolean hasUserSystemPermission(SystemPermission permission, long userId) {
        Validate.notNull(permission, "System permission reference is null");
        // The primitive userId is boxed here, so only zero or a negative value can fail this
        // check.
        validateId(userId, "User ID is invalid.");
        AuthorizationPermission authorization = AuthorizationPermission.createSystemAuthorizationPermission(permission);
        // The authorization is evaluated for the given user instead of the current session user.
        authorization.setUserId(userId);
        return _SecurityService.isAuthorized(authorization).isAllowed();
    }

    /**
     * Returns true if the role is allowed to perform the requested system action,
     * otherwise false.
     *
     * @param permission The system permission
     * @param roleId The identifier of the role
     * @return True if allowed, otherwise false
     */
    public static boolean hasRoleSystemPermission(SystemPermission permission, long roleId) {
        Validate.notNull(permission, "System permission reference is null");
        validateId(roleId, "Role ID is invalid.");
        AuthorizationPermission authorization = AuthorizationPermission.createSystemAuthorizationPermission(permission);
        // The authorization is evaluated for the given role instead of the current user's roles.
        authorization.setRoleId(roleId);
        return _SecurityService.isAuthorized(authorization).isAllowed();
    }

    /**
     * Validates the specific system permission for the current user
     * @param permission The system permission
     */
    public static void validateSystemPermission(SystemPermission permission) {
        if (!hasSystemPermission(permission)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Returns true if the current user is allowed to perform the requested container action,
     * otherwise false.
     *
     * @param containerDefinitionId The container definition identifier
     * @param permission The container permission
     * @return True if allowed, otherwise false
     */
    public static boolean hasContainerPermission(Long containerDefinitionId, ContainerPermission permission) {
        Validate.notNull(containerDefinitionId, "Container definition id is not specified");
        AuthorizationPermission authorization = AuthorizationPermission.createContainerAuthorizationPermission(permission, containerDefinitionId);
        return _SecurityService.isAuthorized(authorization).isAllowed();
    }

    /**
     * Validates the specific container permission for the current user
     * @param containerDefinitionId The container definition identifier
     * @param permission The container permission
     */
    public static void validateContainerPermission(Long containerDefinitionId, ContainerPermission permission) {
        if (!hasContainerPermission(containerDefinitionId, permission)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Returns true if the current user is allowed to perform the requested item definition action,
     * otherwise false.
     *
     * @param permission The item permission
     * @param itemDefinitionVersion The item definition
     * @return True if allowed, otherwise false
     */
    public static boolean hasItemDefinitionPermission(ItemPermission permission, ItemDefinitionVersion itemDefinitionVersion) {
        Validate.notNull(permission, "Permission is not specified");
        Validate.notNull(itemDefinitionVersion, "Item definition version reference is null");
        // The item definition version must have a container definition version, since its
        // definition id is read without a check.
        Long containerDefinitionId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        Long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();
        String itemTypeName = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();
        return hasItemDefinitionPermission(permission, containerDefinitionId, itemDefinitionId, itemTypeName);
    }

    /**
     * Returns true if the current user is allowed to perform the requested item definition action,
     * otherwise false.
     *
     * @param permission The item permission
     * @param containerDefinitionId The container definition identifier
     * @param itemDefinitionId The item definition identifier
     * @param itemTypeName The item type.
     * @return True if allowed, otherwise false
     */
    public static boolean hasItemDefinitionPermission(ItemPermission permission, Long containerDefinitionId, Long itemDefinitionId,
                                                      String itemTypeName) {
        Validate.notNull(permission, "Permission is not specified");
        Validate.notNull(containerDefinitionId, "Container definition id is not specified");
        Validate.notNull(itemDefinitionId, "Item definition id is not specified");
        Validate.notNull(itemTypeName, "Item type name is not specified");

        AuthorizationPermission authorization = new ComplexDefinitionAuthorizationPermission(
                permission, containerDefinitionId, itemDefinitionId, itemTypeName);
        return _SecurityService.isAuthorized(authorization).isAllowed();
    }

    /**
     * Retrieves a list of business conditions from item permissions
     * for specific item definition version.
     * @param containerDefinitionId The id of ContainerDefinition item belongs to
     * @param itemDefinitionVersion The item definition
     * @param permission Item Permission For which to search
     * @return a list of BusinessCondition objects
     */
    public static List<BusinessCondition> getItemBusinessConditions(Long containerDefinitionId,
            ItemDefinitionVersion itemDefinitionVersion, ItemPermission permission) {
        return _SecurityService.getItemBusinessConditions(containerDefinitionId, itemDefinitionVersion, permission);
    }

    /**
     * Returns true if the current user is allowed to perform the requested item action,
     * otherwise false.
     *
     * @param containerDefinitionId The container definition identifier
     * @param itemDefinition The item definition
     * @param permission The item permission
     * @param dynamicItemId The unique identifier of the item data
     * @param dynamicItemValues modified values
     * @return True if allowed, otherwise false
     */
    public static boolean hasItemPermission(Long containerDefinitionId, Definition itemDefinition, ItemPermission permission,
                                            Long dynamicItemId, Map<String, Object> dynamicItemValues) {
        // The single id is wrapped in a one-element list. Even a null id gives a non-empty list,
        // so the id-or-values precondition in the private overload is met.
        AuthorizationResult result = hasItemPermission(containerDefinitionId, itemDefinition, permission,
                Arrays.asList(dynamicItemId), dynamicItemValues);

        return result.isAllowed();
    }

    /**
     * Filters the provieded list of IdLongs by the permissions of the current user
     * based on the container definition ID, item definition name, and item permission
     * (i.e., VIEW, EDIT, etc.).  Returns a List with only items the
     * current user is allowed to perform the requested action on (e.g., VIEW items only).
     *
     * @param containerDefinitionId The container definition identifier
     * @param itemDefinition The item definition
     * @param permission The item permission
     * @param dynamicItemIds The unique identifiers of the corresponding item data
     * @return A List containing IdLongs of only "allowed" item records
     */
    public static List<Long> filterItemsByPermission(Long containerDefinitionId, Definition itemDefinition,
                                                     ItemPermission permission, List<Long> dynamicItemIds) {

        // An empty map is passed, not null, so the id-or-values precondition always holds on this
        // path, even for an empty id list.
        AuthorizationResult result = hasItemPermission(containerDefinitionId, itemDefinition, permission, dynamicItemIds,
                Collections.<String, Object>emptyMap());

        // An allowed result for a DynamicItemAuthorizationPermission is cast to
        // DynamicItemAuthorizationResult. Its item ids hold only the ids that passed, which can be
        // fewer than those passed in.
        if (result.isAllowed()) {
            // Get IdLongs of filtered items from Authorization Result
            return ((DynamicItemAuthorizationResult) result).getItemIds();
        }

        return Collections.emptyList();
    }

    /**
     * Checks whether the current user is allowed to perform the requested item action.
     *
     * @param containerDefinitionId The container definition identifier
     * @param itemDefinition The item definition
     * @param permission The item permission
     * @param dynamicItemIds The unique identifiers of the corresponding item data records
     * @param dynamicItemValues The modified values
     * @return The authorization result
     */
    private static AuthorizationResult hasItemPermission(Long containerDefinitionId, Definition itemDefinition, ItemPermission permission,
                                                         List<Long> dynamicItemIds, Map<String, Object> dynamicItemValues) {
        // At least one input is needed: a non-empty id list, or a non-null map of modified values,
        // for example when checking data that has no id yet.
        Validate.isTrue((CollectionUtils.isNotEmpty(dynamicItemIds) || (dynamicItemValues != null)), "Item data id is not specified");
        Validate.notNull(containerDefinitionId, "Container definition id is not specified");
        Validate.notNull(itemDefinition, "Item definition is not specified");

        DynamicItemAuthorizationPermission authorization = new DynamicItemAuthorizationPermission(
                permission, containerDefinitionId, itemDefinition.getId(), dynamicItemIds, dynamicItemValues);
        // The item subtype name is set as the permission key.
        authorization.setKey(itemDefinition.getDefinitionSubtype().getName());
        return _SecurityService.isAuthorized(authorization);
    }

    /**
     * Validates if the current user has permissions to transition from one state to another
     * If not throws an Access Denied security exception
     *
     * @param containerDefinitionId The identifier of the container definition
     * @param workflowDefitionId The identifier of the workflow definition
     * @param valueFrom The source value
     * @param valueTo The destination value
     */
    public static void validateWorkflowTransition(Long containerDefinitionId, Long workflowDefitionId, String valueFrom, String valueTo) {
        validateId(containerDefinitionId, "Container Definition ID is invalid.");
        validateId(workflowDefitionId, "Workflow Definition ID is invalid.");
        Validate.notNull(valueFrom, "From value reference is null");
        Validate.notNull(valueTo, "To value reference is null");

        AuthorizationPermission authorization = new ComplexDefinitionAuthorizationPermission(
                SimpleWorkflowPermission.ALLOWED, containerDefinitionId, workflowDefitionId, valueFrom, valueTo);
        AuthorizationResult result = _SecurityService.isAuthorized(authorization);

        // The default workflow permission is consulted only when no policy exists for this
        // specific transition. An explicit deny from the specific policy is never overridden by
        // the default.
        if (result.getStatus() == AuthorizationStatus.POLICY_NOT_DEFINED) {
            // If policy is not defined check default workflow permission
            AuthorizationPermission defaultAuthorizationPermission = new ComplexDefinitionAuthorizationPermission(
                    SimpleWorkflowPermission.ALLOWED, containerDefinitionId, PermissionStates.DEFAULT_LONG_VALUE);
            result = _SecurityService.isAuthorized(defaultAuthorizationPermission);
        }

        if (!result.isAllowed()) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Validates the specific item definition version permission for the current user
     * @param itemDefinitionVersion The item definition
     * @param permission The item permission
     */
    public static void validateItemDefinitionPermission(ItemDefinitionVersion itemDefinitionVersion, ItemPermission permission) {
        if (!hasItemDefinitionPermission(permission, itemDefinitionVersion)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Validates if the current user has write access to specific field
     * @param fieldDefinitionVersion Field definition for which to check write permission
     * @return True if the user has write permission or the session is componentSession, otherwise false
     */
    public static boolean hasWriteAccessToField(FieldDefinitionVersion fieldDefinitionVersion) {
        if (fieldDefinitionVersion == null) {
            return false;
        }

        // Component sessions get write access before any role lookup, even when the item's
        // container has no role.
        if (SystemSessionContext.isComponentSession()) {
            return true;
        }

        // A user with no role on the item's container gets no write access.
        RoleInfo itemContainerRole = getItemContainerRole(fieldDefinitionVersion.getParentItemDefinitionVersion());
        if (itemContainerRole == null) {
            return false;
        }

        return hasRoleWriteAccessToField(fieldDefinitionVersion, itemContainerRole.getId());
    }

    /**
     * Validates if the user with given id has write access to specific field
     * @param fieldDefinitionVersion Field definition for which to check write permission
     * @param userId Id of user for which permissions are checked
     * @return True if the user has write permission, otherwise false
     */
    public static boolean hasWriteAccessToField(FieldDefinitionVersion fieldDefinitionVersion, long userId) {
        validateId(userId, "User ID is invalid.");

        if (fieldDefinitionVersion == null) {
            return false;
        }

        Role itemContainerRole = getItemContainerRole(fieldDefinitionVersion.getParentItemDefinitionVersion(), userId);
        if (itemContainerRole == null) {
            return false;
        }

        return hasRoleWriteAccessToField(fieldDefinitionVersion, itemContainerRole.getId());
    }

    /**
     * Checks if the role has permission to write to specified field
     * @param fieldDefinitionVersion Field definition for which to check write access
     * @param roleId Id of a role for which permissions are checked
     * @return True if the role has permission to write to specified field, false otherwise
     */
    private static boolean hasRoleWriteAccessToField(FieldDefinitionVersion fieldDefinitionVersion, Long roleId) {
        // Internal fields are writeable for any role, even one with no field permissions at all.
        if (fieldDefinitionVersion.getIsInternal()) {
            // Internal fields are always considered writeable
            return true;
        }

        // Get all field permissions for the role
        List<PermissionStates<Permission>> fieldPermissions = findItemFieldsPermissions(
                Collections.singleton(fieldDefinitionVersion), roleId);

        // find permissions for role
        ComplexPermissionStates<Permission> fieldPermissionState = SecurityHelper.findFieldPermissionState(
                fieldPermissions, fieldDefinitionVersion);

        // Only EDIT grants write access; VIEW alone returns false.
        return fieldPermissionState.isAllowed(FieldPermission.EDIT);
    }

    /**
     * Validates if the current user has permissions on an item instance
     * If not throws an Access Denied security exception
     *
     * @param containerDefinitionId The container definititon that contains the item instance
     * @param itemDefinition The definition of the item instance
     * @param permission The item permission
     * @param dynamicItemId The unique identifier of the item instance data
     * @param dynamicItemValues modified values
     */
    public static void validateItemPermission(Long containerDefinitionId, Definition itemDefinition, ItemPermission permission,
                                              Long dynamicItemId, Map<String, Object> dynamicItemValues) {

        // If user does not have the requested permission throw an exception
        if (!hasItemPermission(containerDefinitionId, itemDefinition, permission, dynamicItemId, dynamicItemValues)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Validate dynamic item data and filters off non readable fields for the current user
     * @param itemDefinitionVersion The item definition
     * @param dynamicAggregationItems Aggregated dynamic items to filter
     */
    public static void validateAggregateFieldPermissionsOnGet(
            final ItemDefinitionVersion itemDefinitionVersion,
            Collection<AggregateDynamicItem> dynamicAggregationItems) {
        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(dynamicAggregationItems, "Collection of dynamic items is null");
        // The closure filters each element in place (createNewItem is false), so the caller's
        // collection ends up holding filtered items.
        IterableUtils.forEach(dynamicAggregationItems, new Closure() {
            @Override
            public void execute(Object dynamicItem) {
                validateFieldPermissionsOnGetImpl(itemDefinitionVersion, (AggregateDynamicItem) dynamicItem, false);
            }
        });
    }

    /**
     * Validate and filter dynamic item data and filters off non readable fields
     * @param itemDefinitionVersion The item definition
     * @param dynamicItem dynamic item to validate
     * @return Filtered dynamic item data
     */
    public static AggregateDynamicItem validateFieldPermissionsOnGet(
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(dynamicItem, "Aggregate Dynamic Item reference is null");

        return validateFieldPermissionsOnGetImpl(itemDefinitionVersion, dynamicItem, true);
    }

    /**
     * Validate dynamic item data and filters off non readable fields
     * @param itemDefinitionVersion The item definition
     * @param dynamicItem dynamic item to validate
     * @param createNewItem if set to true a copy of the dynamic item is filtered and returned, else
     *      the provided item is filtered and returned
     * @return Filtered dynamic item data
     */
    @SuppressWarnings("unchecked")
    private static AggregateDynamicItem validateFieldPermissionsOnGetImpl(
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem, boolean createNewItem) {

        // Do nothing if user is componentSession
        if (SystemSessionContext.isComponentSession()) {
            // Component sessions bypass filtering entirely, and the input instance is returned
            // even when a copy was requested.
            return dynamicItem;
        }

        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(dynamicItem, "Dynamic Item reference is null");

        // get all dynamic fields as key-value pair
        Map<String, Object> dynamicFieldValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();
        // With no field values there is nothing to filter, and the original instance is returned
        // even when a copy was requested.
        if ((dynamicFieldValuesByFieldName == null) || dynamicFieldValuesByFieldName.isEmpty()) {
            return dynamicItem;
        }

        // Create a copy of dynamic item so we don't modify original one
        AggregateDynamicItem filteredDynamicItem = dynamicItem;
        if (createNewItem) {
            // The item is cloned only on the single-item path, so the caller's instance is left
            // unfiltered. The collection variant passes false and filters each element in place.
            filteredDynamicItem = dynamicItem.clone();
        }

        // Obtain all field definitions and associated permissions
        Map<Long, String> fieldNames = getItemFieldNames(itemDefinitionVersion);
        List<PermissionStates<Permission>> currentUserFieldPermissions =
                getCurrentUserItemFieldsPermissions(itemDefinitionVersion);

        return filteredDynamicItem(itemDefinitionVersion, filteredDynamicItem,
                filteredDynamicItem.getDynamicFieldValuesByFieldName(), fieldNames, currentUserFieldPermissions);
    }

    /**
     * Checks if the user is user system administrator or a component session
     * @return True if the user is user system administrator or a component session, otherwise false
     */
    private static boolean isComponentSessionOrUserSysAdmin() {
        return SystemSessionContext.isUserSystemAdministrator() || SystemSessionContext.isComponentSession();
    }

    /**
     * Validates id and throws IllegalArgumentException if invalid
     * @param id The id to validate
     * @param message validation error message
     */
    public static void validateId(Long id, String message) {
        // A blank message is replaced with a generic one, so the exception always carries text.
        if (StringUtils.isBlank(message)) {
            message = "ID is invalid.";
        }

        // Ids must be strictly positive; null, zero and negative values are all rejected.
        if ((id == null) || (id <= 0)) {
            throw new IllegalArgumentException(message);
        }
    }
    /**
     * Validates if the current user is allowed to view the given field
     * @param itemDefinitionVersion The item definition
     * @param fieldDefinitionVersionId The field definition identifier
     * @return True if the session is componentSession or current user has view/edit allowed,
     * false if the view/edit of the field is not allowed
     */
    public static boolean hasCurrentUserFieldPermissionsOnGet(
            ItemDefinitionVersion itemDefinitionVersion, Long fieldDefinitionVersionId) {
        // Do nothing if user is componentSession
        if (SystemSessionContext.isComponentSession()) {
            return true;
        }

        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(fieldDefinitionVersionId, "Field definition version id reference is null");

        // The field is looked up by its definition id in this item definition version.
        FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.getFieldByDefinitionId(fieldDefinitionVersionId);
        String itemTypeName = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();

        // Obtain all field definitions and associated permissions
        List<PermissionStates<Permission>> currentUserFieldPermissions =
                getCurrentUserItemFieldsPermissions(itemDefinitionVersion);

        PermissionStates<Permission> permissions =
                SecurityHelper.findFieldPermissionState(currentUserFieldPermissions,
                        fieldDefinitionVersion.getDefinition().getId(), itemTypeName, fieldDefinitionVersion.getFieldRole());

        Map<Permission, Boolean> permissionValues = permissions.getPermissions();
        // A field is viewable when either VIEW or EDIT is TRUE; absent entries count as not
        // allowed.
        if (!Boolean.TRUE.equals(permissionValues.get(FieldPermission.VIEW)) &&
                !Boolean.TRUE.equals(permissionValues.get(FieldPermission.EDIT))) {
            return false;
        }
        return true;
    }

    /**
     * Validate dynamic item data and filters off non readable fields for the user with given id
     * @param itemDefinitionVersion The item definition
     * @param dynamicItem dynamic item to validate
     * @param userId Id of user for which permissions are checked
     * @return Filtered dynamic item data
     */
    public static AggregateDynamicItem validateFieldPermissionsOnGet(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem dynamicItem, Long userId) {
        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(dynamicItem, "Aggregate Dynamic Item reference is null");
        validateId(userId, "User ID is invalid.");

        // get all dynamic fields as key-value pair
        Map<String, Object> dynamicFieldValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();
        if ((dynamicFieldValuesByFieldName == null) || dynamicFieldValuesByFieldName.isEmpty()) {
            return dynamicItem;
        }

        // Obtain all field definitions and associated permissions
        Map<Long, String> fieldNames = getItemFieldNames(itemDefinitionVersion);
        List<PermissionStates<Permission>> userFieldPermissions = getUserFieldPermissions(itemDefinitionVersion, userId);

        return filteredDynamicItem(itemDefinitionVersion, dynamicItem, dynamicFieldValuesByFieldName, fieldNames,
                userFieldPermissions);
    }

    /**
     * Validate dynamic item data and filters off non readable fields for the provided role
     * @param itemDefinitionVersion The item definition
     * @param dynamicItem dynamic item to validate
     * @param role Security role of the user for whom validation is done
     * @return Filtered dynamic item data
     */
    public static AggregateDynamicItem validateFieldPermissionsOnGet(
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem, Role role) {
        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(dynamicItem, "Aggregate Dynamic Item reference is null");
        Validate.notNull(role, "Security Role reference is null");

        // get all dynamic fields as key-value pair
        Map<String, Object> dynamicFieldValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();
        if ((dynamicFieldValuesByFieldName == null) || dynamicFieldValuesByFieldName.isEmpty()) {
            return dynamicItem;
        }

        // Obtain all field definitions and associated permissions
        Map<Long, String> fieldNames = getItemFieldNames(itemDefinitionVersion);
        List<PermissionStates<Permission>> userFieldPermissions = findItemFieldsPermissions(
                itemDefinitionVersion.findFieldDefinitionVersions(), role.getId());

        return filteredDynamicItem(itemDefinitionVersion, dynamicItem, dynamicFieldValuesByFieldName, fieldNames,
                userFieldPermissions);
    }

    /**
     * Filters field values from the dynamic item data to remove fields the user is not allowed to view
     * Updates provided dynamicItem by concealing the field values that cannot be viewed by the user
     * @param itemDefinitionVersion The item definition
     * @param dynamicItem dynamic item to validate
     * @param dynamicFieldValuesByFieldName A collection of all details item values
     * @param fieldNames A map of field definition identifiers and their names
     * @param userFieldPermissions Permissions for the user applied to the item definition
     * @return The dynamic item with filtered field values
     */
    private static AggregateDynamicItem filteredDynamicItem(
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem,
            Map<String, Object> dynamicFieldValuesByFieldName, Map<Long, String> fieldNames,
            List<PermissionStates<Permission>> userFieldPermissions) {

        String itemTypeName = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();
        // Examine assigned permission to each field of item provided item data
        for (Entry<Long, String> field : fieldNames.entrySet()) {
            String fieldInternalName = field.getValue();
            // Keys of fieldNames are definition ids and values are definition names, and the names
            // are resolved here as internal names. Internal fields are never concealed, whatever
            // the role's permissions.
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldInternalName);
            // Skip filtering for internal fields
            if (fieldDefinitionVersion.getIsInternal()) {
                continue;
            }
            PermissionStates<Permission> permissions = SecurityHelper.findFieldPermissionState(userFieldPermissions,
                    field.getKey(), itemTypeName, fieldDefinitionVersion.getFieldRole());

            // A field is concealed only when neither VIEW nor EDIT is TRUE; a missing entry counts
            // as not allowed. Removal works on the map passed in, which is written back to the
            // item after the loop.
            Map<Permission, Boolean> permissionValues = permissions.getPermissions();
            // Check permission and remove it from item data if view and edit are not allowed
            if (!Boolean.TRUE.equals(permissionValues.get(FieldPermission.VIEW)) &&
                    !Boolean.TRUE.equals(permissionValues.get(FieldPermission.EDIT))) {

                // Remove the original record from results
                dynamicFieldValuesByFieldName.remove(fieldInternalName);

                // Temporarily switch the dependency filter in order to iterate over dynamic data
                DependencyFilter oldFilter = dynamicItem.getDependencyFilter();
                // The dependency filter is switched to CONSTRUCT only while this field's journal
                // notes or assignments are looked up and removed. The caller's filter is restored
                // right after.
                dynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
                
                // Remove item records from journals or assignments lists for corresponding field if necessary
                if(fieldDefinitionVersion.getIsJournalingField()) {
                    
                    // Journaling is checked before the assignment type, so a journaling field only
                    // has its journal notes removed.
                    List<JournalNote> journalsToDelete = dynamicItem.getJournalNotesByField(fieldDefinitionVersion.getDefinition().getId());
                    if(CollectionUtils.isNotEmpty(journalsToDelete)) {
                        dynamicItem.getJournalNotes().removeAll(journalsToDelete);
                    }
                    
                }else if(fieldDefinitionVersion.getFieldType().equals(FieldType.ASSIGNMENTFIELD)) {
                     
                    List<Assignment> assignmentsToDelete = dynamicItem.getAssignmentsByField(fieldDefinitionVersion.getDefinition().getId());
                    if(CollectionUtils.isNotEmpty(assignmentsToDelete)) {
                        dynamicItem.getAssignments().removeAll(assignmentsToDelete);
                    }
                    
                }
                
                // Set the filter back
                dynamicItem.setDependencyFilter(oldFilter);
            }
        }

        // Return filtered set of field values
        dynamicItem.setDynamicFieldValuesByFieldName(dynamicFieldValuesByFieldName);
        return dynamicItem;
    }

    /**
     * Applies user's FieldPermissions (EDIT) by comparing the originalDynamicItem with newDynamicItem.
     * If EDIT is not allowed, the original value is kept instead of the new one.
     * The newDynamicItem is updated with modified values only from newDynamicItem merged with non changed values
     * from the originalDynamicItem
     * @param itemDefinitionVersion The item definition
     * @param originalDynamicItem Original AggregateDynamicItem or null
     * @param newDynamicItem  Modified dynamic item
     * @return AggregateDynamicItem with updated values from the original dynamic item
     */
    @SuppressWarnings("unchecked")
    public static AggregateDynamicItem validateFieldPermissionsOnUpdate(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem originalDynamicItem, AggregateDynamicItem newDynamicItem) {
        Validate.notNull(itemDefinitionVersion, "Item Definition Version reference is null");
        Validate.notNull(newDynamicItem, "New Aggregate Dynamic Item reference is null");

        // Do nothing if user is componentSession
        if (SystemSessionContext.isComponentSession()) {
            return newDynamicItem;
        }

        // Obtain all field definitions and associated permissions
        Map<Long, String> fieldNames = getItemFieldNames(itemDefinitionVersion);
        // The merged map starts from the original item's values, so every field the user may not
        // edit keeps its stored value. The map is built fresh, so keys that exist only in the new
        // item and are not fields of this item definition are dropped. With no original item,
        // fields the user cannot edit start absent, or get defaults below for a new item.
        Map<String, Object> values = new HashMap<String, Object>();
        if (originalDynamicItem != null) {
            values.putAll(originalDynamicItem.getDynamicFieldValuesByFieldName());
        }
        List<PermissionStates<Permission>> currentUserFieldPermissions =
                getCurrentUserItemFieldsPermissions(itemDefinitionVersion);
        String itemTypeName = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();

        // Examine assigned permission to each field of item provided item data
        for (Entry<Long, String> field : fieldNames.entrySet()) {
            String fieldInternalName = field.getValue();
            // Only EDIT lets a new value through; VIEW alone is not enough. A null EDIT entry
            // counts as denied. When EDIT is allowed, a null new value is still copied and clears
            // the field.
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldInternalName);

            // Take the new value if field is internal or it has EDIT permissions
            if (fieldDefinitionVersion.getIsInternal() ||
                    Boolean.TRUE.equals(getFieldPermission(currentUserFieldPermissions, field, itemTypeName, fieldDefinitionVersion))) {
                // set replace value with new value for EDIT permissions
                values.put(fieldInternalName, newDynamicItem.getDynamicFieldValue(fieldInternalName));
            } else {
                // Temporarily switch the dependency filter in order to iterate over dynamic data
                DependencyFilter oldFilter = newDynamicItem.getDependencyFilter();
                newDynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
                 
                // Remove item records from journals or assignments lists for corresponding field if necessary
                if(fieldDefinitionVersion.getIsJournalingField()) {
                    
                    List<JournalNote> journalsToDelete = newDynamicItem.getJournalNotesByField(fieldDefinitionVersion.getDefinition().getId());
                    if(CollectionUtils.isNotEmpty(journalsToDelete)) {
                        // Only the journal notes that the new item attached to this field are
                        // dropped; no notes are copied over from the original item.
                        newDynamicItem.getJournalNotes().removeAll(journalsToDelete);
                    }
                }else if(fieldDefinitionVersion.getFieldType().equals(FieldType.ASSIGNMENTFIELD)) {
                    
                    Long fieldDefinitionId = fieldDefinitionVersion.getDefinition().getId();
                    
                    // For an assignment field the user cannot edit, the new item's assignments for
                    // that field are all replaced by the original item's assignments. With no
                    // original item, the field ends up with no assignments at all.
                    List<Assignment> currentAssignments = newDynamicItem.getAssignmentsByField(fieldDefinitionId);
                    newDynamicItem.getAssignments().removeAll(currentAssignments);

                    if(originalDynamicItem != null) {
                        List<Assignment> previousAssignments = originalDynamicItem.getAssignmentsByField(fieldDefinitionId);
                        newDynamicItem.getAssignments().addAll(previousAssignments);
                    }
                    
                }
                
                // Set the filter back
                newDynamicItem.setDependencyFilter(oldFilter);

                // A null id marks an item that has not been saved yet. For those, a field the user
                // cannot edit gets the helper's initial value instead of whatever the caller
                // supplied. An existing item keeps the value copied from the original item above.
                if (newDynamicItem.getId() == null) {
                    // New item created without/with limited permissions.
                    // Fill with "default" values
                    values.put(fieldInternalName, _DefaultValueHelper.getInitialValue(fieldDefinitionVersion));
                }
            }
        }

        // This replaces the new item's whole field map with the merged one, so only values built
        // in this method survive.
        newDynamicItem.setDynamicFieldValuesByFieldName(values);

        return newDynamicItem;
    }

    /**
     * The result is null when the matched state has no EDIT entry, and callers treat that as
     * denied.
     */
    private static Boolean getFieldPermission(List<PermissionStates<Permission>> currentUserFieldPermissions,
            Entry<Long, String> field, String itemTypeName, FieldDefinitionVersion fieldDefinitionVersion) {
        ComplexPermissionStates<Permission> permissions =
                SecurityHelper.findFieldPermissionState(currentUserFieldPermissions,
                        field.getKey(), itemTypeName, fieldDefinitionVersion.getFieldRole());

        Map<Permission, Boolean> permissionValues = permissions.getPermissions();

        return permissionValues.get(FieldPermission.EDIT);
    }

    /**
     * Gets field definition id and name from the specified item
     * @param itemDefinition item whose fields to retrieve
     * @return The field definition identifiers and their names
     */
    private static Map<Long, String> getItemFieldNames(ItemDefinitionVersion itemDefinition) {
        // Entries are keyed by field definition id; if two versions share a definition id, the
        // later one overwrites the earlier.
        Set<FieldDefinitionVersion> fieldDefinitionVersions = itemDefinition.findFieldDefinitionVersions();
        Map<Long, String> fieldGuids = new HashMap<Long, String>();
        for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
            fieldGuids.put(fieldDefinitionVersion.getDefinition().getId(), fieldDefinitionVersion.getDefinition().getName());
        }
        return fieldGuids;
    }

    /**
     * Returns permissions for the current user applied to the specified item definition
     * @param item Item definition for which to find permissions
     * @return Permissions for the current user applied to the item definition or an empty list if no role is found
     */
    public static List<PermissionStates<Permission>> getCurrentUserItemFieldsPermissions(ItemDefinitionVersion item) {
        RoleInfo itemContainerRole = getItemContainerRole(item);

        // With no role on the container the list is empty, and callers then treat every
        // non-internal field as having no granted permission.
        if (itemContainerRole == null) {
            return Collections.<PermissionStates<Permission>>emptyList();
        }
        Long roleId = itemContainerRole.getId();

        return findItemFieldsPermissions(item.findFieldDefinitionVersions(), roleId);

    }

    /**
     * Returns permissions for specified role applied to set of field definitions
     * @param fieldDefinitionVersions Set of field definition to find permissions for
     * @param roleId Id of the role for which to find permissions
     * @return Permissions for specified role applied to set of field definitions
     */
    private static List<PermissionStates<Permission>> findItemFieldsPermissions(
            Set<FieldDefinitionVersion> fieldDefinitionVersions, Long roleId) {
        Set<Long> fieldDefinitionIdsLongs = new HashSet<Long>();

        for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
            fieldDefinitionIdsLongs.add(fieldDefinitionVersion.getDefinition().getId());
        }
        // The default id is added so the role's default field permission state is kept alongside
        // the per-field states. That default applies to fields that have no explicit entry.
        fieldDefinitionIdsLongs.add(PermissionStates.DEFAULT_LONG_VALUE);

        // All FIELD permissions of the role are loaded and then narrowed in memory to this item's
        // field definition ids plus the default id.
        List<DefinitionPermissionStates<Permission>> fildRolePermissions = _SecurityService.findRolePermissions(
                roleId.longValue(), PermissionType.FIELD);
        List<PermissionStates<Permission>> roleFieldPermissions = new LinkedList<PermissionStates<Permission>>();

        // Filter field permission assigned to the item based on it's field definition ids
        for (DefinitionPermissionStates<Permission> permissionStates : fildRolePermissions) {
            if (fieldDefinitionIdsLongs.contains(permissionStates.getDefinitionId())) {
                roleFieldPermissions.add(permissionStates);
            }
        }

        return roleFieldPermissions;
    }

    /**
     * Returns permissions for the user with given id applied to the specified item definition
     * @param item Item definition for which to find permissions
     * @param userId Id of user for which to find permissions
     * @return Permissions for the user with given id applied to the specified item definition
     */
    private static List<PermissionStates<Permission>> getUserFieldPermissions(ItemDefinitionVersion item, Long userId) {

        Role itemContainerRole = getItemContainerRole(item, userId);

        if (itemContainerRole == null) {
            return Collections.<PermissionStates<Permission>>emptyList();
        }
        Long roleId = itemContainerRole.getId();

        return findItemFieldsPermissions(item.findFieldDefinitionVersions(), roleId);

    }

    /**
     * Returns a RoleInfo object containing the id of the supplied item's Container if available
     * @param item Item definition to find Container Definition Id
     * @return Current user's RoleInfo which matches the supplied item's Container Id, or null if not found
     */
    private static RoleInfo getItemContainerRole(ItemDefinitionVersion item) {
        Long containerDefinitionId = getContainerDefinitionId(item);

        return getContainerRole(containerDefinitionId);
    }

    /**
     * Returns a Role object containing the id of the supplied item's Container if available
     * @param item Item definition to find Container Definition Id
     * @param userId User id for which to fetch roles
     * @return A Role which matches the supplied item's Container Id, or null if not found
     */
    private static Role getItemContainerRole(ItemDefinitionVersion item, final Long userId) {
        // The role lookup for an arbitrary user runs inside a SYSTEM component context, not the
        // caller's session.
        List<Role> roles = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<List<Role>>() {
                    @Override
                    public List<Role> execute() {
                        return _UserManagementService.findUserRolesById(userId);
                    }
                });

        Long containerDefinitionId = getContainerDefinitionId(item);

        return getContainerRole(containerDefinitionId, roles);
    }

    /**
     * Returns a RoleInfo object containing the identifier of the current user's role if available
     * @param containerDefinitionId Container Definition ID
     * @return The current user's RoleInfo which matches the supplied Container Id, or null if not found
     */
    private static RoleInfo getContainerRole(Long containerDefinitionId) {
        // If valid session information available
        if (SystemSessionContext.hasValidSession()) {
            // Without a valid session no role is found, so every caller of this method falls back
            // to no permissions. The first role whose definition id equals the container id wins.
            List<RoleInfo> roles = SystemSessionContext.getSessionInfo().getRolesInfo();
            for (RoleInfo role : roles) {
                // Roles without a definition id are skipped. A null container id never matches
                // because equals(null) is false.
                if ((role.getDefinitionId() != null) && role.getDefinitionId().equals(containerDefinitionId)) {
                    return role;
                }
            }
        }

        return null;
    }

    /**
     * Returns a Role object from the given roles which matches the supplied Container Id
     * @param containerDefinitionId Container Definition ID
     * @param roles A collection of roles
     * @return The Role which matches the supplied Container Id, or null if not found
     */
    private static Role getContainerRole(Long containerDefinitionId, List<Role> roles) {
        for (Role role : roles) {
            if ((role.getDefinitionId() != null) && role.getDefinitionId().equals(containerDefinitionId)) {
                return role;
            }
        }

        return null;
    }

    /**
     * Returns a Container Definition Id for the specified Item
     * @param item Item Definition for which to find Container Definition Id
     * @return Container Definition Id, or null if the item has no container definition version
     */
    private static Long getContainerDefinitionId(ItemDefinitionVersion item) {
        Validate.notNull(item, "Item Definition Version reference is null");

        Long containerDefinitionId = null;
        ContainerDefinitionVersion parentDefinitionVersion = item.getContainerDefinitionVersion();
        // An item with no container definition version gives a null id, and role lookups with a
        // null id always find nothing.
        if (parentDefinitionVersion != null) {
            containerDefinitionId = parentDefinitionVersion.getDefinition().getId();
        }

        return containerDefinitionId;
    }

    /**
     * Returns true if the current user has administration permission on the container,
     * otherwise false.
     *
     * @param definitionId The container definition identifier
     * @return True if allowed, otherwise false
     */
    public static boolean hasContainerAdministrationPermission(Long definitionId) {
        return hasContainerPermission(definitionId, ContainerPermission.ADMINISTRATION);
    }

    /**
     * Filters field definitions from the item definition based on user's VIEW or EDIT field permission
     * @param item item Definition with all fields to filter
     * @return filtered field definitions from the item based on permissions.
     */
    public static Set<FieldDefinitionVersion> filterFieldsByViewingPermissions(ItemDefinitionVersion item) {
        Validate.notNull(item, "Item Definition Version reference is null");

        // Component sessions can access all fields
        if (SystemSessionContext.isComponentSession()) {
            // Component sessions receive every field definition, and the result is not cached.
            return item.findFieldDefinitionVersions();
        }

        // The cache is keyed by the session's user or component id together with the item
        // definition. A null return means nothing is cached yet for that pair, so the set is
        // computed below and then stored. Component sessions return before this point, so their
        // unfiltered sets never enter the cache.
        Set<FieldDefinitionVersion> cachedFilteredFields =
                _FieldPermissionsCacheHelper.getItemFilteredFields(
                        SystemSessionContext.getUserIdOrComponentId(), item);

        if (cachedFilteredFields != null) {
            return cachedFilteredFields;
        }

        // Sets.filter returns a live view, not a copy. The predicate below runs again each time
        // the cached set is iterated or queried, and it always uses the permission list captured
        // here. Changes to the role's field permissions are not seen until the cache entry is
        // reset.
        final List<PermissionStates<Permission>> fieldPermissionsList = getCurrentUserItemFieldsPermissions(item);

        //Filter field definitions based on whether view or edit is allowed
        Set<FieldDefinitionVersion> filteredFields = Sets.filter(item.findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {
            @Override
            public boolean apply(FieldDefinitionVersion field) {
                // Null fields and fields with no permission state are filtered out.
                if (field != null) {
                    // allow viewing of internal field definitions
                    if (field.getIsInternal()) {
                        return true;
                    }

                    PermissionStates<Permission> permissions = SecurityHelper.findFieldPermissionState(fieldPermissionsList, field);
                    if (permissions != null) {
                        Map<Permission, Boolean> permissionValues = permissions.getPermissions();
                        // EDIT implies visibility, so either flag being TRUE is enough. A missing
                        // entry (null) counts as not allowed, so a field with no matching
                        // permission state is hidden.
                        return Boolean.TRUE.equals(permissionValues.get(FieldPermission.EDIT)) ||
                                Boolean.TRUE.equals(permissionValues.get(FieldPermission.VIEW));
                    }
                }
                return false;
            }
        });

        _FieldPermissionsCacheHelper.addItemFilteredFieldsToCache(
                SystemSessionContext.getUserIdOrComponentId(), item, filteredFields);

        return filteredFields;
    }

    /**
     * Resets cached field permissions based on specified container definition id
     * @param containerDefinitionId Id of container definition
     */
    @SuppressWarnings("PMD.UnusedPrivateMethod")
    public static void resetCacheOnContainerChange(long containerDefinitionId) {
        // This clears cached filtered field sets tied to the given container, so later calls
        // recompute them from current permissions.
        _FieldPermissionsCacheHelper.resetCacheOnContainerUpdate(containerDefinitionId);
    }

    /**
     * Returns true if the the current user is allowed to perform requested service analytics action,
     * otherwise false.
     *
     * @param permission The service analytics permission
     * @return True if allowed, otherwise false
     */
    public static boolean hasServiceAnalyticsPermission(ServiceAnalyticsPermission permission) {

        // The bypass runs before the null check, so sysadmins and component sessions pass even
        // with a null permission.
        if (isComponentSessionOrUserSysAdmin()) {
            return true;
        }

        Validate.notNull(permission, "Report Group Permission reference is null");
        AuthorizationPermission authorization = AuthorizationPermission.createServiceAnalyticsAuthorizationPermission(permission);
        return _SecurityService.isAuthorized(authorization).isAllowed();
    }

    /**
     * Validates the specific service analytics permission for the current user
     * @param permission The service analytics permission
     */
    public static void validateServiceAnalyticsPermission(ServiceAnalyticsPermission permission) {
        if (!hasServiceAnalyticsPermission(permission)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Returns true if the current user is allowed to perform the requested report group action,
     * otherwise false.
     *
     * @param permission The report group permission
     * @param reportGroupDefinitionId The Report Group Definition ID
     * @return True if allowed, otherwise false
     */
    public static boolean hasReportGroupPermission(ReportGroupPermission permission, Long reportGroupDefinitionId) {

        if (isComponentSessionOrUserSysAdmin()) {
            return true;
        }

        Validate.notNull(permission, "Report Group Permission reference is null");
        validateId(reportGroupDefinitionId, "Report Group Definition ID is invalid.");
        // Report group permissions are scoped to the tenant partition owner id, not to a
        // container.
        AuthorizationPermission authorization = new DefinitionAuthorizationPermission(permission,
                OwnerId.TENANT_PARTITION.longValue(), reportGroupDefinitionId);
        AuthorizationResult authorized = _SecurityService.isAuthorized(authorization);

        // The default report group policy is used only when no policy exists for this group id. An
        // explicit result for the group stands as it is.
        if (authorized.getStatus() == AuthorizationStatus.POLICY_NOT_DEFINED) {
            // If policy is not defined, look for default
            authorization = new DefinitionAuthorizationPermission(permission,
                    OwnerId.TENANT_PARTITION.longValue(), PermissionStates.DEFAULT_LONG_VALUE);
            authorized = _SecurityService.isAuthorized(authorization);
        }

        return authorized.isAllowed();
    }

    /**
     * Returns true if the current user is allowed to perform the requested category tree node action,
     * otherwise false.
     *
     * @param containerDefinitionId The Container Definition ID
     * @param categoryTreeNodeDefinitionId The Category Tree Node Definition ID
     * @return True if allowed, otherwise false
     */
    public static boolean hasCategoryTreeNodePermission(Long containerDefinitionId, Long categoryTreeNodeDefinitionId) {

        validateId(containerDefinitionId, "Container definition ID is invalid.");
        validateId(categoryTreeNodeDefinitionId, "Category Tree Node definition ID is invalid.");

        AuthorizationPermission authorization = new DefinitionAuthorizationPermission(CategoryTreePermission.ALLOWED,
                containerDefinitionId, categoryTreeNodeDefinitionId);

        AuthorizationResult result = _SecurityService.isAuthorized(authorization);
        // The default node policy applies only when no policy is defined for this node. An
        // explicit deny on the node is kept.
        if (result.getStatus() == AuthorizationStatus.POLICY_NOT_DEFINED) {
            // If policy is not defined, look for default
            authorization = new DefinitionAuthorizationPermission(CategoryTreePermission.ALLOWED, containerDefinitionId,
                    PermissionStates.DEFAULT_LONG_VALUE);
            result = _SecurityService.isAuthorized(authorization);
        }

        return result.isAllowed();
    }

    /**
     * Filters the original set of Child Category Tree Node Valid Values based on the current user's
     * Category Tree Node Permissions.  Returns a new List of nodes the current user allowed to see.
     *
     * @param childNodes The original set of category tree child nodes
     * @param containerDefinitionId The container definition identifier
     * @return A new List with only the nodes the current user is allowed to see
     */
    public static List<CategoryTreeNodeDefinitionVersion> filterCategoryTreeNodes(
            Iterable<CategoryTreeNodeDefinitionVersion> childNodes, Long containerDefinitionId) {

        // Sysadmins and component sessions get every node, copied into a new list, without the
        // container id being validated.
        if (isComponentSessionOrUserSysAdmin()) {
            return Lists.newArrayList(childNodes);
        }
        validateId(containerDefinitionId, "Container Definition ID is invalid.");

        List<CategoryTreeNodeDefinitionVersion> allowedChildren = new ArrayList<CategoryTreeNodeDefinitionVersion>();

        if (childNodes != null) {
            for (CategoryTreeNodeDefinitionVersion child : childNodes) {
                Long nodeDefinitionId = child.getDefinition().getId();
                if (hasCategoryTreeNodePermission(containerDefinitionId, nodeDefinitionId)) {
                    allowedChildren.add(child);
                }
            }
        }

        return allowedChildren;
    }

    /**
     * Makes a copy of the specified Category Tree Node plus all descendants which the current user
     * has permissions to see.
     *
     * @param rootNode The tree to filter
     * @param containerDefinitionId The container definition identifier
     * @return A new tree that would contain only the elements of the original tree the current user is able to see,
     *          or null if the user should not be able to see the root node at all
     */
    public static CategoryTreeNodeDefinitionVersion filterCategoryTree(CategoryTreeNodeDefinitionVersion rootNode, Long containerDefinitionId) {
        Validate.notNull(rootNode, "Root node reference is null");
        validateId(containerDefinitionId, "Container Definition ID is invalid.");
        Long treeNodeDefinitionId = rootNode.getDefinition().getId();

        if (hasCategoryTreeNodePermission(containerDefinitionId, treeNodeDefinitionId)) {
            // A node is copied only if the user may see it; descendants are then filtered
            // recursively. A denied node drops its whole subtree, even descendants the user would
            // be allowed to see on their own.
            CategoryTreeNodeDefinitionVersion rootCopy = (CategoryTreeNodeDefinitionVersion) rootNode.copy();
            for (CategoryTreeNodeDefinitionVersion categoryTreeNodeDefinitionVersion : rootNode.getChildren()) {
                CategoryTreeNodeDefinitionVersion node = filterCategoryTree(categoryTreeNodeDefinitionVersion, containerDefinitionId);
                if (node != null) {
                    rootCopy.addChild(node);
                }
            }
            return rootCopy;
        }

        return null;
    }

    /**
     * Validates if the current user has permissions on a category tree node
     * If not throws an Access Denied security exception
     *
     * @param containerDefinitionId The container definititon that contains the category tree nodes
     * @param categoryTreeNodeDefinitionId The category tree node to retrieve
     */
    public static void validateCategoryTreeNodePermission(Long containerDefinitionId, Long categoryTreeNodeDefinitionId) {
        if (!hasCategoryTreeNodePermission(containerDefinitionId, categoryTreeNodeDefinitionId)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Validates the specific report group definition permission for the current user
     * @param permission The report group permission
     * @param reportGroupDefinitionId The Report Group Definition ID
     */
    public static void validateReportGroupPermission(ReportGroupPermission permission, Long reportGroupDefinitionId) {
        if (!hasReportGroupPermission(permission, reportGroupDefinitionId)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Validates the specific report type definition permission for the current user
     * @param permission The report type permission
     * @param reportTypeDefinitionId The Report Type Definition ID
     * @param reportGroupDefinitionId The Report Group Definition ID
     */
    public static void validateReportTypePermission(ReportTypePermission permission, Long reportTypeDefinitionId, Long reportGroupDefinitionId) {
        if (!hasReportTypePermission(permission, reportTypeDefinitionId, reportGroupDefinitionId)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Returns true if the current user is allowed to perform the requested report action,
     * otherwise false.
     *
     * @param permission The report permission
     * @param reportTypeDefinitionId The Report Type Definition ID
     * @param reportGroupDefnId The Report Group Definition ID, or null to skip the report group check
     * @return True if allowed, otherwise false
     */
    public static boolean hasReportTypePermission(ReportTypePermission permission, Long reportTypeDefinitionId, Long reportGroupDefnId) {

        if (isComponentSessionOrUserSysAdmin()) {
            return true;
        }

        Validate.notNull(permission, "Report Group Permission reference is null");
        // For other users, a null report type id always yields false.
        if (reportTypeDefinitionId != null) {

            AuthorizationPermission authorization = new DefinitionAuthorizationPermission(permission,
                    OwnerId.TENANT_PARTITION.longValue(), reportTypeDefinitionId);
            AuthorizationResult authorized = _SecurityService.isAuthorized(authorization);

            if (authorized.getStatus() == AuthorizationStatus.POLICY_NOT_DEFINED) {
                // If policy is not defined, look for default
                authorization = new DefinitionAuthorizationPermission(permission,
                        OwnerId.TENANT_PARTITION.longValue(), PermissionStates.DEFAULT_LONG_VALUE);

                authorized = _SecurityService.isAuthorized(authorization);
            }

            if (authorized.isAllowed()) {

                if (reportGroupDefnId == null) {
                    return true;
                }

                // Access needs both the report type and the group. The group is always checked
                // with ALLOWED, whatever report permission was asked for.
                return hasReportGroupPermission(ReportGroupPermission.ALLOWED, reportGroupDefnId);
            }

        }

        return false;
    }

    /**
     * Returns true if at least one Report Type Permission allows to perform the given report action,
     * otherwise false.
     *
     * @param permissions The list of Report Type permissions
     * @param reportTypeDefnId Report Type definition ID
     * @param reportGroupDefnId The Report Group Definition ID
     * @return True if allowed, otherwise false
     */
    public static boolean hasAtLeastOneReportTypePermission(List<ReportTypePermission> permissions, Long reportTypeDefnId,
            Long reportGroupDefnId) {
        // An empty permission list always yields false.
        Validate.notNull(permissions, "Collection of Report Type Permissions is null");
        validateId(reportTypeDefnId, "Report Type Definition ID is invalid.");

        for (ReportTypePermission permission : permissions) {
            // The group is passed as null so that the group check runs only once, after the first
            // report type permission that is allowed. The group check is the same for every
            // permission, so its result is final and the remaining permissions are not tried.
            if (hasReportTypePermission(permission, reportTypeDefnId, null)) {

                if (reportGroupDefnId == null) {
                    return true;
                }

                return hasReportGroupPermission(ReportGroupPermission.ALLOWED, reportGroupDefnId);
            }
        }

        return false;
    }

    /**
     * Validates the specific report type definition permission for the current user
     * @param permissions The report permissions
     * @param reportTypeDefnId The report type definition ID
     * @param reportGroupDefnId The Report Group Definition ID
     */
    public static void validateAtLeastOneReportTypePermission(List<ReportTypePermission> permissions, Long reportTypeDefnId,
            Long reportGroupDefnId) {
        if (!hasAtLeastOneReportTypePermission(permissions, reportTypeDefnId, reportGroupDefnId)) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
        }
    }

    /**
     * Returns text for subscribe to global permissions for provided item definition version
     * @param itemDefinitionVersion The item definition version
     * @return String
     */
    public static String getSubscribeToGlobalText(ItemDefinitionVersion itemDefinitionVersion) {

        // Null is returned when the user may not subscribe to global, or when no role matches the
        // item's container.
        if (!hasItemDefinitionPermission(ItemPermission.SUBSCRIBE_TO_GLOBAL, itemDefinitionVersion)) {
            return null;
        }

        List<RoleInfo> roles = SystemSessionContext.getSessionInfo().getRolesInfo();

        Long containerDefinitionId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();

        RoleInfo role = findApplicableRoleInfo(roles, containerDefinitionId);
        if (role == null) {
            return null;
        }

        List<ComplexPermissionStates<Permission>> permissions =
                getSecurityService().findRolePermissions(role.getId().longValue(),
                        PermissionType.SUBSCRIBE_TO_GLOBAL_TEXT);

        ComplexPermissionStates<Permission> permissionState = SecurityHelper.findComplexPermissionState(permissions,
                PermissionType.SUBSCRIBE_TO_GLOBAL_TEXT, itemDefinitionVersion.getItemDefinitionId(),
                ItemPermission.SUBSCRIBE_TO_GLOBAL.name(), itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName());

        if (permissionState == null) {
            LOG.debug("Did not find complex permission state while getting subscription to global text for Container Definition ID="
                    + containerDefinitionId);
            return null;
        }

        // The text is the description of the first permission key in the matched state. That key
        // must be a DynamicPermission.
        return ((DynamicPermission) permissionState.getPermissions().keySet().iterator().next()).getDescription();
    }

    /**
     * Returns all applicable permission states for current session user's role on a certain container
     * @param <T> PermissionState type
     * @param containerDefinitionId ID of the container definition version
     * @param permissionType the permission type of interest
     * @return List of permissions found by role and permission type
     */
    public static <T extends PermissionStates<Permission>> List<T> findApplicableRolePermissionsForContainer(Long containerDefinitionId,
            PermissionType permissionType) {

        RoleInfo applicableRole = getApplicableRoleInfo(containerDefinitionId);

        return findApplicableRolePermissions(applicableRole, permissionType);
    }

    /**
     * Returns all applicable permission states for supplied roleInfo
     * @param <T> PermissionState type
     * @param applicableRoleInfo RoleInfo instance containing the applicable role
     * @param permissionType the permission to find
     * @return List of found permissions for permission type, empty if no role info is supplied
     */
    public static <T extends PermissionStates<Permission>> List<T> findApplicableRolePermissions(RoleInfo applicableRoleInfo,
            PermissionType permissionType) {

        // A null role gives an empty list instead of a lookup.
        if (applicableRoleInfo != null) {
            return _SecurityService.findRolePermissions(applicableRoleInfo.getId().longValue(), permissionType);
        }

        return Collections.emptyList();
    }

    /**
     * Finds the applicable role info for the current session and container definition
     * @param containerDefinitionId ID of the container definition version, used to filter the users role if found
     * @return RoleInfo instance of the found role
     */
    private static RoleInfo getApplicableRoleInfo(Long containerDefinitionId) {

        // This assumes session info is present; roles are matched by container definition id.
        List<RoleInfo> roles = SystemSessionContext.getSessionInfo().getRolesInfo();

        return UserUtils.findApplicableRoleInfo(roles, containerDefinitionId);
    }

    /**
     * Retrieves role info for a given definitionId
     * @param roles roles for which to find their information
     * @param definitionId definitionID of a role
     * @return RoleInfo of a role or null if role info is not found
     */
    protected static RoleInfo findApplicableRoleInfo(Iterable<RoleInfo> roles, Long definitionId) {
        // Roles without a definition id are skipped, and the first matching role is returned.
        for (RoleInfo role : roles) {
            if ((role.getDefinitionId() != null) && role.getDefinitionId().equals(definitionId)) {
                return role;
            }
        }

        return null;
    }

    /**
     * Sets DefaultValueHelper
     * @param defaultValueHelper DefaultValueHelper
     */
    public static void setDefaultValueHelper(DefaultValueHelper defaultValueHelper) {
        _DefaultValueHelper = defaultValueHelper;
    }
}
