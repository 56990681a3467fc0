package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.emailrequest.MessageParser;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.FieldValidationType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper class which is included for supporting the generation of a ticket from an incoming e-mail
 *
 */
@Component
public class EmailDynamicItemCommandHelper {
	
	/**
	 * Separator used both to split and to join multi-address values.
	 */
	private static final String SEMICOLON = ";";
	
	private static final Pattern PATTERN_FOR_CLEANING_LINE_BREAKS_IN_MULTILINE_FIELDSPILE =
																	Pattern.compile("((\r)*(\n))");
	
	/**
	 * Lazy match, so each "<...>" span is removed on its own rather than everything from the first
	 * "<" to the last ">".
	 */
	private static final Pattern PATTERN_FOR_REMOVING_OUTLOOK_EMAIL_FIELD_PATTERNS = 
																	Pattern.compile("\\s*<(.*?)>\\s*");
	
	@Autowired
	private EmailCommandHelper _commandHelper;
	
	@Autowired
	private MessageParser _messageParser;
	
	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;
	
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;
	
	/**
	 * Gets a Map that contains field internal names and values to create a dynamic item.
	 *
	 * @param commandParameters the command parameters
	 * @param itemDefinitionVersion the item definition version
	 * @param itemConfigurationInfo the item configuration info
	 * @return Map of values
	 */
	public Map<String, Object> getFieldValuesOnCreate(final CommandParameters commandParameters, 
											final ItemDefinitionVersion itemDefinitionVersion,
									final ItemEmailIncomingConfigurationInfo itemConfigurationInfo) {
		
		// Starts from an empty map, so only parsed values and the configured sender and recipients
		// are set.
		final Map<String, Object> newValues = setDynamicItemValuesMap(commandParameters, 
																itemDefinitionVersion, Maps.newHashMap());

		// Runs after the parsed values are in place, so the From field is only filled when the
		// e-mail left it empty.
		setEmailAndCCFieldsBasedOnConfiguration(itemDefinitionVersion, itemConfigurationInfo,
												newValues, commandParameters);

		// The title comes from the subject on create but from a TITLE entry in the body on update.
		// It is added last, so it wins over any parsed value; an empty title leaves the field
		// untouched.
		addTitleFieldToFieldsValues(itemDefinitionVersion, newValues, 
						(String) commandParameters.getSubjectValues().get("SUBJECT_FROM_EMAIL"));
		
		return newValues;
	}
	

	/**
	 * Gets the field values to update without a configuration use.
	 *
	 * @param commandParameters the command parameters
	 * @param itemDefinitionVersion the item definition version
	 * @param existingDynamicItemValues the existing dynamic item values
	 * @return Map of values
	 */
	public Map<String, Object> getFieldValuesOnUpdate(final CommandParameters commandParameters, 
			final ItemDefinitionVersion itemDefinitionVersion,
								final Map<String, Object> existingDynamicItemValues) {
		
		final Map<String, Object> updatedFieldsValues = setDynamicItemValuesMap(commandParameters, 
														itemDefinitionVersion, existingDynamicItemValues);
		
		// Narrows the merged map to the fields the e-mail touched, so unchanged fields are not
		// sent back.
		final Map<String, Object> fieldValuesForUpdate = getFieldValuesForUpdate(commandParameters, 
											itemDefinitionVersion, updatedFieldsValues);
		
		addTitleFieldToFieldsValues(itemDefinitionVersion, fieldValuesForUpdate, 
							(String) _commandHelper.getFieldValueFromBody("TITLE", commandParameters));	
		
		return fieldValuesForUpdate;
	}

	
	/**
	 * Gets the field values to update with a configuration use.
	 *
	 * @param commandParameters the command parameters
	 * @param itemDefinitionVersion the item definition version
	 * @param existingDynamicItemValues the existing dynamic item values
	 * @param itemConfigurationInfo the item configuration info
	 * @return Map of values
	 */
	public Map<String, Object> getFieldValuesOnUpdate(final CommandParameters commandParameters,
			final ItemDefinitionVersion itemDefinitionVersion, final Map<String, Object> existingDynamicItemValues,
					final ItemEmailIncomingConfigurationInfo itemConfigurationInfo) {
		
		final Map<String, Object> updatedFieldsValues = setDynamicItemValuesMap(commandParameters, 
				itemDefinitionVersion, existingDynamicItemValues);
		
		// Runs before the filter below. It also writes the CC list into the header values under
		// the CC field's upper-cased external name.
		appendCCFieldsBasedOnConfiguration(itemDefinitionVersion, itemConfigurationInfo,
				updatedFieldsValues, commandParameters, existingDynamicItemValues);

		final Map<String, Object> fieldValuesForUpdate = getFieldValuesForUpdate(commandParameters, 
				itemDefinitionVersion, updatedFieldsValues);
		
		addTitleFieldToFieldsValues(itemDefinitionVersion, fieldValuesForUpdate, 
			(String) _commandHelper.getFieldValueFromBody("TITLE", commandParameters));		

		return fieldValuesForUpdate;
	}
	
