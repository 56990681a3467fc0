/*
 * Looks up Role rows and role templates through named queries of DefaultBaseDao, by user type,
 * definition, template, administrator type or name. The finders that take a list of definition ids
 * return an empty list or 0 for a null or empty list without querying, so paging and counting
 * agree. findByNameAndDefinitionId maps a missing definition id to NO_DEFINITION_ID before binding
 * it.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.AdministratorType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link RoleDao}. The finders return the roles of definitions (not the
 * role templates) unless they say otherwise.
 */
@Repository("roleDao")
public class DefaultRoleDao extends DefaultBaseDao<Role> implements RoleDao {

    /** Stands for "no definition" in Role.findByName, since a null parameter cannot be compared. */
    private static final long NO_DEFINITION_ID = -1L;

    public DefaultRoleDao() {
        super(Role.class);
    }

    @Override
    public List<Role> findRolesByType(UserType userTypeId) {
        // A null type makes Validate throw NullPointerException before the query.
        Validate.notNull(userTypeId);
        return executeNamedQuery(Role.FIND_BY_TYPE, new QueryParameter("userType", userTypeId));
    }

    @Override
    public List<Role> findByDefinitionId(Long definitionId) {
        Validate.notNull(definitionId);
        // The definition id is bound as a Long once the null check has passed.
        return executeNamedQuery(Role.FIND_BY_DEFINITION_ID, new QueryParameter("definitionId", definitionId));
    }

    @Override
    public List<Role> findByTemplateId(long templateId) {
        // The id is a primitive long, so there is nothing to null-check; any value is bound as
        // templateId.
        return executeNamedQuery(Role.FIND_BY_TEMPLATE_ID, new QueryParameter("templateId", templateId));
    }

    @Override
    public List<Role> findAdminRolesByDefinitionId(Long definitionId, AdministratorType adminType) {
        Validate.notNull(definitionId);
        Validate.notNull(adminType);
        // Both bound values, definitionId and adminType, are null-checked above.
        return executeNamedQuery(Role.FIND_ADMINS_BY_DEFINITION_ID, new QueryParameter("definitionId", definitionId),
                new QueryParameter("adminType", adminType));
    }

    @Override
    public Role findByNameAndDefinitionId(String name, Long definitionId) {
        Validate.notNull(name);
        // The Long is unboxed into a primitive long here. For example, name Editor with a null id
        // binds definitionId -1, while Editor with 42 binds 42.
        long definitionKey = definitionId == null ? NO_DEFINITION_ID : definitionId;
        return executeSingleResultNamedQuery(Role.FIND_BY_NAME, new QueryParameter("name", name),
                new QueryParameter("definitionId", definitionKey));
    }

    @Override
    public List<Role> findAllByDefinitions(int firstResult, int maxResults, List<Long> itemDefIds) {
        if (CollectionUtils.isEmpty(itemDefIds)) {
            return Collections.emptyList();
        }
        // The query name is a literal rather than a Role constant. firstResult and maxResults page
        // the result; for example, 0 and 10 give the first ten roles.
        return executeNamedQueryWithLimits("Role.findAllByDefinitionIds", Arrays.asList(new QueryParameter(
                "definitionIds", itemDefIds)), firstResult, maxResults);
    }

    @Override
    public Long countAllByDefinitionIds(List<Long> itemDefIds) {
        if (CollectionUtils.isEmpty(itemDefIds)) {
            // Returning 0L without a query keeps this count consistent with the empty list that
            // findAllByDefinitions gives for the same input.
            return 0L;
        }
        // The helper's value is returned as a Long with no narrowing.
        return executeSingleResultNamedQuery("Role.countAllByDefinitionIds", new QueryParameter("definitionIds",
                itemDefIds));
    }

    @Override
    public List<Role> findRoleTemplatesByDefinitionSubtypeId(Integer definitionSubtypeId) {
        Validate.notNull(definitionSubtypeId);
        // Reads the RoleTemplate named query and returns the templates typed as Role.
        return executeNamedQuery("RoleTemplate.findByDefinitionSubtypeId", new QueryParameter("definitionSubtypeId",
                definitionSubtypeId));
    }

    @Override
    public List<Role> findByDefinitionAndType(Long definitionId, UserType userType) {
        Validate.notNull(definitionId);
        Validate.notNull(userType);
        // Both definitionId and userType are null-checked and bound together, so a role must match
        // on both.
        return executeNamedQuery(Role.FIND_BY_DEFINITION_ID_AND_TYPE, new QueryParameter("definitionId",
                definitionId), new QueryParameter("userType", userType));
    }

    @Override
    public List<Role> findAll() {
        // Passes -1 for both limits with an empty parameter list; what -1 means is left to
        // executeNamedQueryWithLimits.
        return executeNamedQueryWithLimits(Role.FIND_ALL, new ArrayList<QueryParameter>(0), -1, -1);
    }
}
