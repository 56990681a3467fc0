/*
 * Looks up role groups by name through a named query, on top of the generic entity operations that
 * the base DAO provides for RoleGroup.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleGroup;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link RoleGroupDao}.
 */
@Repository("roleGroupDao")
public class DefaultRoleGroupDao extends DefaultBaseDao<RoleGroup> implements RoleGroupDao {

    public DefaultRoleGroupDao() {
        super(RoleGroup.class);
    }

    @Override
    public RoleGroup getByName(String name) {
        // A null name fails here with a NullPointerException before any query runs.
        Validate.notNull(name);
        return executeSingleResultNamedQuery("RoleGroup.getByName", new QueryParameter("name", name));
    }
}
