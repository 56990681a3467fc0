/*
 * Exposes two Long settings of a tenant partition, the default portal id and the default
 * authentication method id, as typed getters and setters over the key-value storage inherited from
 * DefinitionVersion.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.TenantPartitionConfigurationSetting;

/**
 * Represents a Tenant Partition Definition Version.
 */
public class TenantPartitionDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = 7706578179303355998L;

	public void setDefaultPortalId(Long defaultPortalId) {
		// The getter and setter must use the same key string, here "defaultPortalId", or values
		// written here are not read back.
		updateValue("defaultPortalId", defaultPortalId);
	}

	public Long getDefaultAuthenticationMethodId() {
		return getValue("defaultAuthenticationMethodId",Long.class);
	}

	public void setDefaultAuthenticationMethodId(Long defaultAutheticationMethodId) {
		this.updateValue("defaultAuthenticationMethodId", defaultAutheticationMethodId);
	}

	public Long getDefaultPortalId() {
		return getValue("defaultPortalId",Long.class);
	}


	@Override
	public Class<TenantPartitionConfigurationSetting> getSettingKeyClass() {
		return TenantPartitionConfigurationSetting.class;
	}
}
