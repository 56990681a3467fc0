package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.search.CommonSearchQuery;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is responsible for executing the GetData command: it searches the items matching the given values and
 * sends their details back to the sender.
 */
@Component("GetDataCommand")
@Scope("prototype")
public class GetDataCommand extends BaseMailCommand<Object> {

	private static final String DETAILS_FOR_TICKET_NUMBER = "Details For Ticket Number";

	private static final String DETAILS_FOR_TICKET = "Details For Ticket";

	private static final String NAME = "GETDATA";

	private static final String SUBJECT = "GetData Response";

	/**
	 * These are the roles the search values are matched against. The list is filled once in the
	 * static block below, with DESCRIPTION before TITLE.
	 */
	private static final List<FieldRole> FIELD_ROLES = Lists.newArrayList();

	private CommandParameters _parameters;

	@Autowired
	private CommonSearchQuery _commonSearchQuery;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private NotificationService _notificationService;

	@Autowired
	private EmailValidatorHelper _emailValidationHelper;

	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;

	static {
		FIELD_ROLES.add(FieldRole.DESCRIPTION);
		FIELD_ROLES.add(FieldRole.TITLE);
	};

	@Override
	public void setCommandParameters(CommandParameters parameters) {
		_parameters = parameters;
	}

	/**
	 * Constructor specific for GetDataCommand.
	 */
	public GetDataCommand() {
		super(NAME);
	}

	@Override
	@Transactional
	public void execute() {
		// Authorization is checked first, so a sender without query rights gets QUERY_NOT_ALLOWED
		// before any definition lookup or search.
		validateUserIsAllowedToRunQueries();

		final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
		        .getDefinitionVersionByDefinitionIdAndStatus(_parameters.getItemTypeId(), ItemDefinitionVersion.class,
		                DefinitionVersionStatus.ACTIVE);
		final List<String> valuesToSearch = new ArrayList<String>();

		// Key "0" holds the command name. Only the other keys that parse as integers carry search
		// values, and keys that do not parse are treated as command arguments and skipped. For
		// example, with keys "0", "1", "2" and "status", only the values under "1" and "2" are
		// searched.
		for (Map.Entry<String, Object> parameterByName : _parameters.getSubjectValues().entrySet()) {

			// skip the command name
			if (parameterByName.getKey().equals("0")) {
				continue;
			}
			// ignore the command arguments, just add the search values
			try {
				// The parsed index itself is not used. Parsing only separates positional search
				// values from named arguments.
				@SuppressWarnings("unused")
				int parameterIndex = Integer.parseInt(parameterByName.getKey());
			} catch (Throwable ex) {
				_loggingHelper.debug("Error parsing parameter with key={0}", parameterByName.getKey());
				continue;
			}
			_loggingHelper.debug("Adding search argument={0}", parameterByName.getValue().toString());
			valuesToSearch.add(parameterByName.getValue().toString());
		}

		// The search covers only the active version of the requested item type and uses the NO
		// dependency filter. The callback runs with the sender's application user id as the
		// impersonation context, so the search is performed as that user.
		SessionContextExecutionCallback<List<AggregateDynamicItem>> searchDynamicItemByItemNumberCallback = new SessionContextExecutionCallback<List<AggregateDynamicItem>>() {
			@Override
			public List<AggregateDynamicItem> execute() {
				return _commonSearchQuery.searchDynamicItemsByFieldRolesAndValues(Collections
				        .singletonList(itemDefinitionVersion), FIELD_ROLES, valuesToSearch,
				        DynamicItemDependencies.NO.getFilter());
			}
		};

		// get the dynamic items by searching the dynamic items using the search criteria
		List<AggregateDynamicItem> dynamicItems = SessionContextExecutionCallbackUtils.executeWithImpersonationContext(
		        _parameters.getSenderApplicationUser().getId(), searchDynamicItemByItemNumberCallback);

		sendResponseEmail(itemDefinitionVersion, dynamicItems);
	}

	private void validateUserIsAllowedToRunQueries() {
		boolean isQueryAllowed = _emailValidationHelper.hasUserAuthorizationToUseQueries(
		        _parameters.getSenderApplicationUser(), _parameters.getWorkspaceId());
		// if no query allowed, throw exception
		if (!isQueryAllowed) {
			IncomingEmailException incomingEmailException = new IncomingEmailException(
			        EmailIncomingErrorCode.QUERY_NOT_ALLOWED);
			incomingEmailException
			        .setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").build());
			throw incomingEmailException;
		}
		_loggingHelper.debug("User is allowed to run tickets.");
	}

	/**
	 * Sends the response email with the details of the dynamic items found.
	 * 
	 * @param itemDefinitionVersion
	 *            the definition version of the items
	 * @param dynamicItems
	 *            a list of the dynamic items found
	 */
	private void sendResponseEmail(ItemDefinitionVersion itemDefinitionVersion,
	        final List<AggregateDynamicItem> dynamicItems) {
		// set notification details and send it
		StringBuilder notificationTextPlainBody = new StringBuilder();
		StringBuilder notificationHtmlBody = new StringBuilder();

		// if nothing found, notify to the sender
		if (dynamicItems.size() <= 0) {
			_loggingHelper.debug("Found zero dynamic items in the search");

			// Just text for not results
			String noResults = EmailIncomingConstants.getTranslation("NO_RESULTS");
			// An empty search still sends a reply, carrying only the translated NO_RESULTS text in
			// both bodies.
			notificationTextPlainBody.append(noResults);
			notificationHtmlBody.append(noResults);
		} else {
			// an item was found, send the notification with the item data
			for (AggregateDynamicItem dynamicItem : dynamicItems) {
				_loggingHelper.debug("Adding dynamic item with id={0} to the notification response",
				        dynamicItem.getId());
				// Each item is followed by a separator line, including the last one. The plain
				// body ends the separator with a newline and the HTML body with a br tag.
				notificationTextPlainBody.append(generateNotificationBody(itemDefinitionVersion, dynamicItem, false));
				notificationTextPlainBody.append("-------------------------- \n");
				notificationHtmlBody.append(generateNotificationBody(itemDefinitionVersion, dynamicItem, true));
				notificationHtmlBody.append("-------------------------- <br>");
			}
		}

		String emailSender = _parameters.getEmailSender();
		List<String> senders = Arrays.asList(emailSender);

		// The reply goes only to the email sender. CC and attachments are passed as null here, and
		// the item definition is passed along.
		_notificationService.sendNotification(SUBJECT, notificationTextPlainBody.toString(),
		        notificationHtmlBody.toString(), senders, null, null, true,
		        NotificationServiceWrapper.EmailImportance.NORMAL, itemDefinitionVersion);
	}

