package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of roles that a system profile can hold instead of a single role.
 */
public class RoleGroup implements DomainObject {

    private static final long serialVersionUID = -1264960917423860453L;

    private Long _id;
    private String _name;
    private List<Role> _roles = new ArrayList<>();

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public List<Role> getRoles() {
        return _roles;
    }

    public void setRoles(List<Role> roles) {
        _roles = roles;
    }
}
