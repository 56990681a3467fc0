/*
 * Works out who must approve a voting step on a dynamic item, and gathers the data needed to
 * notify people: email addresses, attachment URIs, supervisors and team leads. findApprovers
 * starts from the fixed approver users and adds the members of the fixed approver teams. It then
 * resolves each approver field to users, and a prefix on the field can redirect the result to
 * supervisors, team leads or team members. It uses the fallback approvers only when nothing was
 * found. findApproversNotVotedYet removes anyone who has already approved or rejected, and
 * findEmailsByUserId maps users to the addresses chosen from their system profiles.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.AssigneeFieldDto;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.Vote;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserNotificationsHelper {
	/**
	 * Optional prefixes on an approver field guid, checked in processVotingDynamicApprovers; at
	 * most one is stripped before the remaining guid is looked up as a field.
	 */
	private static final String PREFIX_SUP = "sup+";
	private static final String PREFIX_SUPSUP = "supsup+";
	private static final String PREFIX_TEAM = "team+";
	private static final String PREFIX_TEAMLEAD = "teamlead+";

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private UserManagementTeamService _userManagementTeamService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private ContainerAttachmentService _containerAttachmentService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private DynamicItemVotingService _dynamicItemVotingService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	/**
	 * Special guids that match no field definition, and are resolved in findSubmitterOrContactUser
	 * to the item's creator or its linked contacts.
	 */
	private static final String CONTACT_ID = "_CONTACT_";
	private static final String SUBMITTER_ID = "_SUBMITTER_";

	/**
	 * The approver set is built up in this order: fixed users, then members of fixed teams, then
	 * users derived from fields. Duplicates collapse because the result is a Set. The fallback
	 * list is used only if all three sources yield nothing, so fallback approvers are never mixed
	 * with resolved ones.
	 */
	public Set<Long> findApprovers(final VotingMetadataDefinitionVersion votingMetadata,
								   final AggregateDynamicItem newDynamicItem) {
		final ItemDefinitionVersion itemDefinitionVersion = votingMetadata.getParentItemDefinitionVersion();
		// The container definition id is later passed as the workspace id when looking up
		// supervisors.
		final long containerId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
		final Set<Long> approvers = Sets.newHashSet(votingMetadata.getApproversUsers());

		processTeams(approvers, votingMetadata.getApproversTeams());
		processVotingDynamicApprovers(approvers, votingMetadata.getApproversFields(),
				newDynamicItem, containerId, itemDefinitionVersion);

		if(approvers.isEmpty()) {
			approvers.addAll(votingMetadata.getApproversFallback());
		}
		return approvers;
	}

	/**
	 * Votes in any state other than APPROVED or REJECTED leave the approver in the result. For
	 * example, approvers {1,2,3} with approver 1 APPROVED and approver 2 in another state give
	 * {2,3}.
	 */
	Set<Long> findApproversNotVotedYet(final VotingMetadataDefinitionVersion votingMetadata,
									   final AggregateDynamicItem newDynamicItem) {
		final Set<Long> allApprovers = findApprovers(votingMetadata, newDynamicItem);

		final VotingProcess votingProcess = _dynamicItemVotingService.getVotingProcess(newDynamicItem.getId(), votingMetadata.getDefinition().getId());
		// With no voting process started yet, nobody has voted, so every approver is returned.
		if(votingProcess == null) {
			return allApprovers;
		}

		final Set<Long> approversVotedAlready = votingProcess.getVotes().stream()
				.filter(vote -> VotingState.APPROVED == vote.getVotingState() || VotingState.REJECTED == vote.getVotingState())
				.map(Vote::getApproverId).collect(Collectors.toSet());

		// The result is copied so that the set returned by findApprovers is not modified.
		final Set<Long> approversNotVotedYet = new HashSet<>(allApprovers);
		approversNotVotedYet.removeAll(approversVotedAlready);

		return approversNotVotedYet;
	}

	/**
	 * Returns the supervisor only when the user's profile in that workspace is an agent profile;
	 * any other profile type or no profile gives null.
	 */
	public Long findSupervisor(final Long userId, final Long workspaceId) {
		final WorkspaceProfile profile = _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(userId, workspaceId);
		if ((profile instanceof AgentProfile)) {
			return ((AgentProfile) profile).getSupervisor();
		}
		return null;
	}

	/**
	 * Returns null when the team has no team lead.
	 */
	public Long findTeamLead(final Long teamId) {
		final Team team = _userManagementTeamService.getLightTeamById(teamId);
		final ApplicationUser teamLead = team.getTeamLead();
		if (teamLead != null) {
			return teamLead.getId();
		}
        return null;
	}

	/**
	 * With a null start time, every attachment of the item is returned. Otherwise the comparison
	 * is inclusive: a start of 1000 ms keeps attachments created at 1000 ms or later and drops one
	 * created at 999 ms.
	 */
	public List<String> retrieveUrisFromAttachments(final ItemDefinitionVersion itemDefinitionVersion,
													final AggregateDynamicItem newDynamicItem, final DateTime startDateTimeForAttachmentsToSend) {
		final List<String> attachmentsUriList = Lists.newArrayList();
		final List<AttachmentInfo> attachments = _containerAttachmentService.retrieveAttachmentsForDynamicItem(itemDefinitionVersion.getId(), newDynamicItem.getId());
		for (AttachmentInfo attachmentInfo : attachments) {
			if (startDateTimeForAttachmentsToSend == null) {
				attachmentsUriList.add(attachmentInfo.getUri());
			} else {
				if (attachmentInfo.getCreationDate().getMillis() >= startDateTimeForAttachmentsToSend.getMillis()) {
					attachmentsUriList.add(attachmentInfo.getUri());
				}
			}
		}
		return attachmentsUriList;
	}

	/**
	 * Adds each team's members one by one into the shared approver set, so a member of several
	 * teams still appears once.
	 */
	private void processTeams(final Set<Long> approvers, final Iterable<Long> approversTeams) {
		for (final Long teamId : approversTeams) {
			for (final ApplicationUser user : _userManagementTeamService.findTeamMembers(teamId)) {
				approvers.add(user.getId());
			}
		}
	}

	/**
	 * Handles each field record independently. It strips a prefix, finds the users (and, for
	 * assignment fields, the teams) that the field points to, and then adds either those users or
	 * their supervisors, team leads or team members. An unprefixed guid adds the users directly.
	 */
	private void processVotingDynamicApprovers(final Set<Long> approvers, final List<AssigneeFieldDto> additionalApproversAsList,
											   final AggregateDynamicItem dynamicItem, final Long containerId,
											   final ItemDefinitionVersion itemDefinitionVersion) {
		if (additionalApproversAsList == null) {
			return;
		}

		for (final AssigneeFieldDto additionalApproversRecord : additionalApproversAsList) {
			String fieldGuid = additionalApproversRecord.getGuid();
			boolean getSupervisor = false;
			boolean getSupervisorsSupervisor = false;
			boolean getTeamlead = false;
			boolean getTeam = false;
			if (fieldGuid.startsWith(PREFIX_SUPSUP)) {
				getSupervisorsSupervisor = true;
				fieldGuid = fieldGuid.substring(PREFIX_SUPSUP.length());
			} else if (fieldGuid.startsWith(PREFIX_SUP)) {
				getSupervisor = true;
				fieldGuid = fieldGuid.substring(PREFIX_SUP.length());
			} else if (fieldGuid.startsWith(PREFIX_TEAMLEAD)) {
				getTeamlead = true;
				fieldGuid = fieldGuid.substring(PREFIX_TEAMLEAD.length());
			} else if (fieldGuid.startsWith(PREFIX_TEAM)) {
				getTeam = true;
				fieldGuid = fieldGuid.substring(PREFIX_TEAM.length());
			}

			final Set<Long> usersIds = Sets.newHashSet();
			final Set<Long> teamsIds = Sets.newHashSet();

			// A guid that names no field on this item definition is treated as one of the special
			// submitter or contact markers.
			final FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByDefinitionGuid(fieldGuid);
			if(fieldDefinitionVersion != null) {
				if (fieldDefinitionVersion.getFieldType() == FieldType.ASSIGNMENTFIELD) {
					populateAssignees(usersIds, teamsIds, fieldDefinitionVersion, dynamicItem);
				} else {
					usersIds.addAll(findUsersInFields(fieldDefinitionVersion, dynamicItem));
				}
			} else {
				usersIds.addAll(findSubmitterOrContactUser(fieldGuid, dynamicItem, itemDefinitionVersion));
			}

			// The team lead and team options use only teamsIds, which is filled only for
			// assignment fields, so for other field types they add nothing.
			if (getSupervisor || getSupervisorsSupervisor) {
				processSupervisors(approvers, containerId, getSupervisorsSupervisor, usersIds);
			} else if (getTeamlead) {
				processTeamleads(approvers, teamsIds);
			} else if (getTeam) {
				processTeams(approvers, teamsIds);
			} else {
				approvers.addAll(usersIds);
			}
		}
	}

	/**
	 * Field values are treated as logins. A MULTISELECT field whose value is a collection yields
	 * one user per existing login. Any other field is read as a single string, and a blank value
	 * or unknown login adds nobody.
	 */
	private Collection<Long> findUsersInFields(final FieldDefinitionVersion fieldDefinitionVersion,
											   final AggregateDynamicItem dynamicItem) {
		final List<Long> users = Lists.newArrayList();
		final String internalName = fieldDefinitionVersion.getInternalName();

		if (fieldDefinitionVersion.getFieldType() == FieldType.MULTISELECT
				&& Collection.class.isInstance(dynamicItem.getDynamicFieldValue(internalName))) {
			@SuppressWarnings("unchecked")
			Collection<String> values = (Collection<String>) dynamicItem.getDynamicFieldValue(internalName);
			for (final String value : values) {
				if(_userManagementService.doesLoginExist(value)) {
					final ApplicationUser user = _userManagementService.getUserByLogin(value);
					users.add(user.getId());
				}
			}
		} else {
			final String value = (String)dynamicItem.getDynamicFieldValue(internalName);
			if(StringUtils.isNotBlank(value) && _userManagementService.doesLoginExist(value)) {
				final ApplicationUser user = _userManagementService.getUserByLogin(value);
				users.add(user.getId());
			}
		}

		return users;
	}

	/**
	 * A team assignment that names a user adds just that user, plus the team id. A team assignment
	 * without a user adds every member of the team. An assignment with no team adds only its user
	 * id.
	 */
	private void populateAssignees(final Set<Long> usersIds, final Set<Long> teamsIds,
								   final FieldDefinitionVersion fieldDefinitionVersion, final AggregateDynamicItem dynamicItem) {
		List<Assignment> assignees = dynamicItem.getAssignmentsByField(fieldDefinitionVersion.getDefinition().getId());
		for (final Assignment assignee : assignees) {
			if (assignee.getTeamId() != null) {
				teamsIds.add(assignee.getTeamId());
				if (assignee.getApplicationUserId() != null) {
					usersIds.add(assignee.getApplicationUserId());
				} else {
					for (final ApplicationUser user : _userManagementTeamService.findTeamMembers(assignee.getTeamId())) {
						usersIds.add(user.getId());
					}
				}
			} else {
				usersIds.add(assignee.getApplicationUserId());
			}
		}
	}

	/**
	 * With getSupervisorsSupervisor false, user 5 whose supervisor is 7 adds 7. With it true, the
	 * lookup continues to 7's supervisor, say 9, and adds only 9. If either link is missing,
	 * nothing is added for that user.
	 */
	private void processSupervisors(final Set<Long> approvers, final Long containerId,
									final boolean getSupervisorsSupervisor, final Set<Long> usersIds) {
		for (final Long userId : usersIds) {
			final Long supervisorId = getSupervisor(userId, containerId);
			if (supervisorId != null) {
				if (getSupervisorsSupervisor) {
					final Long supervisorsSupervisorId = getSupervisor(supervisorId, containerId);
					if (supervisorsSupervisorId != null) {
						approvers.add(supervisorsSupervisorId);
					}
				} else {
					approvers.add(supervisorId);
				}
			}
		}
	}

	/**
	 * Any guid other than the two markers returns an empty list, so an unknown field adds no
	 * approvers.
	 */
	private List<Long> findSubmitterOrContactUser(final String fieldGuid, final AggregateDynamicItem dynamicItem,
												  final ItemDefinitionVersion itemDefinitionVersion) {
		final List<Long> users = Lists.newArrayList();
		if (SUBMITTER_ID.equals(fieldGuid)) {
			// The created_by value must hold a numeric user id, because it is parsed with
			// Long.parseLong; a blank value or an id with no user is only logged.
			final String createdByFieldValue = dynamicItem.getDynamicFieldValue("created_by").toString();
			if (!StringUtils.isBlank(createdByFieldValue)) {
				final ApplicationUser user = _userManagementService.findUserById(Long.parseLong(createdByFieldValue));
				if (user == null) {
					LOG.error("Cannot find user, read from created_by field: {}", createdByFieldValue);
				} else {
					users.add(user.getId());
				}
			} else {
				LOG.error("Cannot find user, field created_by is blank");
			}
		} else if (CONTACT_ID.equals(fieldGuid)) {
			return findContacts(dynamicItem, itemDefinitionVersion);
		}
		return users;
	}

	/**
	 * For each link type that involves the CONTACT subtype, loads the items linked to this one
	 * without their dependencies. It reads each contact's primary key field and maps that value to
	 * a user by email or login. Contacts without such a field, or with a non-string value, are
	 * skipped.
	 */
	private List<Long> findContacts(final AggregateDynamicItem dynamicItem, final ItemDefinitionVersion itemDefinitionVersion) {
		final List<Long> applicationUsers = Lists.newArrayList();
		final List<LinkTypeDefinitionVersion> links = findContactLinkType(itemDefinitionVersion);
		for (final LinkTypeDefinitionVersion linkTypeDefinitionVersion : links) {
			final Map<Long, AggregateDynamicItem> linkedItems = _dynamicItemService.findLinkedDynamicItems(linkTypeDefinitionVersion.getDefinition().getId(), itemDefinitionVersion.getId(), dynamicItem.getId(), DynamicItemDependencies.NO.getFilter());
			if (!linkedItems.isEmpty()) {
				Collection<AggregateDynamicItem> contacts = linkedItems.values();
				for (final AggregateDynamicItem contact : contacts) {
					FieldDefinitionVersion field = findContactPrimaryKeyField(contact.getDefinitionId());
					if (field != null) {
						Object fieldValue = contact.getDynamicFieldValue(field.getInternalName());
						if (fieldValue instanceof String) {
							final ApplicationUser dynamicApprover = findUserByFieldValue(fieldValue);
							if (dynamicApprover != null) {
								applicationUsers.add(dynamicApprover.getId());
							} else {
								LOG.debug("Can't find user by value '" + fieldValue + "' specified in field '" + field.getExternalName() + "'. Therefore dynamic approver wouldn't be assigned");
							}
						}
					}
				}
			}
		}
		return applicationUsers;
	}

	/**
	 * Looks up the active version of the contact's item definition and returns the first field
	 * flagged as the contact primary key. Because the fields come from a Set, the order is not
	 * defined if several are flagged; the result is null if none are.
	 */
	private FieldDefinitionVersion findContactPrimaryKeyField(final Long itemDefinitionVersionId) {
        ItemDefinitionVersion item = (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(itemDefinitionVersionId);
        Set<FieldDefinitionVersion> fields = item.findFieldDefinitionVersions();
		for (FieldDefinitionVersion field : fields) {
			if (field.isContactPrimaryKey()) {
			  return field;
			}
		}
		return null;
	}

	/**
	 * A link type qualifies when either of its two ends is the CONTACT subtype.
	 */
	private List<LinkTypeDefinitionVersion> findContactLinkType(final ItemDefinitionVersion itemDefinitionVersion) {
		Collection<RelationshipDefinitionVersion> relationships = collectItemRelationshipsIncludingItsContainer(itemDefinitionVersion);
		String targetSubtype = "CONTACT";
		List<LinkTypeDefinitionVersion> linkTypeDefinitionVersions = Lists.newArrayList();

		for (RelationshipDefinitionVersion relationshipVersion : relationships) {
			LinkTypeDefinitionVersion linkTypeVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(relationshipVersion.getLinkTypeDefinitionVersionId());
			if (linkTypeVersion.getItemTypeNode2().equals(targetSubtype) || linkTypeVersion.getItemTypeNode1().equals(targetSubtype)) {
				linkTypeDefinitionVersions.add(linkTypeVersion);
			}
		}
		return linkTypeDefinitionVersions;
	}

	private Collection<RelationshipDefinitionVersion> collectItemRelationshipsIncludingItsContainer(final ItemDefinitionVersion itemVersion) {
		ContainerDefinitionVersion containerVersion = itemVersion.getContainerDefinitionVersion();
		Collection<RelationshipDefinitionVersion> containerRelationships = containerVersion.findRelationshipDefinitionVersions();
		Collection<RelationshipDefinitionVersion> itemRelationships = itemVersion.findRelationshipDefinitionVersions();
		// Set is used to ignore duplicates between the container's and the item's relationships.
		Set<RelationshipDefinitionVersion> allRelationships = Sets.newHashSet(containerRelationships);
		allRelationships.addAll(itemRelationships);
		return allRelationships;
	}

	/**
	 * Same lookup as findSupervisor, applied here to the container id used as the workspace.
	 */
	private Long getSupervisor(final long userId, final Long containerId) {
		final WorkspaceProfile profile = _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(userId, containerId);
		if ((profile instanceof AgentProfile)) {
			return ((AgentProfile) profile).getSupervisor();
		}
        return null;
	}

	/**
	 * Teams without a team lead add nothing.
	 */
	private void processTeamleads(final Set<Long> approvers, final Set<Long> teamsIds) {
		for (final Long teamId : teamsIds) {
			final Team team = _userManagementTeamService.getLightTeamById(teamId);
			final ApplicationUser user = team.getTeamLead();
			if (user != null) {
				approvers.add(user.getId());
			}
		}
	}

	/**
	 * Null or negative ids, unknown users and users without a system profile are skipped. A true
	 * flag always includes that address. userDesignatedEmails additionally includes each address
	 * the user opted into: with primaryEmail false, userDesignatedEmails true and only the
	 * second-email notification enabled, just the second email is added. HashMultimap drops a
	 * repeated identical address for the same user.
	 */
	public Multimap<ApplicationUser, String> findEmailsByUserId(final Set<Long> userIds,
																final boolean primaryEmail, final boolean secondaryEmail, final boolean tertiaryEmail,
																final boolean userDesignatedEmails) {
        Multimap<ApplicationUser, String> usersEmails = HashMultimap.create();
		if (userIds != null && userIds.size() > 0) {
			for (final Long userId : userIds) {
				if (userId == null || userId < 0) {
					continue;
				}
				final ApplicationUser user = _userManagementService.findUserById(userId);
				if (user != null) {
					final SystemProfile profile = _userManagementService.findUserSystemProfile(user);
					if (profile == null) {
						continue;
					}
					if (primaryEmail || (userDesignatedEmails && profile.isPrimaryEmailNotify())) {
						addEmail(usersEmails, profile.getPrimaryEmail(), user);
					}
					if (secondaryEmail || (userDesignatedEmails && profile.isSecondEmailNotify())) {
						addEmail(usersEmails, profile.getSecondEmail(), user);
					}
					if (tertiaryEmail || (userDesignatedEmails && profile.isThirdEmailNotify())) {
						addEmail(usersEmails, profile.getThirdEmail(), user);
					}
				}
			}
		}
		return usersEmails;
	}

	/**
	 * Null or blank addresses are never stored, so a user appears as a key only if at least one
	 * address is present.
	 */
	private void addEmail(Multimap<ApplicationUser, String> emails, final String emailAddress,
                          final ApplicationUser user) {
		if ((emailAddress != null) && StringUtils.isNotBlank(emailAddress)) {
			emails.put(user, emailAddress);
		}
	}

	/**
	 * A value with valid email syntax is looked up by email and anything else by login; the result
	 * is null when no user matches.
	 */
	private ApplicationUser findUserByFieldValue(final Object fieldValue) {
		final String value = fieldValue.toString();
		ApplicationUser user;
		if (EmailValidator.getInstance().isValid(value)) {
			user = _userManagementService.getByEmail(value);
		} else {
			user = _userManagementService.findUserByLogin(value);
		}
		return user;
	}
}
