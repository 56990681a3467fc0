package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;

/**
 * <strong>Abstract Class:</strong> No - <br>
 * <strong>Description:</strong> This class representing non persisted system component role and it should be used for
 * component impersonation only. <br>
 */
final class ComponentRole
        extends Role {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = -8234626844479085744L;

    @Override
    protected Role getInstance() {
        // Component roles are never created through the base class factory; any request for a new
        // instance fails immediately.
        throw new UnsupportedOperationException( "New instance of ComponentRole couldn't be created." );
    }

    @Override
    public boolean isComponentRole() {
        return true;
    }
}
