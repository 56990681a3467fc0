/*
 * Checks the security code carried by an incoming email against the ticket it refers to. The
 * ticket's creation date is read from the field whose role is ATTRIBUTE_CREATED_ON. That date is
 * passed with the workspace notification settings and the command parameters to
 * EmailValidatorHelper, which makes the actual decision. The method returns normally on success.
 * If the date is missing or the check fails, it throws IncomingEmailException with
 * NO_VALID_SECURITY_CODE and the ticket number.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class to be used for the security code validation in incoming emails logic.
 * 
 */
@Component
public class EmailSecurityCodeHelper {

	/**
	 * Does the actual comparison; this class only supplies the creation date and turns a false
	 * result into an exception.
	 */
	@Autowired
	private EmailValidatorHelper _emailValidationHelper;

	/**
	 * Validates the security code of the given DynamicItem using received information.
	 * 
	 * @param dynamicItem
	 * @param itemDefinitionVersion
	 * @param notificationWorkspaceConfigurationInfo
	 * @param parameters
	 * @param ticketNumber
	 * @throws IncomingEmailException
	 *             if the validation fails
	 */
	public void validateSecurityCode(AggregateDynamicItem dynamicItem, ItemDefinitionVersion itemDefinitionVersion,
	        NotificationWorkspaceConfigurationInfo notificationWorkspaceConfigurationInfo, CommandParameters parameters,
	        String ticketNumber) {

		// The creation date is located by field role rather than by a fixed name, and then read
		// from the item under that field's internal name.
		FieldDefinitionVersion createOnFieldDefVersion = itemDefinitionVersion
		        .findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON);
		DateTime ticketDate = dynamicItem.getDateTimeValueByName(createOnFieldDefVersion.getInternalName());

		// Without a creation date the code cannot be checked, so this case raises the same error
		// code and details as a wrong code. A caller cannot tell the two failures apart.
		if (ticketDate == null) {
			IncomingEmailException incomingEmailException = new IncomingEmailException(
			        EmailIncomingErrorCode.NO_VALID_SECURITY_CODE, ticketNumber);
			// The error subject takes the container's external name as its single parameter.
			incomingEmailException
			        .setErrorDetails(new EmailErrorDetails.Builder().subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
			                .subjectParams(itemDefinitionVersion.getContainerDefinitionVersion().getExternalName())
			                .build());
			throw incomingEmailException;
		}

		// Only a false result from the helper is treated as a failure here.
		if (!_emailValidationHelper.validateSecurityCode(dynamicItem, ticketDate,
		        notificationWorkspaceConfigurationInfo, parameters)) {
			IncomingEmailException incomingEmailException = new IncomingEmailException(
			        EmailIncomingErrorCode.NO_VALID_SECURITY_CODE, ticketNumber);
			incomingEmailException
			        .setErrorDetails(new EmailErrorDetails.Builder().subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
			                .subjectParams(itemDefinitionVersion.getContainerDefinitionVersion().getExternalName())
			                .build());
			throw incomingEmailException;
		}
	}

}
