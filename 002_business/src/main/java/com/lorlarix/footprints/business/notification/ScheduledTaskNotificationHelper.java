/*
 * Builds one recipient list from all notification entries of a scheduled task. An entry can add a
 * user's primary e-mail, the primary e-mails of a team's members, every contact of an address book
 * or one contact e-mail, and a plain address. Contact e-mails come from the EMAIL-role field of
 * the active address book definition version.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskNotification;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns the receivers of a scheduled task (users, teams, address book contacts, plain addresses)
 * into e-mail addresses.
 */
@Component
public class ScheduledTaskNotificationHelper {

	@Autowired
	private UserManagementService _userManagementService;
	@Autowired
	private UserManagementTeamService _userManagementTeamService;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	/**
	 * Each address appears once, in the order found; blank addresses are left out.
	 */
	public List<String> buildRecipients(Collection<ScheduledTaskNotification> taskNotifications) {
		// LinkedHashSet drops exact duplicates and keeps first-seen order. The match is
		// case-sensitive, so two spellings differing only in case both stay.
		Set<String> recipients = new LinkedHashSet<>();
		for (ScheduledTaskNotification notification : taskNotifications) {
			if (notification.getUser() != null) {
				recipients.add(getUserEmail(notification.getUser()));
			}
			if (notification.getTeam() != null) {
				for (ApplicationUser member : _userManagementTeamService.findTeamMembers(notification.getTeam().getId())) {
					recipients.add(getUserEmail(member));
				}
			}
			// Boolean.TRUE.equals treats a null flag as false, so that entry falls back to its
			// single contact e-mail.
			if (Boolean.TRUE.equals(notification.getAllContactsFlag())) {
				recipients.addAll(getAllContactEmails(notification.getAddressBookDefnId()));
			} else {
				recipients.add(notification.getContactEmail());
			}
			recipients.add(notification.getEmailAddress());
		}
		// Null and blank entries are dropped only here, after deduplication. Example: user a@x,
		// team members a@x and b@x, a null contact e-mail and an empty address give a set of four
		// and the result [a@x, b@x].
		List<String> result = new ArrayList<>();
		for (String recipient : recipients) {
			if (StringUtils.isNotBlank(recipient)) {
				result.add(recipient);
			}
		}
		return result;
	}

	private String getUserEmail(ApplicationUser user) {
		return _userManagementService.getSystemProfileByUserId(user.getId()).getPrimaryEmail();
	}

	private List<String> getAllContactEmails(Long addressBookDefinitionId) {
		List<String> emails = new ArrayList<>();
		// Reads only the ACTIVE version of the address book definition; its EMAIL-role field names
		// the value taken from each contact.
		ItemDefinitionVersion contactVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
				addressBookDefinitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		FieldDefinitionVersion emailField = contactVersion.findFieldByFieldRole(FieldRole.EMAIL);
		// Passes 0 and Integer.MAX_VALUE as bounds. Whatever getTextValueByName returns is added,
		// and buildRecipients later drops null or blank results.
		for (AggregateDynamicItem contact : _dynamicItemService.findAll(contactVersion.getId(), DynamicItemDependencies.NO.getFilter(), 0, Integer.MAX_VALUE)) {
			emails.add(contact.getTextValueByName(emailField.getName()));
		}
		return emails;
	}
}
