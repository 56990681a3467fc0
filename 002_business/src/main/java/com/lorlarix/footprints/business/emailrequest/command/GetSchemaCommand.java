/*
 * Answers an emailed schema request by mailing the sender the field layout of an item type's
 * active definition version. setCommandParameters must run before execute, which reads the sender,
 * workspace and item type from those parameters, checks that the sender may run queries in the
 * workspace, loads the active ItemDefinitionVersion and passes it to sendSchema. sendSchema keeps
 * only required and optional fields. It collects one SchemaValues row per field, plus a map of
 * possible-value names keyed by field external name. buildText and buildHtml render those same two
 * collections into the plain and HTML bodies of a single notification. The bean is
 * prototype-scoped, so the stored parameters belong to one request.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldPermission;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * GetSchemaCommand retrieves all required and optional fields, and the possible values of the fields
 * that have them, for a specific workspace and itemType and sends them back to the sender by email.
 */
@Component("getSchemaCommand")
@Scope("prototype")
public class GetSchemaCommand extends BaseMailCommand<Object> {

    /**
     * Passed to the BaseMailCommand constructor.
     */
    private static final String NAME = "GETSCHEMA";
    /**
     * Set by setCommandParameters; execute dereferences it without a check, so calling execute
     * first ends in a NullPointerException.
     */
    private CommandParameters _parameters;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private EmailValidatorHelper _emailValidationHelper;

    @Autowired
    private NotificationService _notificationService;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Override
    public void setCommandParameters(final CommandParameters parameters) {
        _parameters = parameters;
    }

    public GetSchemaCommand() {
        super(NAME);
    }