	/**
	 * Update the dynamic item in a new transaction.
	 *
	 * @param itemDefinitionVersionId the item definition version id
	 * @param aggregateDynamicItem the aggregate dynamic item
	 * @param rulesScope the rules scope
	 * @return Aggregate
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public AggregateDynamicItem update(final long itemDefinitionVersionId, 
					final AggregateDynamicItem aggregateDynamicItem, final RuleExecutionScope rulesScope) {
		
		// REQUIRES_NEW commits or rolls back this update apart from the caller's transaction. As
		// with any Spring proxy-based transaction, it only applies when called through the bean,
		// not from inside this class. Rules for both ON_UPDATE and ON_UPDATE_BY_USER are
		// triggered.
		return _dynamicItemService.update(itemDefinitionVersionId, aggregateDynamicItem, rulesScope, 
					Sets.newHashSet(RuleTrigger.ON_UPDATE, RuleTrigger.ON_UPDATE_BY_USER), false, 
					DynamicItemDependencies.RULES.getFilter());
	}
	
	/**
	 * Gets a Map of field names with its values for the update operation.
	 *
	 * @param commandParameters the command parameters
	 * @param itemDefinitionVersion the item definition version
	 * @param existingDynamicItemValues the existing dynamic item values
	 * @return field values for update
	 */
	private Map<String, Object> getFieldValuesForUpdate(final CommandParameters commandParameters, 
			final ItemDefinitionVersion itemDefinitionVersion, final Map<String, Object> existingDynamicItemValues) {
		
		final String locale = commandParameters.getLocaleCode();
		// Only fields named in the e-mail, plus the description, are sent for update, so fields
		// the e-mail does not mention keep their stored values.
		final Set<String> fieldsUpdatedInEmail = itemDefinitionVersion
				.findFieldDefinitionVersions()
				.stream()
				.filter(field -> isFieldUpdatedInEmail(commandParameters, field, locale))
				.map(DefinitionVersion::getInternalName)
				.collect(Collectors.toSet());

		final Map<String, Object> fields = new HashMap<>();

		for (final String fieldUpdatedInEmail : fieldsUpdatedInEmail) {
			// A field missing from the merged map is sent as null.
			fields.put(fieldUpdatedInEmail, existingDynamicItemValues.get(fieldUpdatedInEmail));
		}

		return fields;
	}
	
	/**
	 * Verify if the field was updated in the Email message line.
	 *
	 * @param commandParameters the command parameters
	 * @param field the current field
	 * @param locale the locale
	 * @return true, if is field updated in email
	 */
	private boolean isFieldUpdatedInEmail(final CommandParameters commandParameters,
						final FieldDefinitionVersion field, final String locale) {
		
		// The description always counts as updated, because setDynamicItemValuesMap rebuilds it
		// from the body on every e-mail.
		if (FieldRole.DESCRIPTION.equals(field.getFieldRole())) {
			return true;
		} else {
			final String fieldExternalName = field.getExternalName(locale);
			return _commandHelper
					.getFieldValueFromParsedParametersMap(fieldExternalName, commandParameters) != null;
		}
	}

