package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.domain.core.PersistentSecurityPolicy;
import com.lorlarix.footprints.core.domain.core.PersistentTargetMatch;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.search.BusinessPermissionsSearchQueryHolder;
import com.lorlarix.footprints.core.search.ItemBusinessCondition;
import com.lorlarix.footprints.core.security.permission.AuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.ComplexDefinitionAuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.ComplexPermissionStates;
import com.lorlarix.footprints.core.security.permission.DefinitionAuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.DefinitionPermissionStates;
import com.lorlarix.footprints.core.security.permission.DynamicItemAuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.ItemBusinessPermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Authorization over the roles' permission states. Each permission states entry of a role is one
 * {@link PersistentSecurityPolicy}: its target is the role (subject) and the states' type, owner,
 * key and value (resources); its id is the {@link SecurityPolicy} id of that target and its content
 * the serialized states. A session that the session model counts as system administrator (the
 * built-in System Administrator role, and every component session) is allowed everything.
 */
@Service
@Transactional
public class DefaultSecurityService implements SecurityService {

    static final String SUBJECT_ROLE_ID = "urn:oasis:names:tc:xacml:2.0:subject:role-id";
    static final String RESOURCE_PROPERTY_PREFIX = "urn:oasis:names:tc:xacml:1.0:resource:property-";
    static final String FIND_BY_ROLE_ID = "PersistentSecurityPolicy.findByRoleId";

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    @Lazy
    private UserManagementService _userManagementService;

    @Autowired
    @Lazy
    private UserManagementRoleService _userManagementRoleService;

    @Autowired
    private BusinessPermissionsSearchQueryHolder _businessPermissionsSearchQueryHolder;

    /** Role permissions by role id, dropped on every change of the role's permissions. */
    private final Map<Long, List<PermissionStates<Permission>>> _rolePermissions =
            new ConcurrentHashMap<Long, List<PermissionStates<Permission>>>();

    /** Advanced on every drop of role permissions, so that a load begun before it is not kept. */
    private final AtomicLong _permissionsVersion = new AtomicLong();

