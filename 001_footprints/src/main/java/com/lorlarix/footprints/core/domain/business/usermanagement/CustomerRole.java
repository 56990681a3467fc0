/*
 * Application role whose constructor sets the user type to CUSTOMER; unlike AgentRole, it leaves
 * the admin type alone.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public class CustomerRole extends AppRole {

	private static final long serialVersionUID = -8263933621493562508L;

	public CustomerRole() {
		this.setType(UserType.CUSTOMER);
	}

	@Override
	protected Role getInstance() {
		return new CustomerRole();
	}

}
