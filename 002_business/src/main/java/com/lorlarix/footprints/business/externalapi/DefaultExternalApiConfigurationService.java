/*
 * Reads and saves the tenant-wide external API system configuration, which is stored as a single
 * configurable object.
 */
package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("externalApiConfigurationService")
public class DefaultExternalApiConfigurationService implements ExternalApiConfigurationService {

	@Autowired
	private SystemConfigurableObjectService _configurableObjectService;

	@Override
	public ExternalApiSystemConfigurationInfo getSystemConfigurationInfo() {
		// The configuration is looked up as the single object of the
		// EXTERNAL_API_SYSTEM_CONFIGURATION type owned by the tenant partition id.
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.EXTERNAL_API_SYSTEM_CONFIGURATION,
				ExternalApiSystemConfigurationInfo.class, OwnerId.TENANT_PARTITION.getId());
	}

	/**
	 * Saving requires the SYSTEM_CONFIGURATION system permission through the annotation, while
	 * reading carries no such check.
	 */
	@ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
	public void saveConfigurationInfo(ExternalApiSystemConfigurationInfo externalServiceSystemConfigurationInfo) {
		_configurableObjectService.save(externalServiceSystemConfigurationInfo);
	}

}
