/*
 * Holds a serializable, read-only snapshot of a Role. The constructor copies the id, user type,
 * name, definition id and the three administrator flags once. No setters exist, so later changes
 * to the Role never reach the snapshot.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import java.io.Serializable;

public class RoleInfo implements Serializable {

    private static final long serialVersionUID = 5849810498859265021L;

    private Long _id;

    private UserType _type;

    private Long _definitionId;

    private String _name;

    private boolean _isSystemAdministrator;
    private boolean _isContainerAdministrator;
    private boolean _isAgentAdministrator;

    public Long getId() {
        return _id;
    }

    public UserType getType() {
        return _type;
    }

    public Long getDefinitionId() {
        return _definitionId;
    }

    public String getName() {
        return _name;
    }

    public boolean isSystemAdministrator() {
        return _isSystemAdministrator;
    }

    public boolean getIsContainerAdministrator() {
        return _isContainerAdministrator;
    }

    public boolean getIsAgentAdministrator() {
        return _isAgentAdministrator;
    }
    
    /**
     * True when at least one of the copied system, container or agent administrator flags is set;
     * for example, a role that is only an agent administrator gives true.
     */
    public boolean isAnyAdministrator() {
        return _isSystemAdministrator || _isContainerAdministrator || _isAgentAdministrator;
    }

    /**
     * Every field is read from role, so role must not be null; a null role throws
     * NullPointerException at the first getter call.
     */
    public RoleInfo(Role role) {
        _id = role.getId();
        _type = role.getType();
        _name = role.getName();
        _definitionId = role.getDefinitionId();
        _isSystemAdministrator = role.isSystemAdministrator();
        _isContainerAdministrator = role.isContainerAdministrator();
        _isAgentAdministrator = role.isAgentAdministrator();
    }
}
