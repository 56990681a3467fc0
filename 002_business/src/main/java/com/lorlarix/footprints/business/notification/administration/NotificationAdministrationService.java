/*
 * Declares three lookups of notification settings, for the whole system, for a workspace and for
 * an item, each returning its own configuration info type.
 */
package com.lorlarix.footprints.business.notification.administration;

import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;

/**
 * Reads the notification settings of the system, a workspace and an item.
 */
public interface NotificationAdministrationService {

    /**
     * The owner id here is a boxed Long, which admits null, while the item lookup below takes a
     * primitive long, which cannot be null.
     */
    NotificationWorkspaceConfigurationInfo getWorkspaceConfigurationInfo(Long ownerId);

    NotificationConfigurationInfo getSystemConfigurationInfo();

    ItemNotificationConfigurationInfo getItemNotificationConfigurationInfo(long ownerId);
}
