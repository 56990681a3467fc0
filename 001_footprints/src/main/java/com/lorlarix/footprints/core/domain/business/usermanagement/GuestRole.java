/*
 * Guest role: the constructor fixes the type to GUEST, and getInstance returns a fresh GuestRole
 * so Role.copy builds a copy of this same class.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

/**
 * Role for guests
 */
public class GuestRole extends AppRole {

    private static final long serialVersionUID = -8234626844479085744L;

    public GuestRole() {
        setType(UserType.GUEST);
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.domain.business.usermanagement.Role#getInstance()
     */
    @Override
    protected Role getInstance() {
        return new GuestRole();
    }
}
