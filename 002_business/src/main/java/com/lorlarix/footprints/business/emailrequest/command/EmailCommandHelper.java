/*
 * Shared steps for commands that handle incoming email requests. They check that an item type
 * belongs to a workspace and is a ticket subtype, and they pull ticket numbers, alternate senders
 * and field values from the parsed header, subject and body maps. They also look up users,
 * workspace roles and a workspace's default user, and build journal notes. Workspace profile
 * lookups run under the email-request system component context, while user lookups by id call the
 * user management service directly. Field lookups first hand the body map to the message parser
 * for the requested key, so they can change the shared parameters before reading them.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.MessageParser;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailCommandHelper {

	@Autowired
	private UserManagementService _userManagementService;
	
	@Autowired
	private SystemTimeService _systemTimeService;
	
	@Autowired
	private MessageParser _messageParser;

	/**
	 * Compares the id of the item definition's container definition with workspaceId and throws
	 * NO_VALID_ITEMTYPE, carrying the item type id and workspace id, when they differ; it returns
	 * nothing on a match.
	 */
	public void validateWorkspaceAndItemTypeAssociation(final ItemDefinitionVersion itemDefinitionVersion,
			final Long workspaceId, final Long itemTypeId) {
		final ContainerDefinitionVersion containerDefinitionVersion = itemDefinitionVersion
				.getContainerDefinitionVersion();

		final Long definitionId = containerDefinitionVersion.getDefinition().getId();

		if (!definitionId.equals(workspaceId)) {
			throw new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_ITEMTYPE, new Object[] { itemTypeId,
					workspaceId });
		}
	}

	/**
	 * Precedence is header, then subject, then body, so if header and subject both hold TICKET the
	 * header value wins. Returns null when no map has the key; a value stored under TICKET is cast
	 * to String.
	 */
	public String getTicketNumberFromEmail(Map<String, Object> headerValues,
			Map<String, Object> subjectValues, Map<String, Object> bodyValues) {
		String ticketId = null;
		if (headerValues.containsKey("TICKET")) {
			ticketId = (String) headerValues.get("TICKET");
		} else if (subjectValues.containsKey("TICKET")) {
			ticketId = (String) subjectValues.get("TICKET");
		} else if (bodyValues.containsKey("TICKET")) {
			ticketId = (String) bodyValues.get("TICKET");
		}
		return ticketId;
	}

	/**
	 * Collects every possible value flagged as default and returns one only when exactly one
	 * exists. With no defaults, or with two (list size 2), it returns null.
	 */
	public Object getDefaultValue(FieldDefinitionVersion fieldDefinitionVersion) {
		List<Object> defaultValues = new ArrayList<Object>();
		for (ValueDefinitionVersion valueDefinition : fieldDefinitionVersion.getPossibleValues()) {
			if (valueDefinition.isDefault())
			{
				defaultValues.add(valueDefinition.getValue());
			}
		}
		if(defaultValues.size() == 1)
		{
			return defaultValues.get(0);
		}
		return null;
	}

	/**
	 * Returns null when the user has no profile in that workspace, otherwise the profile's role.
	 */
	public Role getUserRoleByEmailAddressAndWorkspace(ApplicationUser user,
			Long workspaceId) {
		final WorkspaceProfile userProfile = getWorkspaceProfileByUserIdAndWorkspaceId(user.getId(), workspaceId);
		if( userProfile != null) 
		{
			return userProfile.getRole();
		}
		return null;
	}

	/**
	 * Notes are attributed to the email-request system component id when the sender is the default
	 * internal user, and to userId otherwise. All notes share one current UTC timestamp.
	 */
	public Collection<JournalNote> createJournalFields(ItemDefinitionVersion itemDefinitionVersion, Map<String, Object> ticketValues, Long userId, boolean isDefaultInternalUser) {
		Long creatorId;
		if(isDefaultInternalUser){
			creatorId = SystemComponent.EMAIL_REQUEST.getId();
		} else
		{
			creatorId = userId;
		}
		return JournalFieldValueUtils.buildJournalFields(itemDefinitionVersion.findFieldDefinitionVersions(), ticketValues,
				creatorId, _systemTimeService.getCurrentUtcDateTime());
	}

	/**
	 * Searches only subject then body, not headers, unlike the ticket lookup. Returns null when
	 * neither map has SENDER.
	 */
	public String getAlernateSenderFromKeywordInEmail(CommandParameters parameters) {
		String senderKeywordOnEmail = null;
		if (parameters.getSubjectValues().containsKey("SENDER")) {
			senderKeywordOnEmail = (String) parameters.getSubjectValues().get("SENDER");
		} 
		else if (parameters.getBodyValues().containsKey("SENDER")) {
			senderKeywordOnEmail = (String) parameters.getBodyValues().get("SENDER");
		}
		return senderKeywordOnEmail;
	}

	/**
	 * The subtype name comparison ignores case, so "ticket" passes; any other name throws
	 * NOT_VALID_TYPE.
	 */
	public void validateIsTicketSubtype(ItemDefinitionVersion itemDefinitionVersion) {
		DefinitionSubtype subtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype();
		if(!"TICKET".equalsIgnoreCase(subtype.getName()))
		{
			throw new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_TYPE,
					new String[] { "TICKET" });
		}
	}

	public ApplicationUser getContainerDefaultUser(EmailIncomingWorkspaceConfigurationInfo emailIncomingWorkspaceConfigurationInfo) {
		final Long defaultCustomerId = emailIncomingWorkspaceConfigurationInfo.getDefaultCustomerId();
		final String noDefaultUserFound = EmailIncomingConstants.getTranslation("NO_DEFAULT_USER_FOUND");
		// Validate.notNull throws NullPointerException with the translated message when the
		// workspace configuration has no default customer id.
		Validate.notNull(defaultCustomerId, noDefaultUserFound);
		return getUserById(defaultCustomerId);
	}
	
	private WorkspaceProfile getWorkspaceProfileByUserIdAndWorkspaceId(final Long userId,
			final Long containerId) {
		// The service call runs inside the callback, so it executes under the email-request
		// component context, and its result is passed back out.
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.EMAIL_REQUEST,
                new SessionContextExecutionCallback<WorkspaceProfile>()
                {
                    @Override
                    public WorkspaceProfile execute()
                    {
                    	return _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(userId,containerId);
                    }
                });
	}
	
	ApplicationUser getUserById(final Long id)
	{
		return _userManagementService.getUserById(id);
	}
	
	@SuppressWarnings("deprecation")
	protected Object getFieldValueFromParsedParametersMap(String externalName, CommandParameters parameters)
	{

		// Map keys are read in upper case, so an external name "Priority" reads the PRIORITY
		// entry.
		String externalNameUpperCase = externalName.toUpperCase();
		String messageBody = (String) parameters.getBodyValues().get("BODY_CONTENTS");
		// The parser gets the body map, the raw body text and the key before any read, so the read
		// below sees whatever the parser leaves in the body map.
		_messageParser.cleanDescriptionField(parameters.getBodyValues(), messageBody, externalNameUpperCase);
		Object fieldValue = parameters.getBodyValues().get(externalNameUpperCase);
		// Fallback order is body, then header, then subject, which differs from the header-first
		// order of the ticket lookup; null if no map has the key.
		if (fieldValue == null)
		{
			fieldValue = parameters.getHeadValues().get(externalNameUpperCase);
			if (fieldValue == null)
			{
				fieldValue = parameters.getSubjectValues().get(externalNameUpperCase);
			}
		}
		return fieldValue;
	}
	
	/**
	 * Same cleaning step as the method above, but only the body map is consulted, so values
	 * present only in headers or subject yield null.
	 */
	protected Object getFieldValueFromBody(String fieldExternalName, CommandParameters parameters) 
	{
		Object fieldValue = null;
		final String externalNameUpperCase = fieldExternalName.toUpperCase();
		String messageBody = (String) parameters.getBodyValues().get("BODY_CONTENTS");
		_messageParser.cleanDescriptionField(parameters.getBodyValues(), messageBody, externalNameUpperCase);
		fieldValue = parameters.getBodyValues().get(externalNameUpperCase);
		return fieldValue;
	}
}
