/*
 * Application role for agents: the constructor sets both the user type and the admin type to
 * AGENT. getInstance returns a fresh AgentRole for the parent class to use.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public class AgentRole extends AppRole {

	private static final long serialVersionUID = -5421996473120791987L;

	@Override
	public AdministratorType getAdminType() {
		return super.getAdminType();
	}

	@Override
	public void setAdminType(AdministratorType adminType) {
		super.setAdminType(adminType);
	}

	public AgentRole() {
		setType(UserType.AGENT);
		super.setAdminType(AdministratorType.AGENT);
	}

	@Override
	protected Role getInstance() {
		return new AgentRole();
	}

}
