/*
 * Agent version of WorkspaceProfile, constructed with UserType.AGENT. It stores a supervisor id
 * through the inherited getValue and updateValue calls. Its settings resolve against
 * AgentProfileConfigurationSettings, and its sameness check also compares the supervisor.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.business.settings.usermanagement.AgentProfileConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Objects;

public class AgentProfile extends WorkspaceProfile {

	private static final long serialVersionUID = -4316613702835784122L;

	/**
	 * Overridden only to call the parent, keeping the same protected access.
	 */
	@Override
	protected AgentAuthenticationType getAgentAuthType() {
		return super.getAgentAuthType();
	}

	@Override
	protected void setAgentAuthType(AgentAuthenticationType authType) {
		super.setAgentAuthType(authType);
	}

	/**
	 * Read as a Long under the key "supervisor", so the getter and setter must keep using the same
	 * key.
	 */
	public Long getSupervisor() {
		return getValue("supervisor", Long.class);
	}

	public void setSupervisor(Long supervisor) {
		updateValue("supervisor", supervisor);
	}

	public AgentProfile() {
		super(UserType.AGENT);
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return AgentProfileConfigurationSettings.class;
	}

	@Override
	public boolean isSame(Profile profile) {

		// The cast below runs only after the parent check passes; a non-AgentProfile argument at
		// that point throws ClassCastException. Objects.equals treats two null supervisors as
		// equal.
		if (super.isSame(profile)) {
			return Objects.equals(getSupervisor(), ((AgentProfile) profile).getSupervisor());
		}

		return false;
	}

}
