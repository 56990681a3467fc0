package com.lorlarix.footprints.business.notification.administration;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Notification helpers: recipient filters of the system and workspaces, the security code sent
 * with notifications, field values by role, and copies of mass e-mails.
 */
@Component
public class NotificationAdministrationHelper {

	private static final String SECURITY_CODE_SEPARATOR = "|";

	@Autowired
	private NotificationAdministrationService _notificationAdministrationService;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	/**
	 * Keeps the recipients that both the system filters and the filters of the workspace accept.
	 */
	public List<String> filterRecipientsOnSystemAndWorkspace(Collection<String> recipients, Long workspaceId) {
		NotificationConfigurationInfo systemInfo = _notificationAdministrationService.getSystemConfigurationInfo();
		NotificationWorkspaceConfigurationInfo workspaceInfo = _notificationAdministrationService.getWorkspaceConfigurationInfo(workspaceId);
		List<String> filteredRecipients = new ArrayList<>();
		for (String recipient : recipients) {
			if (isAcceptableAddress(recipient, systemInfo.getOnlySendFilters(), systemInfo.getNoSendFilters())
					&& isAcceptableAddress(recipient, workspaceInfo.getOnlySendFilters(), workspaceInfo.getNoSendFilters())) {
				filteredRecipients.add(recipient);
			}
		}
		return filteredRecipients;
	}

	public boolean isAcceptableEmailAddressInSystem(String emailAddress) {
		NotificationConfigurationInfo systemInfo = _notificationAdministrationService.getSystemConfigurationInfo();
		return isAcceptableAddress(emailAddress, systemInfo.getOnlySendFilters(), systemInfo.getNoSendFilters());
	}

	/**
	 * A filter matches an address that contains it, ignoring case. With only-send filters set, an
	 * address must match one of them; it must match no no-send filter.
	 */
	private boolean isAcceptableAddress(String emailAddress, List<String> onlySendFilters, List<String> noSendFilters) {
		String address = emailAddress.toUpperCase();
		boolean isOnlySendMatched = onlySendFilters.isEmpty()
				|| onlySendFilters.stream().anyMatch(filter -> address.contains(filter.toUpperCase()));
		return isOnlySendMatched && noSendFilters.stream().noneMatch(filter -> address.contains(filter.toUpperCase()));
	}

	/**
	 * The code is the given values encrypted with the application key, so only this installation
	 * can make or read it.
	 */
	public String generateSecurityCode(String itemId, String workspaceId, String accessId, String createdOn) {
		return EncryptionUtils.encrypt(joinSecurityCodeValues(itemId, workspaceId, accessId, createdOn));
	}

	public boolean isValidSecurityCode(String securityCode, String itemId, String workspaceId, String accessId, String createdOn) {
		try {
			return joinSecurityCodeValues(itemId, workspaceId, accessId, createdOn).equals(EncryptionUtils.decrypt(securityCode));
		} catch (RuntimeException ex) {
			return false;
		}
	}

	private String joinSecurityCodeValues(String itemId, String workspaceId, String accessId, String createdOn) {
		return String.join(SECURITY_CODE_SEPARATOR, itemId, workspaceId, accessId, createdOn);
	}

	/**
	 * The value of the item's field with the given role in the active item definition, as text; an
	 * empty string when there is no such field or value.
	 */
	public String getFieldValueByFieldRole(FieldRole fieldRole, AggregateDynamicItem dynamicItem) {
		Object value = getDynamicItemFieldByFieldRole(fieldRole, dynamicItem);
		return value == null ? "" : value.toString();
	}

	public Object getDynamicItemFieldByFieldRole(FieldRole fieldRole, AggregateDynamicItem dynamicItem) {
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
				dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		FieldDefinitionVersion field = itemDefinitionVersion == null ? null : itemDefinitionVersion.findFieldByFieldRole(fieldRole);
		return field == null ? null : dynamicItem.getDynamicFieldValue(field.getName());
	}

	/**
	 * A new, unsaved mass e-mail with the content and sending settings of the given one; its
	 * recipients and attachments are not copied.
	 */
	public Notification copyNotificationProperties(Notification notification) {
		Notification copy = new Notification();
		copy.setCreatedBy(notification.getCreatedBy());
		copy.setCreationDate(notification.getCreationDate());
		copy.setFromName(notification.getFromName());
		copy.setReplyTo(notification.getReplyTo());
		copy.setSubject(notification.getSubject());
		copy.setIsPlainTextAutoGenerated(notification.getIsPlainTextAutoGenerated());
		copy.setPlainTextBody(notification.getPlainTextBody());
		copy.setHtmlBody(notification.getHtmlBody());
		copy.setScheduledDate(notification.getScheduledDate());
		copy.setNotificationName(notification.getNotificationName());
		copy.setNotificationDescription(notification.getNotificationDescription());
		copy.setTimeBeforeMandatoryBreak(notification.getTimeBeforeMandatoryBreak());
		copy.setMessagesPerBatch(notification.getMessagesPerBatch());
		copy.setDelayBetweenBatches(notification.getDelayBetweenBatches());
		copy.setPriority(notification.getPriority());
		copy.setAddressBook(notification.getAddressBook());
		copy.setItemType(notification.getItemType());
		copy.setSelectedField(notification.getSelectedField());
		copy.setProtocol(notification.getProtocol());
		copy.setNotificationType(notification.getNotificationType());
		return copy;
	}
}