	/**
	 * Generates the body of notification email when GetData command is executed.
	 * 
	 * @param itemDefinitionVersion
	 *            the definition version of the item
	 * @param dynamicItem
	 *            dynamic item
	 * @param isHtml
	 *            indicate if it is needed the notification to be HTML or plain text
	 * 
	 * @return the body of the notification in case command is executed.
	 */
	private StringBuilder generateNotificationBody(ItemDefinitionVersion itemDefinitionVersion,
	        AggregateDynamicItem dynamicItem, boolean isHtml) {
		// initialize buffer
		StringBuilder notificationText = new StringBuilder();

		Map<String, Object> dynamicFieldValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();
		FieldDefinitionVersion itemNumberFieldDefinitionVersion = itemDefinitionVersion
		        .findFieldByFieldRole(FieldRole.ITEM_NUMBER);

		// get the String value of the item number
		String itemNumberValue = null;
		// The item number (stored as a number) is read by the field's name, as text. When the
		// definition has no ITEM_NUMBER field, or the item has no value for it, the header falls back
		// to "Details For Ticket. ".
		if (itemNumberFieldDefinitionVersion != null) {
			_loggingHelper.debug("found item number field with field definition version id = {0}",
			        itemNumberFieldDefinitionVersion.getId());
			itemNumberValue = Objects.toString(dynamicFieldValuesByFieldName.get(itemNumberFieldDefinitionVersion.getName()), null);
		}

		// create subject
		if (itemNumberValue != null) {
			notificationText.append(DETAILS_FOR_TICKET_NUMBER).append(' ').append(itemNumberValue).append(": ");
		} else {
			notificationText.append(DETAILS_FOR_TICKET).append(". ");
		}

		// add new line at the end of the subject
		if (isHtml) {
			notificationText.append("<br>");
		} else {
			notificationText.append('\n');
		}

		// Fields appear in the order findFieldDefinitionVersions returns them, not in role order.
		// Only TITLE, DESCRIPTION, PRIORITY and STATUS are shown, each looked up by internal name
		// and labelled with its external name.
		for (FieldDefinitionVersion fieldDefVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {

			if (FieldRole.TITLE.equals(fieldDefVersion.getFieldRole())) {

				setFieldToNotificationBody(isHtml, notificationText, dynamicFieldValuesByFieldName, fieldDefVersion
				        .getInternalName(), fieldDefVersion.getExternalName());

			} else if (FieldRole.DESCRIPTION.equals(fieldDefVersion.getFieldRole())) {

				setFieldToNotificationBody(isHtml, notificationText, dynamicFieldValuesByFieldName, fieldDefVersion
				        .getInternalName(), fieldDefVersion.getExternalName());

			} else if (FieldRole.PRIORITY.equals(fieldDefVersion.getFieldRole())) {

				setFieldToNotificationBody(isHtml, notificationText, dynamicFieldValuesByFieldName, fieldDefVersion
				        .getInternalName(), fieldDefVersion.getExternalName());

			} else if (FieldRole.STATUS.equals(fieldDefVersion.getFieldRole())) {

				setFieldToNotificationBody(isHtml, notificationText, dynamicFieldValuesByFieldName, (fieldDefVersion
				        .getInternalName()), fieldDefVersion.getExternalName());

			}
		}
		return notificationText;
	}

	/**
	 * Sets the field to the notification builder and format it according the isHtml flag value. If the
	 * dynamicFieldValueByFieldName does not contain the field, the method does nothing.
	 * 
	 * @param isHtml
	 *            if true, new line is a br tag. Otherwise, it is simply a new line,
	 * @param notificationText
	 *            The string builder to append the field name and value
	 * @param dynamicFieldValuesByFieldName
	 *            the dynamic item field values filtered by field name
	 * @param value
	 *            of the same name of the field
	 * @param fieldName
	 *            the name of the field
	 */
	private void setFieldToNotificationBody(boolean isHtml, StringBuilder notificationText,
	        Map<String, Object> dynamicFieldValuesByFieldName, String value, String fieldName) {
		// The parameter named value is the lookup key, and fieldName is the label. An absent key
		// adds nothing, while a key present with a null value is appended as the text "null".
		if (dynamicFieldValuesByFieldName.containsKey(value)) {
			notificationText.append(fieldName).append(": ");
			Object fieldValue = dynamicFieldValuesByFieldName.get(value);
			notificationText.append(isHtml ? HtmlEscapers.htmlEscaper().escape(String.valueOf(fieldValue)) : fieldValue);
			if (isHtml) {
				notificationText.append("<br>");
			} else {
				notificationText.append('\n');
			}
		}
	}
}