    //-------------------------------------------------------------------
    // Authorization
    //-------------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public AuthorizationResult isAuthorized(final AuthorizationPermission pp) {
        RoleInfo role;
        if (pp.getRoleId() != null) {
            role = new RoleInfo(_userManagementRoleService.getById(pp.getRoleId()));
        } else if (pp.getUserId() != null) {
            role = findApplicableRole(toRoleInfos(_userManagementService.findUserRolesById(pp.getUserId().longValue())),
                    pp.getContainerDefinitionId());
        } else {
            if (!SystemSessionContext.hasValidSession()) {
                return DefaultAuthorizationResult.NOT_ALLOWED;
            }
            if (SystemSessionContext.isUserSystemAdministrator()) {
                return allowed(pp);
            }
            role = findApplicableRole(SystemSessionContext.getSessionInfo().getRolesInfo(), pp.getContainerDefinitionId());
        }
        if (role == null) {
            return DefaultAuthorizationResult.NOT_ALLOWED;
        }
        if (role.isSystemAdministrator()) {
            return allowed(pp);
        }
        AuthorizationResult result = evaluate(role.getId(), pp);
        if (result.isAllowed() && pp instanceof DynamicItemAuthorizationPermission) {
            return filterItems(role.getId(), (DynamicItemAuthorizationPermission) pp);
        }
        return result;
    }

    private static AuthorizationResult allowed(final AuthorizationPermission pp) {
        if (pp instanceof DynamicItemAuthorizationPermission) {
            return new DynamicItemAuthorizationResult(AuthorizationStatus.ALLOWED, ((DynamicItemAuthorizationPermission) pp).getItemIds());
        }
        return DefaultAuthorizationResult.ALLOWED;
    }

    /**
     * Looks up the states that hold the requested permission, from the most specific entry to the
     * most general one, and answers from their permissions map.
     */
    private AuthorizationResult evaluate(final long roleId, final AuthorizationPermission pp) {
        Permission permission = pp.getPermission();
        List<PermissionStates<Permission>> states = findRolePermissions(roleId, permission.getType());
        PermissionStates<Permission> found;
        if (pp instanceof DynamicItemAuthorizationPermission) {
            DynamicItemAuthorizationPermission dp = (DynamicItemAuthorizationPermission) pp;
            found = SecurityHelper.findComplexPermissionState(states, permission.getType(), dp.getItemDefinitionId(),
                    dp.getKey(), null);
        } else if (pp instanceof ComplexDefinitionAuthorizationPermission) {
            ComplexDefinitionAuthorizationPermission cp = (ComplexDefinitionAuthorizationPermission) pp;
            found = SecurityHelper.findComplexPermissionState(states, permission.getType(), cp.getDefinitionId(),
                    cp.getKey(), cp.getValue());
        } else if (pp instanceof DefinitionAuthorizationPermission) {
            DefinitionAuthorizationPermission dp = (DefinitionAuthorizationPermission) pp;
            found = SecurityHelper.findPermissionByExample(states,
                    DefinitionPermissionStates.valueOf(permission.getType(), dp.getDefinitionId()));
        } else {
            found = states.isEmpty() ? null : states.get(0);
        }
        if (found == null || found.getPermissions() == null) {
            return DefaultAuthorizationResult.POLICY_NOT_DEFINED;
        }
        return DefaultAuthorizationResult.valueOf(found.getPermissions(), permission);
    }

    /** Keeps the items whose data satisfies the role's business conditions. */
    private AuthorizationResult filterItems(final long roleId, final DynamicItemAuthorizationPermission pp) {
        List<Long> itemIds = pp.getItemIds();
        if (!(pp.getPermission() instanceof ItemPermission) || itemIds == null || itemIds.isEmpty() || itemIds.contains(null)
                || _businessPermissionsSearchQueryHolder.getService() == null) {
            return new DynamicItemAuthorizationResult(AuthorizationStatus.ALLOWED, itemIds);
        }
        List<BusinessCondition> conditions = getBusinessConditions(roleId, pp.getItemDefinitionId(), pp.getKey(),
                (ItemPermission) pp.getPermission());
        if (conditions.isEmpty()) {
            return new DynamicItemAuthorizationResult(AuthorizationStatus.ALLOWED, itemIds);
        }
        List<Long> allowedIds = _businessPermissionsSearchQueryHolder.getService()
                .getDynamicItemsThatSatisfyBusinessConditions(conditions, pp.getItemDefinitionId(), itemIds);
        return new DynamicItemAuthorizationResult(AuthorizationStatus.ALLOWED, allowedIds);
    }

    private static RoleInfo findApplicableRole(final List<RoleInfo> roles, final long containerDefinitionId) {
        if (roles == null) {
            return null;
        }
        for (RoleInfo role : roles) {
            if (role.getDefinitionId() != null && role.getDefinitionId().longValue() == containerDefinitionId) {
                return role;
            }
        }
        return null;
    }

    private static List<RoleInfo> toRoleInfos(final List<Role> roles) {
        List<RoleInfo> infos = new ArrayList<RoleInfo>();
        for (Role role : roles) {
            infos.add(new RoleInfo(role));
        }
        return infos;
    }

    /**
     * The conditions of the role that the session holds in the given container.
     */
    @Override
    @Transactional(readOnly = true)
    public List<BusinessCondition> getItemBusinessConditions(final Long containerDefinitionId, final ItemDefinitionVersion itemDefinitionVersion,
                                                             final ItemPermission permission) {
        if (SystemSessionContext.hasValidSession() && SystemSessionContext.isUserSystemAdministrator()) {
            return allowAll();
        }
        RoleInfo role = findApplicableRole(SystemSessionContext.getSessionInfo().getRolesInfo(), containerDefinitionId);
        if (role == null) {
            return new ArrayList<BusinessCondition>();
        }
        if (role.isSystemAdministrator()) {
            return allowAll();
        }
        return getBusinessConditions(role.getId(), itemDefinitionVersion.getDefinition().getId(),
                itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName(), permission);
    }

    private static List<BusinessCondition> allowAll() {
        ItemBusinessCondition condition = new ItemBusinessCondition();
        condition.setAllowedAll(Boolean.TRUE);
        return new ArrayList<BusinessCondition>(Collections.singletonList(condition));
    }

    private List<BusinessCondition> getBusinessConditions(final long roleId, final Long itemDefinitionId, final String itemTypeName,
                                                          final ItemPermission permission) {
        List<BusinessCondition> conditions = new ArrayList<BusinessCondition>();
        PermissionStates<Permission> states = SecurityHelper.findItemBusinessPermissionState(
                findRolePermissions(roleId, PermissionType.TICKET), itemDefinitionId, permission, PermissionType.TICKET, itemTypeName);
        if (states == null || states.getPermissions() == null) {
            return conditions;
        }
        Map<Permission, Boolean> map = states.getPermissions();
        ItemBusinessCondition condition = new ItemBusinessCondition();
        condition.setAllowedAll(isSet(map, ItemBusinessPermission.ALL));
        condition.setAllowedToSeeGlobal(isSet(map, ItemBusinessPermission.GLOBAL));
        condition.setAssignedToTheUser(isSet(map, ItemBusinessPermission.ASSIGNED));
        condition.setAssignedToTheTeam(isSet(map, ItemBusinessPermission.ASSIGNED_TO_TEAM));
        condition.setLinkedToContact(isSet(map, ItemBusinessPermission.LINKED));
        condition.setOrgUnit(isSet(map, ItemBusinessPermission.ORGUNIT));
        condition.setSubmitted(isSet(map, ItemBusinessPermission.SUBMITTED));
        condition.setApprover(isSet(map, ItemBusinessPermission.APPROVED));
        conditions.add(condition);
        return conditions;
    }

    private static Boolean isSet(final Map<Permission, Boolean> map, final Permission permission) {
        return Boolean.TRUE.equals(map.get(permission));
    }

    //-------------------------------------------------------------------
    // Role permissions
    //-------------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public List<PermissionStates<Permission>> findRolePermissions(final long roleId) {
        List<PermissionStates<Permission>> cached = _rolePermissions.get(roleId);
        if (cached != null) {
            return new ArrayList<PermissionStates<Permission>>(cached);
        }
        long version = _permissionsVersion.get();
        List<PermissionStates<Permission>> states = new ArrayList<PermissionStates<Permission>>();
        for (PersistentSecurityPolicy policy : findPolicies(roleId)) {
            states.add(deserialize(policy.getContent()));
        }
        _rolePermissions.put(roleId, states);
        if (_permissionsVersion.get() != version) {
            _rolePermissions.remove(roleId);
        }
        return new ArrayList<PermissionStates<Permission>>(states);
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public <T extends PermissionStates<Permission>> List<T> findRolePermissions(final long roleId, final PermissionType permissionType) {
        List<T> result = new ArrayList<T>();
        for (PermissionStates<Permission> states : findRolePermissions(roleId)) {
            if (states.getPermissionType() == permissionType) {
                result.add((T) states);
            }
        }
        return result;
    }

    @Override
    public void overwriteRolePermissions(final long roleId, final boolean overwrite,
                                         @SuppressWarnings("unchecked") final PermissionStates<Permission>... permissionStates) {
        if (overwrite) {
            deleteRolePermissions(roleId);
        }
        addRolePermissions(roleId, Arrays.asList(permissionStates));
    }

    @Override
    public void updateRolePermissions(final long roleId, final List<? extends PermissionStates<Permission>> permissions) {
        addRolePermissions(roleId, new ArrayList<PermissionStates<Permission>>(permissions));
    }

    /**
     * Stores each entry as the role's policy for its target, replacing the one stored there before.
     */
    @Override
    public void addRolePermissions(final long roleId, final Collection<PermissionStates<Permission>> permissions) {
        for (PermissionStates<Permission> states : permissions) {
            SecurityPolicy policy = toSecurityPolicy(roleId, states);
            PersistentSecurityPolicy stored = getPolicyByPolicyId(policy.getPolicyId());
            if (stored != null) {
                _dataAccessService.hardDelete(stored);
            }
            PersistentSecurityPolicy persistent = new PersistentSecurityPolicy(policy.getPolicyId(), serialize(states));
            for (SecurityTargetMatch match : policy.getTarget().getAllTargetMatches()) {
                persistent.getTargetMatches().add(new PersistentTargetMatch(persistent, match.getMatchType(),
                        match.getAttributeId(), match.getValue()));
            }
            _dataAccessService.persist(persistent);
        }
        evictRolePermissions(roleId);
    }

    @Override
    public void deleteRolePermissions(final Long roleId, @SuppressWarnings("unchecked") final PermissionStates<Permission>... permissionStates) {
        if (permissionStates == null || permissionStates.length == 0) {
            for (PersistentSecurityPolicy policy : findPolicies(roleId)) {
                _dataAccessService.hardDelete(policy);
            }
        } else {
            for (PermissionStates<Permission> states : permissionStates) {
                PersistentSecurityPolicy stored = getPolicyByPolicyId(toSecurityPolicy(roleId, states).getPolicyId());
                if (stored != null) {
                    _dataAccessService.hardDelete(stored);
                }
            }
        }
        evictRolePermissions(roleId);
    }

    private void evictRolePermissions(final long roleId) {
        _permissionsVersion.incrementAndGet();
        _rolePermissions.remove(roleId);
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(final int status) {
                    _permissionsVersion.incrementAndGet();
                    _rolePermissions.remove(roleId);
                }
            });
        }
    }

    //-------------------------------------------------------------------
    // Policies
    //-------------------------------------------------------------------

    private List<PersistentSecurityPolicy> findPolicies(final long roleId) {
        QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("attributeId", SUBJECT_ROLE_ID);
        criteria.addQueryParameter("value", String.valueOf(roleId));
        return _dataAccessService.executeNamedQuery(FIND_BY_ROLE_ID, criteria);
    }

    private PersistentSecurityPolicy getPolicyByPolicyId(final String policyId) {
        QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("policyId", policyId);
        List<PersistentSecurityPolicy> policies = _dataAccessService.executeNamedQuery(PersistentSecurityPolicy.GET_BY_POLICY_ID, criteria);
        return policies.isEmpty() ? null : policies.get(0);
    }

    /**
     * The policy of a role's states: the role as subject, the states' type as resource id and
     * their owner, key and value as resource properties; one rule per permission.
     */
    static SecurityPolicy toSecurityPolicy(final long roleId, final PermissionStates<Permission> states) {
        List<SecurityTargetMatch> matches = new ArrayList<SecurityTargetMatch>();
        matches.add(new SubjectTargetMatch(SUBJECT_ROLE_ID, String.valueOf(roleId)));
        matches.add(SecurityTarget.buildResourceTargetMatch(states.getPermissionType().name()));
        Long ownerId = null;
        String key = null;
        String value = null;
        if (states instanceof DefinitionPermissionStates) {
            ownerId = ((DefinitionPermissionStates<Permission>) states).getDefinitionId();
        }
        if (states instanceof ComplexPermissionStates) {
            key = ((ComplexPermissionStates<Permission>) states).getKey();
            value = ((ComplexPermissionStates<Permission>) states).getValue();
        }
        // the separators keep the policy id (the concatenated values) unambiguous
        matches.addAll(SecurityTarget.buildResourceTargetMatches(RESOURCE_PROPERTY_PREFIX,
                "/" + ownerId, "/" + key, "/" + value));
        SecurityPolicy policy = new SecurityPolicy();
        policy.setTarget(new SecurityTarget(matches));
        if (states.getPermissions() != null) {
            for (Map.Entry<Permission, Boolean> entry : states.getPermissions().entrySet()) {
                policy.addRule(new SecurityRule(entry.getKey().name(),
                        Boolean.TRUE.equals(entry.getValue()) ? SecurityRuleResult.PERMIT : SecurityRuleResult.DENY));
            }
        }
        return policy;
    }

    static String serialize(final PermissionStates<Permission> states) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(states);
            out.close();
            return Base64.encodeBase64String(bytes.toByteArray());
        } catch (IOException ex) {
            throw new SecurityServiceException(SecurityServiceErrorCode.CANNOT_CREATE_POLICY, ex);
        }
    }

    @SuppressWarnings("unchecked")
    static PermissionStates<Permission> deserialize(final String content) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(content)));
            try {
                return (PermissionStates<Permission>) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException ex) {
            throw new SecurityServiceException(SecurityServiceErrorCode.ERROR_PARSING_ELEMENT, ex);
        }
    }
}