    @Override
    @Transactional
    public void execute() {
        final String sender = _parameters.getEmailSender();
        final long workspaceId = _parameters.getWorkspaceId();
        final long itemDefinitionId = _parameters.getItemTypeId();
        Validate.notEmpty(sender);
        Validate.notNull(workspaceId);
        // Authorization is checked before any definition lookup, so a sender without query rights
        // gets QUERY_NOT_ALLOWED and no schema data is loaded.
        final boolean isQueryAllowed = _emailValidationHelper.hasUserAuthorizationToUseQueries(_parameters.getSenderApplicationUser(), workspaceId);
        if (!isQueryAllowed) {
            final IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.QUERY_NOT_ALLOWED);
            // The exception carries an error subject key in its details rather than a ready-made
            // subject text.
            ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").build());
            throw ex;
        }
        Validate.notNull(itemDefinitionId);
        // Only the ACTIVE version of the item definition is looked up; draft or retired versions
        // are never described.
        final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        sendSchema(itemDefinitionVersion, sender, workspaceId, itemDefinitionId);
    }


    /**
     * Takes the workspace and item type ids only for the mail subject; the field data comes
     * entirely from itemDefinitionVersion.
     */
    private void sendSchema(final ItemDefinitionVersion itemDefinitionVersion, final String emailSender, final Long workspaceId, final Long itemTypeId) {
        final List<SchemaValues> templateValues = new ArrayList<>();
        // A HashMap, so the order of the possible-values section in both bodies is not defined.
        // Two fields sharing an external name leave only the later field's list.
        final Map<String, List<String>> possibleValuesMap = new HashMap<>();

        // Rows follow the iteration order of findFieldDefinitionVersions, which is also the row
        // numbering in both bodies.
        for (final FieldDefinitionVersion fieldDefinitionVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {
            _loggingHelper.debug("GetSchema command, processing field with name={0}", fieldDefinitionVersion.getName());
            final boolean isRequiredField = fieldDefinitionVersion.getFieldPermission().equals(FieldPermission.REQUIRED);
            final boolean isOptionalField = fieldDefinitionVersion.getFieldPermission().equals(FieldPermission.OPTIONAL);

            // Fields with any permission other than REQUIRED or OPTIONAL are left out of both the
            // table and the possible-values section.
            if (isRequiredField || isOptionalField) {
                _loggingHelper.debug("Field {0} is either required or optional so it is added into the response", fieldDefinitionVersion.getName());
                final String externalName = fieldDefinitionVersion.getExternalName();
                final String fieldType = fieldDefinitionVersion.getFieldType().toString();

                // isNotEmpty is false for both null and empty collections, so such fields get a
                // table row but no possible-values entry.
                if (CollectionUtils.isNotEmpty(fieldDefinitionVersion.getPossibleValues())) {
                    _loggingHelper.debug("Field {0} has value definition versions so adding them to the response", fieldDefinitionVersion.getName());
                    final List<String> possibleValues = Lists.newArrayList();
                    for (final ValueDefinitionVersion possibleValue : fieldDefinitionVersion.getPossibleValues()) {
                        possibleValues.add(possibleValue.getExternalName());
                    }
                    possibleValuesMap.put(externalName, possibleValues);
                }
                // The mandatory flag is true only for REQUIRED fields; optional fields are listed
                // with false.
                templateValues.add(new SchemaValues(externalName, fieldType, isRequiredField));
            }
        }
        // The reply goes only to the address that sent the request.
        final List<String> toRecipients = Arrays.asList(emailSender);
        // For workspace 5 and item type 12 this gives "Schema for WS #5- ItemType #12".
        final String subject = "Schema for WS #" + workspaceId + "- ItemType #" + itemTypeId;
        // The plain text body is passed before the HTML body, and the definition version is passed
        // along with the notification.
        _notificationService.sendNotification(subject,
                buildText(templateValues, possibleValuesMap),
                buildHtml(templateValues, possibleValuesMap),
                toRecipients, null, null, true,
                NotificationServiceWrapper.EmailImportance.NORMAL,
                itemDefinitionVersion);
    }

    /**
     * @param schemaList future html email notification data field.
     * @return HTML data notification.
     */
    private String buildHtml(final List<SchemaValues> schemaList, final Map<String, List<String>> possibleValuesMap) {
        // Builds a table whose header row is followed by one row per SchemaValues entry. The
        // possible-values lines are appended after the table, each ended by a br tag.
        final StringBuilder template = new StringBuilder();

        template.append("<table>");
        template.append("<tr>");
        template.append("<th>").append("#").append("</th>");
        template.append("<th>").append("FIELDNAME").append("</th>");
        template.append("<th>").append("FieldType").append("</th>");
        template.append("<th>").append("Mandatory?").append("</th>");
        template.append("</tr>");
        // Rows are numbered from 0, so two fields produce rows 0 and 1.
        int number = 0;

        for (final SchemaValues schemaValue : schemaList) {
            template.append("<tr>");
            template.append("<td>").append(number).append("</td>");
            template.append("<td>").append(schemaValue.getFieldname()).append("</td>");
            template.append("<td>").append(schemaValue.getFieldtype()).append("</td>");
            // Appending a boolean writes "true" or "false".
            template.append("<td>").append(schemaValue.getMandatory()).append("</td>");
            template.append("</tr>");
            number++;

        }
        template.append("</table>");
        template.append("<br>");
        for (final Map.Entry<String, List<String>> entry : possibleValuesMap.entrySet()) {
            // The list is rendered through its toString, e.g. a Priority field with two values
            // gives "Priority--->[High, Low]<br>".
            template.append(entry.getKey()).append("--->").append(entry.getValue()).append("<br>");
        }
        return template.toString();
    }


    /**
     * Builds the plain text version of the schema notification.
     *
     * @return plain text data notification.
     */
    private String buildText(final List<SchemaValues> schemaList, final Map<String, List<String>> possibleValuesMap) {
        // Produces tab-separated lines, with a tab before every newline. For one required text
        // field the second line reads "0", name, type and "true", each followed by a tab.
        final StringBuilder template = new StringBuilder();
        template.append("#").append("\t");
        template.append("FIELDNAME").append("\t");
        template.append("FieldType").append("\t");
        template.append("Mandatory?").append("\t");
        template.append("\n");
        int number = 0;
        for (final SchemaValues schemaValue : schemaList) {
            template.append(number).append("\t");
            template.append(schemaValue.getFieldname()).append("\t");
            template.append(schemaValue.getFieldtype()).append("\t");
            template.append(schemaValue.getMandatory()).append("\t");
            template.append("\n");
            number++;
        }

        // This lone tab is written before the first possible-values line, so that line starts with
        // a tab and the later ones do not.
        template.append("\t");
        for (final Map.Entry<String, List<String>> entry : possibleValuesMap.entrySet()) {
            template.append(entry.getKey()).append("--->").append(entry.getValue()).append("\n");
        }

        return template.toString();
    }


    /**
     * Immutable row for one listed field; buildText and buildHtml read it through the getters.
     */
    private static class SchemaValues {
        private final String _fieldname;
        private final String _fieldtype;
        private final boolean _mandatory;

        SchemaValues(final String fieldname, final String fieldtype, final boolean mandatory) {
            this._fieldname = fieldname;
            this._fieldtype = fieldtype;
            this._mandatory = mandatory;
        }

        public String getFieldname() {
            return _fieldname;
        }

        public String getFieldtype() {
            return _fieldtype;
        }

        public boolean getMandatory() {
            return _mandatory;
        }
    }

}
