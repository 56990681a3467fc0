package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds the messaging configuration that outgoing mail uses, read once from the configurable
 * objects; a change of the configuration makes the next message read it again.
 */
@Component
public class DefaultMessagingConfigurationInfoChangeListener implements MessagingConfigurationInfoChangeListener {

	@Autowired(required = false)
	private SystemConfigurableObjectService _systemConfigurableObjectService;

	private volatile MessagingConfigurationInfo _messagingConfigurationInfo;

	@Override
	public void messagingConfigurationInfoChanged() {
		_messagingConfigurationInfo = null;
	}

	/**
	 * @return the tenant's messaging configuration, or one with the default values when none is stored
	 */
	public MessagingConfigurationInfo getMessagingConfigurationInfo() {
		MessagingConfigurationInfo configurationInfo = _messagingConfigurationInfo;
		if (configurationInfo == null) {
			if (_systemConfigurableObjectService != null) {
				configurationInfo = _systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
						ConfigurationObjectType.MESSAGING_CONFIGURATION, MessagingConfigurationInfo.class,
						OwnerId.TENANT_PARTITION.getId());
			}
			if (configurationInfo == null) {
				configurationInfo = new MessagingConfigurationInfo();
			}
			_messagingConfigurationInfo = configurationInfo;
		}
		return configurationInfo;
	}
}