	/**
	 * Set the dynamic item values map based on the parsed values from the incoming e-mail message.
	 *
	 * @param commandParameters the command parameters
	 * @param itemDefinitionVersion the item definition version
	 * @param ticketValuesByFieldName other ticket values
	 * @return Map of values
	 */
	private Map<String, Object> setDynamicItemValuesMap(final CommandParameters commandParameters,
				final ItemDefinitionVersion itemDefinitionVersion, final Map<String, Object> ticketValuesByFieldName) {
		
		// Works on a copy, so the caller's map, which on update holds the ticket's existing
		// values, is left unchanged.
		final Map<String, Object> dynamicItemValues = new HashMap<>();
		if (ticketValuesByFieldName != null) {
			dynamicItemValues.putAll(ticketValuesByFieldName);
		}		
		final String description = (String) commandParameters.getBodyValues().get("BODY_CONTENTS");				
		
		//needed when the assignment field is written in the content of the e-mail
		_messageParser.removeFieldValueFromMessageBodyAndUpdateMap(commandParameters.getBodyValues(),
				description, itemDefinitionVersion, FieldRole.ASSIGNMENT, commandParameters.getLocaleCode());
		
		//we have an another way to allow explicitly set the description field
		Object explicitDescription = null;
		
		// Internal and assignment fields are skipped here and only logged.
		for (FieldDefinitionVersion fieldDefinitionVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {
			if (!fieldDefinitionVersion.getIsInternal()
					//assignment fields are processed separately as a dependency
					&& FieldType.ASSIGNMENTFIELD != fieldDefinitionVersion.getFieldType()) {
				
				final String externalName = fieldDefinitionVersion.getExternalName(commandParameters.getLocaleCode());			
				String fieldValue = (String) _commandHelper
									.getFieldValueFromParsedParametersMap(externalName, commandParameters);
				
				// An empty parsed value never overwrites anything: the key is added only when
				// absent, so a default value or, on update, the ticket's current value survives.
				// Every other non-internal, non-assignment field still ends up with a key,
				// possibly holding null or "".
				if (StringUtils.isEmpty(fieldValue)) {
					//allow set the default value on the field if it exists
					if (!dynamicItemValues.containsKey(fieldDefinitionVersion.getName())) {
						dynamicItemValues.put(fieldDefinitionVersion.getName(), fieldValue);
					}
				} else {
					//DESCRIPTION field will be processed just in the end of the iteration here
					if (FieldRole.DESCRIPTION.equals(fieldDefinitionVersion.getFieldRole())) {
						// The explicit description skips the conversions below;
						// setDescriptionValue applies the line-break conversion and the sender
						// footer to it after the loop.
						explicitDescription = fieldValue;
						continue;
					}
					
					// The conversions apply in this order, and a field matching several gets each
					// in turn.
					if (fieldDefinitionVersion.getFieldType() == FieldType.HTMLEDITOR) {
						fieldValue = parseRichTextField(fieldValue);
					}
					
					//when the field is of type e-mail, the message "From" address may have some unwanted characters
					if (fieldDefinitionVersion.getFieldValidationType() == FieldValidationType.EMAIL) {
						fieldValue = parseEmailField(fieldValue);
					}
					
					if (fieldDefinitionVersion.getFieldType() == FieldType.CHECKBOX) {						
						fieldValue = parseCheckboxField(fieldValue);
					}
					
					if (fieldDefinitionVersion.getFieldType() == FieldType.COMBO) {
						final Set<ValueDefinitionVersion> comboValuesSet = 
								fieldDefinitionVersion.getPossibleValues();
						
						String strComboValue = null;
						for (ValueDefinitionVersion comboValue : comboValuesSet) {
							strComboValue = comboValue.getValue("optionValue", String.class);
							// Options match case-insensitively after trimming, and the option's
							// own trimmed text replaces the parsed value. Example: parsed " high "
							// matches option "High" and stores "High". Without a match the parsed
							// value is kept as sent.
							if (strComboValue.trim().toUpperCase().equals(fieldValue.trim().toUpperCase())) {							
								fieldValue = strComboValue.trim();
								break;
							}						
						}
					}
					
					updateDynamicItemValues(dynamicItemValues, fieldDefinitionVersion, fieldValue);
					
					_loggingHelper.debug("Adding the value={0} to the field={1} to the "
									+ "dynamic item map.", fieldValue, fieldDefinitionVersion.getName());	
				}
			} else {
				_loggingHelper.debug("Found an internal field or an assignment field to be processed as "
										+ "a dependency. FieldName={0}", fieldDefinitionVersion.getName());
			}
		}
		
		// Runs after the loop so the description built from the body, or the explicit one,
		// replaces anything the loop or the existing values put under that name.
		setDescriptionValue(dynamicItemValues, itemDefinitionVersion, explicitDescription, commandParameters);
		
		return dynamicItemValues;
	}

	/**
	 * Update dynamic item values with the {fieldValue}.
	 *
	 * @param dynamicItemValues the dynamic item values
	 * @param fieldDefinitionVersion the field definition version
	 * @param fieldValue the field value
	 */
	private void updateDynamicItemValues(final Map<String, Object> dynamicItemValues, 
					final FieldDefinitionVersion fieldDefinitionVersion, final String fieldValue) {

		// A multi-select value is stored as the converted choices, not as the raw text.
		if (fieldDefinitionVersion.getFieldType() == FieldType.MULTISELECT) {
			Object ticketValue = FieldDefinitionVersion.convertMultiselectValueToChoices(fieldValue);
			dynamicItemValues.put(fieldDefinitionVersion.getName(), ticketValue);
		} else {
			dynamicItemValues.put(fieldDefinitionVersion.getName(), fieldValue);				
		}
	}

	/**
	 * Sets the description value.
	 *
	 * @param dynamicItemValues the dynamic item values
	 * @param itemDefinitionVersion the item definition version
	 * @param explicitDescription the explicit description
	 * @param commandParameters the command parameters
	 */
	private void setDescriptionValue(final Map<String, Object> dynamicItemValues, 
				final ItemDefinitionVersion itemDefinitionVersion, final Object explicitDescription,
				final CommandParameters commandParameters) {
				
		//add the description to the item
		String descriptionInternalName = null;
		final FieldDefinitionVersion descriptionField = itemDefinitionVersion
														.findFieldByFieldRole(FieldRole.DESCRIPTION);
		if (descriptionField != null) {
			descriptionInternalName = descriptionField.getInternalName();
		}
		
		// Without a field in the description role nothing is added, and an explicit description is
		// dropped.
		if (descriptionInternalName != null) {
			Object fieldValue = _commandHelper
					.getFieldValueFromParsedParametersMap("BODY_CONTENTS", commandParameters);
			
			// An explicit description replaces the body text.
			if (explicitDescription != null) {
				fieldValue = explicitDescription;
			}
			
			final String emailSentBy = EmailIncomingConstants.getTranslation("EMAIL_SENT_BY");
			// The chosen text gets its line breaks converted, then "<br>", the translated sent-by
			// label and the sender. Example: body "Hi\r\nthere" from s@x gives "Hi<br />there<br>"
			// followed by the label and "s@x".
			fieldValue = parseRichTextField(fieldValue.toString());
			
			StringBuilder descriptionValue = new StringBuilder();
			
			descriptionValue.append(fieldValue);
			descriptionValue.append("<br>");
			descriptionValue.append(emailSentBy);
			descriptionValue.append(commandParameters.getEmailSender());
			
			_loggingHelper.debug("Adding description={0} to the field with internalname={1}",
					descriptionValue, descriptionInternalName);
			
			dynamicItemValues.put(descriptionInternalName, descriptionValue.toString());			
		}
	}
	
	/**
	 * Replaces the line breaks in a rich text field value with HTML line breaks.
	 *
	 * @param fieldValue the field value
	 * @return the string
	 */
	private String parseRichTextField(final String fieldValue) {
		// Each "\n", with any "\r" right before it, becomes one "<br />", and a lone "\r" is left
		// as is. Example: "a\r\nb\nc" becomes "a<br />b<br />c".
		return PATTERN_FOR_CLEANING_LINE_BREAKS_IN_MULTILINE_FIELDSPILE
									.matcher(fieldValue).replaceAll("<br />");
	}
	
	/**
	 * Parses the email field to remove the content that comes with the <...> in the e-mail sender.
	 *
	 * @param fieldValue the field value
	 * @return the string
	 */
	private String parseEmailField(final String fieldValue) {
		String newFieldValue = fieldValue;
		
		if (fieldValue.indexOf("<") != -1
				&& fieldValue.indexOf(">") != -1) {
			newFieldValue = 
					PATTERN_FOR_REMOVING_OUTLOOK_EMAIL_FIELD_PATTERNS.matcher(fieldValue).replaceAll("");			
		}
		
		newFieldValue = newFieldValue.replaceAll("<", "");
		newFieldValue = newFieldValue.replaceAll(">", "");		
		
		return newFieldValue;
	}
	
	/**
	 * Normalizes the yes/no and true/false values of a checkbox field, ignoring the case.
	 *
	 * @param fieldValue the field value
	 * @return "true" or "false" for a recognised value, otherwise the value unchanged
	 */
	private String parseCheckboxField(String fieldValue) {
		
		if (fieldValue.equalsIgnoreCase("true") || fieldValue.equalsIgnoreCase("yes")) {
			return String.valueOf(true);
		} else if (fieldValue.equalsIgnoreCase("false") || fieldValue.equalsIgnoreCase("no")) {
			return String.valueOf(false);
		}
		
		return fieldValue;
	}

	/**
	 * Adds the title field to the fields values.
	 *
	 * @param itemDefinitionVersion the item definition version
	 * @param dynamicItemValues the dynamic item values
	 * @param titleValue the title value
	 */
	private void addTitleFieldToFieldsValues(final ItemDefinitionVersion itemDefinitionVersion,
										final Map<String, Object> dynamicItemValues, String titleValue) {
		final FieldDefinitionVersion titleFieldDefinition = itemDefinitionVersion
								.findFieldByFieldRole(FieldRole.TITLE);
		
		if (titleFieldDefinition != null && StringUtils.isNotEmpty(titleValue)) {
			dynamicItemValues.put(titleFieldDefinition.getName(), titleValue);
		}
	}

	/**
	 * Append e-mail recipients to the CC field based on the configured wizard
	 * (the field definitions should be saved as configuration).
	 *
	 * @param itemDefinitionVersion the item definition version
	 * @param itemConfigurationInfo the item configuration info
	 * @param dynamicItemValues the dynamic item values
	 * @param commandParameters the command parameters
	 * @param existingDynamicItemValues the existing dynamic item values
	 */
	private void appendCCFieldsBasedOnConfiguration(final ItemDefinitionVersion itemDefinitionVersion,
											final ItemEmailIncomingConfigurationInfo itemConfigurationInfo,
											final Map<String, Object> dynamicItemValues,
											final CommandParameters commandParameters, 
											final Map<String, Object> existingDynamicItemValues) {
		
		final FieldDefinitionVersion ccFieldDefinitionVersion = itemDefinitionVersion
				.getFieldByDefinitionId(itemConfigurationInfo.getCcFieldDefinitionId());
		
		final FieldDefinitionVersion fromFieldDefinitionVersion = itemDefinitionVersion
				.getFieldByDefinitionId(itemConfigurationInfo.getFromFieldDefinitionId());
		
		if (ccFieldDefinitionVersion != null) {
			final Object currentValue = existingDynamicItemValues.get(ccFieldDefinitionVersion.getName());
			
			// New recipients come first, then the existing ones, and the LinkedHashSet keeps the
			// first occurrence in that order. Example: new "a;b" and existing "b;c" give "a;b;c".
			// This path applies no 4000-character cut, and the header gets only the new
			// recipients.
			if (currentValue != null && StringUtils.isNotEmpty(currentValue.toString())) {
				//we need to append the new values to the existing values 
				//dependencies : the "To" and "CC" fields on the incoming e-mail
				
				final String ccEmails = calculateCcFieldValues(commandParameters);
				Set<String> emailsToSet = new LinkedHashSet<>();
				emailsToSet.addAll(Arrays.asList(ccEmails.split(SEMICOLON)));
				emailsToSet.addAll(Arrays.asList(currentValue.toString().split(SEMICOLON)));
				
				dynamicItemValues.put(ccFieldDefinitionVersion.getName(), StringUtils.join(emailsToSet, SEMICOLON));
				updateHeaderParamsWithCCFieldDefinition(commandParameters, 
						ccFieldDefinitionVersion.getExternalName(commandParameters.getLocaleCode()), ccEmails);				
				
			} else {
				// With no current CC value, the update builds the field exactly as on creation.
				setCcFieldBasedOnConfiguration(fromFieldDefinitionVersion, 
								ccFieldDefinitionVersion, dynamicItemValues, commandParameters);
			}
		}
	}

	/**
	 * Update header parameters with the CC e-mail recipients.
	 *
	 * @param commandParameters the command parameters
	 * @param ccFieldExternalName the cc field external name
	 * @param ccEmailValues the cc values
	 */
	private void updateHeaderParamsWithCCFieldDefinition(final CommandParameters commandParameters,
									final String ccFieldExternalName, final String ccEmailValues) {
		
		// An empty list leaves the header values untouched.
		if (StringUtils.isNotEmpty(ccEmailValues)) {
			commandParameters.getHeadValues().put(ccFieldExternalName.toUpperCase(), ccEmailValues);
		}
	}

	/**
	 * Paste the e-mail sender of the incoming e-mail in the field. If there is CC values from 
	 * the e-mail, they will be added on the CC field of the new ticket.
	 *
	 * @param itemDefinitionVersion the item definition version
	 * @param itemConfigurationInfo the item configuration info
	 * @param dynamicItemValues the dynamic item values
	 * @param commandParameters the command parameters
	 */
	private void setEmailAndCCFieldsBasedOnConfiguration(final ItemDefinitionVersion itemDefinitionVersion,
						final ItemEmailIncomingConfigurationInfo itemConfigurationInfo, 
						final Map<String, Object> dynamicItemValues,
						final CommandParameters commandParameters) {
		
		final FieldDefinitionVersion fromFieldDefinitionVersion = itemDefinitionVersion
						.getFieldByDefinitionId(itemConfigurationInfo.getFromFieldDefinitionId());
		
		final FieldDefinitionVersion ccFieldDefinitionVersion = itemDefinitionVersion
						.getFieldByDefinitionId(itemConfigurationInfo.getCcFieldDefinitionId());
		
		if (fromFieldDefinitionVersion != null) {
			final Object currentValue = dynamicItemValues.get(fromFieldDefinitionVersion.getName());
			
			_loggingHelper.debug("Current value of the email sender in the dynamic item is: {0}. "
					+ "The FieldDefinitionId is {1}", currentValue, 
					itemConfigurationInfo.getFromFieldDefinitionId());
			
			// The sender is written only when the e-mail left the From field empty.
			if (currentValue == null || StringUtils.isEmpty(currentValue.toString())) {
				dynamicItemValues.put(fromFieldDefinitionVersion.getName(), 
														commandParameters.getEmailSender());
			}
		}
		
		if (ccFieldDefinitionVersion != null) {
			final Object currentValue = dynamicItemValues.get(ccFieldDefinitionVersion.getName());
			
			// The CC field is also rewritten when it is the same field as From, so the sender
			// written above is merged with the recipients instead of standing alone.
			if (currentValue == null || StringUtils.isEmpty(currentValue.toString())
					|| areFieldsEquals(ccFieldDefinitionVersion, fromFieldDefinitionVersion)) {
				
				setCcFieldBasedOnConfiguration(fromFieldDefinitionVersion, 
									ccFieldDefinitionVersion, dynamicItemValues, commandParameters);
			} 
		}
		
		// Without a configured From field, the sender goes into the first e-mail-validated field
		// whose value is null, in the set's iteration order. A field holding "" counts as filled
		// here, unlike the checks above.
		if (fromFieldDefinitionVersion == null) {
			_loggingHelper.debug("FromFieldDefinitionVersion and ccFieldDefinitionVersion are null. "
					+ "Using default behavior.");
			
			//the "FROM"field is null, so search for an e-mail validated field possible to be used 
			final Set<FieldDefinitionVersion> emailFields = itemDefinitionVersion
								.findFieldsByValidationType(FieldValidationType.EMAIL);
			
			if (CollectionUtils.isNotEmpty(emailFields)) {
				for (FieldDefinitionVersion emailField : emailFields) {
					if (dynamicItemValues.get(emailField.getName()) == null) {	
						_loggingHelper.debug("pasting the email sender on field={0}", emailField.getName());
						//we will paste the value on the first empty e-mail field, else will not add
						dynamicItemValues.put(emailField.getName(), commandParameters.getEmailSender());
						break;
					}
				}
			}	
			
		}
	}

	/**
	 * Sets the cc field based on configuration.
	 *
	 * @param fromFieldDefinitionVersion the from field definition version
	 * @param ccFieldDefinitionVersion the cc field definition version
	 * @param dynamicItemValues the dynamic item values
	 * @param commandParameters the command parameters
	 */
	private void setCcFieldBasedOnConfiguration(final FieldDefinitionVersion fromFieldDefinitionVersion,
			final FieldDefinitionVersion ccFieldDefinitionVersion, final Map<String, Object> dynamicItemValues,
			final CommandParameters commandParameters) {
		
		final Object currentValue = dynamicItemValues.get(ccFieldDefinitionVersion.getName());
		String initialValueForCCField = null;
		
		// When CC and From are the same field, the sender already stored there is put in front of
		// the recipients. Example: sender "s@x" and recipients "a@x;b@x" give "s@x;a@x;b@x"; with
		// no recipients the sender alone remains.
		if (areFieldsEquals(ccFieldDefinitionVersion, fromFieldDefinitionVersion)) {
			initialValueForCCField = (String) dynamicItemValues
											.get(fromFieldDefinitionVersion.getName());			
		}
		
		_loggingHelper.debug("Current value of the cc field in the dynamic item is: {0}", currentValue);
		
		String ccEmails = calculateCcFieldValues(commandParameters);	
			
		if (initialValueForCCField != null) {
			if (StringUtils.isNotEmpty(ccEmails)) {
				ccEmails = StringUtils.join(new Object[] {initialValueForCCField, ccEmails}, SEMICOLON);	
			} else {
				ccEmails = initialValueForCCField;
			}
		}
		
		//a text field holds at most 4000 characters, the remaining recipients are kept apart
		if (ccFieldDefinitionVersion.getFieldType() == FieldType.TEXTFIELD
				&& ccEmails.length() > 4000) {
			
			// The cut falls at the last semicolon inside the first 4000 characters, and that
			// semicolon is kept in neither part. Example: a 4100-character list whose last
			// separator before the limit sits at index 3990 keeps characters 0 to 3989 in the
			// field and moves characters from 3991 on to the system entry below.
			final int lastSemicolonIndex = 
						StringUtils.substring(ccEmails, 0, 4000).lastIndexOf(SEMICOLON);
									
			// The overflow recipients and the external name from the no-argument getter travel in
			// the value map under these two system keys, beside the ordinary field entries.
			dynamicItemValues.put("_system_truncated_cc_emails_field",
									StringUtils.substring(ccEmails, lastSemicolonIndex + 1));
									
			dynamicItemValues.put("_system_cc_emails_field_name",
												ccFieldDefinitionVersion.getExternalName());
									
			ccEmails = StringUtils.substring(ccEmails, 0, lastSemicolonIndex);	
		}
		
		dynamicItemValues.put(ccFieldDefinitionVersion.getName(), ccEmails);
		
		_loggingHelper.debug("Adding CC values to the header");			
		updateHeaderParamsWithCCFieldDefinition(commandParameters, 
				ccFieldDefinitionVersion.getExternalName(commandParameters.getLocaleCode()), ccEmails);		
	}

	/**
	 * Checks if two fields are equal.
	 *
	 * @param ccField the cc field definition version
	 * @param fromField the from field definition version
	 * @return true, if are fields equals
	 */
	private boolean areFieldsEquals(final FieldDefinitionVersion ccField, 
									final FieldDefinitionVersion fromField) {
		
		return ccField.equals(fromField);
	}
	
	/**
	 * Gets the cc e-mails from the incoming e-mail (to and cc fields).
	 *
	 * @param commandParameters the command parameters
	 * @return the cc field
	 */
	private String calculateCcFieldValues(final CommandParameters commandParameters) {
		// Recipients from To come first, then those from CC. Addresses equal to the server
		// address, ignoring case, are dropped. Duplicates are found by exact, case-sensitive
		// match, so "A@x" and "a@x" are both kept. No recipients give an empty string, never null.
		final List<String> emailsToSet = Lists.newArrayList();
		
		//we need to keep a de-duplication logic in the e-mail addresses to not send the same e-mail
		//recipients from the "TO" and "CC" lists

		//do not add the e-mail server itself to the CC list
		if (ArrayUtils.isNotEmpty(commandParameters.getToFieldRecipients())) {
			for (String emailAddress : commandParameters.getToFieldRecipients()) {			
				if (!emailAddress.equalsIgnoreCase(commandParameters.getEmailServerAddress())
						&& !emailsToSet.contains(emailAddress)) {
					emailsToSet.add(emailAddress);
				}
			}
		}
		
		if (ArrayUtils.isNotEmpty(commandParameters.getCcFieldRecipients())) {
			for (String emailAddress : commandParameters.getCcFieldRecipients()) {			
				if (!emailAddress.equalsIgnoreCase(commandParameters.getEmailServerAddress())
						&& !emailsToSet.contains(emailAddress)) {
					emailsToSet.add(emailAddress);
				}
			}
		}
		
		return StringUtils.join(emailsToSet, SEMICOLON);
	}
	
}
