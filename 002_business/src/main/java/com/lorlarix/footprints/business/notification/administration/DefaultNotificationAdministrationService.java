/*
 * Spring service that reads and saves notification and messaging configuration objects through
 * SystemConfigurableObjectService. Each lookup pairs a ConfigurationObjectType with an owner id:
 * workspace and item settings use the id the caller passes, system notification settings use
 * OwnerId.SYSTEM, and messaging settings use OwnerId.TENANT_PARTITION. The save methods carry
 * @ValidatePermission, with workspace settings needing WORKSPACE_ADMINISTRATION and the others
 * SYSTEM_CONFIGURATION. Saving messaging settings also tells the change listener. Mass-email
 * notifications skip the configuration service and go straight to NotificationDao.
 */
package com.lorlarix.footprints.business.notification.administration;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationDao;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfoChangeListener;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("NotificationConfigurationService")
public class DefaultNotificationAdministrationService implements NotificationAdministrationService {

	private SystemConfigurableObjectService _configurableObjectService;
	private ContainerDefinitionService _containerDefinitionService;
	private MessagingConfigurationInfoChangeListener _messagingConfigurationInfoChangeListener;
	
    @Autowired
	private NotificationDao _notificationDao;

	@Autowired
	public void setConfigurableObjectService(SystemConfigurableObjectService configurableObjectService){
		_configurableObjectService = configurableObjectService;
	}
	
	@Autowired
	public void setContainerDefinitionService(ContainerDefinitionService containerDefinitionService){
		_containerDefinitionService = containerDefinitionService;
	}
	
	@Autowired
	public void setMessagingConfigurationInfoChangeListener(
			MessagingConfigurationInfoChangeListener configurationInfoChangeListener) {
		_messagingConfigurationInfoChangeListener = configurationInfoChangeListener;
	}

	@Override
	public NotificationWorkspaceConfigurationInfo getWorkspaceConfigurationInfo(Long ownerId){
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.NOTIFICATION_WORKSPACE_CONFIGURATION, NotificationWorkspaceConfigurationInfo.class,
				ownerId);
	}
	
	/**
	 * Saves the workspace settings first and then each item setting in list order. A null list
	 * saves only the workspace settings, and an empty list adds nothing.
	 */
	@ValidatePermission(system=SystemPermission.WORKSPACE_ADMINISTRATION)
	public void saveConfiguration(
			NotificationWorkspaceConfigurationInfo notificationWorkspaceConfigurationInfo,
			List<ItemNotificationConfigurationInfo> itemNotificationConfInfoList) {
		_configurableObjectService.save(notificationWorkspaceConfigurationInfo);
		if(itemNotificationConfInfoList != null){
			for(ItemNotificationConfigurationInfo configurationInfo : itemNotificationConfInfoList){
				_configurableObjectService.save(configurationInfo);
			}
		}
	}

	@Override
	public NotificationConfigurationInfo getSystemConfigurationInfo() {
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.NOTIFICATION_CONFIGURATION, NotificationConfigurationInfo.class, 
				OwnerId.SYSTEM.getId());
	}

	@ValidatePermission(system=SystemPermission.SYSTEM_CONFIGURATION)
	public void saveConfigurationInfo(
			NotificationConfigurationInfo notificationConfigurationInfo) {
		_configurableObjectService.save(notificationConfigurationInfo);
	}

	/**
	 * Messaging settings belong to the tenant partition owner, not to the system owner used by
	 * getSystemConfigurationInfo.
	 */
	public MessagingConfigurationInfo getMessagingConfigurationInfo() {
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.MESSAGING_CONFIGURATION, MessagingConfigurationInfo.class, 
				OwnerId.TENANT_PARTITION.getId());
	}

	/**
	 * Overload of saveConfigurationInfo, chosen by the type of its argument.
	 */
	@ValidatePermission(system=SystemPermission.SYSTEM_CONFIGURATION)
	public void saveConfigurationInfo(
			MessagingConfigurationInfo messagingConfigurationInfo) {
		_configurableObjectService.save(messagingConfigurationInfo);
		// Called only after save returns, so a save that throws leaves the listener unnotified.
		_messagingConfigurationInfoChangeListener.messagingConfigurationInfoChanged();
	}
	
	@Override
	public ItemNotificationConfigurationInfo getItemNotificationConfigurationInfo(long ownerId) {
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.ITEM_NOTIFICATION_CONFIGURATION, ItemNotificationConfigurationInfo.class, ownerId);
	}

    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public Notification saveMassEmail(Notification notification) {
        return _notificationDao.add(notification);
    }

    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public Notification updateMassEmail(Notification notification) {
        return _notificationDao.update(notification);
    }
	
}
