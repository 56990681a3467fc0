/*
 * Creates a ticket from an incoming email on behalf of a resolved sender. createTicket first
 * checks that the sender's role may create tickets, then gathers field values, attachments,
 * contact links, assets linked to the first contact, assignments and journal notes into an
 * AggregateDynamicItemBuilder. The built item is passed to the execute method inherited from
 * BaseTicketCommand; executeInternal is this class's override that adds the item through
 * ContainerDynamicItemService. Once the stored item is returned, an audit event is recorded if the
 * CC emails field data was truncated. Any failure other than IncomingEmailException is wrapped as
 * CANNOT_CREATE_TICKET.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Command Object use to encapsulate the CREATE TICKET email command actions.
 * 
 */
@Component
public class CreateTicketCommand extends BaseTicketCommand implements Translatable {

    
    /**
     * Message text for the audit trail, where {0} is the field name and {1} is the data that was
     * cut off; it also serves as the debug log pattern in createTicket.
     */
    @TranslatableSpecification(  namespace=TranslationNamespace.AUDIT_TRAIL, element="TRUNCATED_FIELD_MESSAGE", usageType=StringUsageType.MESSAGE_TEXT )
    private final static String TRUNCATED_FIELD_MESSAGE = "The field {0} had the following data truncated: {1}";
    /**
     * Key given to AuditMessage; it must match the element of the TranslatableSpecification above
     * for the translated text to be found.
     */
    private final static String TRUNCATED_FIELD_MESSAGE_KEY = "TRUNCATED_FIELD_MESSAGE";




    /**
     * Supplies the role check used by checkIfUserIsAllowedToCreateTicket.
     */
    @Autowired
    private EmailValidatorHelper _emailValidator;

    @Autowired
    private EmailAssigneesCommandHelper _assigneesHelper;

    @Autowired
    private EmailCommandHelper _commandHelper;
    
    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private EmailAttachmentsCommandHelper _attachmentsHelper;

    @Autowired
    private EmailLinkingCommandHelper _linkingHelper;

    @Autowired
    private EmailDynamicItemCommandHelper _dynamicItemHelper;
    
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;
    
    @Autowired
    private AuditTrailService _auditTrailService;
    
    
    /**
     * Create the ticket
     * @param sessionUser the user from the email
     * @param isDefaultInternalUserForContainer do we need to use the default user for container
     * @param sessionUserRoleInWorkspace the role in the workspace for the user
     * @param itemDefinitionVersion the item definition to create the ticket for
     * @param parameters the parameters from the email
     * @param itemConfigurationInfo the email configuration for the item
     * @return the created item
     */
    public AggregateDynamicItem createTicket( ApplicationUser sessionUser, 
                                                     boolean isDefaultInternalUserForContainer,
                                                     Role sessionUserRoleInWorkspace,
                                                     ItemDefinitionVersion itemDefinitionVersion,
                                                     CommandParameters parameters,
                                                     ItemEmailIncomingConfigurationInfo itemConfigurationInfo ) {

        
        try {


            // Runs before any values, attachments or links are built, so a sender whose role is
            // not allowed fails with CREATE_TICKET_DISABLED and no further work is done.
            checkIfUserIsAllowedToCreateTicket( sessionUserRoleInWorkspace, itemConfigurationInfo, itemDefinitionVersion );
            
            // Values are keyed by field name; the helper may also put internal "_system_" keys
            // into the map, and these are removed below so they are not stored as item fields.
            Map<String, Object> newValues = _dynamicItemHelper.getFieldValuesOnCreate( parameters, itemDefinitionVersion, itemConfigurationInfo );
            //get truncated field data internal key
            String truncatedCcEmailsFieldData = (String) newValues.remove( "_system_truncated_cc_emails_field" );
            
            // Attachments must exist before the title fallback below, because that fallback builds
            // the title from their names and extensions.
            List<AttachmentInfo> attachments  = _attachmentsHelper.createAttachments( parameters.getAttachments(), itemDefinitionVersion.getContainerDefinitionVersion() );
            
            // Changes newValues in place, so it must run before journal notes are created and
            // before the builder reads the map.
            updateTitleValueWithAttachmentsNamesIfEmailSubjectIsAbsent(itemDefinitionVersion, attachments, newValues);

            List<DynamicItemLink> contactsToLinkInformationList = _linkingHelper.getContactsToLink( parameters, itemDefinitionVersion, null, false );

            // Starts as an empty list so the builder still receives a list when no contacts are
            // linked.
            List<SecondaryLink> assetsFromContact = Lists.newArrayList();
            LinksInfo links = new LinksInfo();

            // Only the first contact in the list is used to look up associated assets; all of the
            // contacts are still added as created links.
            if ( CollectionUtils.isNotEmpty(contactsToLinkInformationList )) {
                _loggingHelper.debug( "Linking contacts...");

                links.getCreatedLinks().addAll( contactsToLinkInformationList );
                assetsFromContact = 
                        _linkingHelper.getAssociatedAssets( contactsToLinkInformationList.get(0), sessionUser );
            }




            // Assignments are keyed by a Long id, as the map type shows, and are given to the
            // builder unchanged.
            Map<Long,List<Assignment>> assigneesMap = _assigneesHelper.getAssignments( itemDefinitionVersion, null, parameters );

            // Journal notes are built from the already-adjusted values, so a title rewritten from
            // attachment names is what they see.
            Collection<JournalNote> journalNotes = _commandHelper.createJournalFields(itemDefinitionVersion, newValues, sessionUser.getId(), isDefaultInternalUserForContainer);


            AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
            
            // Guards against getAssociatedAssets returning null; an empty list is still passed to
            // the builder.
            if ( assetsFromContact != null ) {
                builder.secondaryLinks( assetsFromContact );
                _loggingHelper.debug( "Linked assets from contact.");
            }


            builder.attachments( attachments );
            builder.links( links );
            builder.assignments( assigneesMap );

            builder.journalNotes( journalNotes );

            AggregateDynamicItem aggregateDynamicItem = builder.build( itemDefinitionVersion, newValues, true );

            // The item returned by execute replaces the built one, so the audit call below refers
            // to the stored item rather than the unsaved builder output.
            aggregateDynamicItem =  execute( itemDefinitionVersion, aggregateDynamicItem, itemConfigurationInfo,
                                             sessionUserRoleInWorkspace, sessionUser, isDefaultInternalUserForContainer );
            
            // The CC field name is removed from newValues only on this path; when nothing was
            // truncated, that key is left in the map.
            if ( truncatedCcEmailsFieldData != null ) {
                String ccEmailsFieldName = (String) newValues.remove( "_system_cc_emails_field_name" ); 
                _auditTrailService.auditBusinessEvent( new AuditMessage( TRUNCATED_FIELD_MESSAGE_KEY, new String[]{ ccEmailsFieldName, truncatedCcEmailsFieldData } ), aggregateDynamicItem );
                _loggingHelper.debug( TRUNCATED_FIELD_MESSAGE, ccEmailsFieldName, truncatedCcEmailsFieldData  );
            }
            
            return aggregateDynamicItem;
        }
        catch( IncomingEmailException ex ) {
            throw ex;

        }  catch (Throwable ex) {
            
            _loggingHelper.debug( "Error creating ticket" );

            String detailErrorMessage = StackUtils.getCauseMessage(ex);
            
            // If no cause message is found, the exception's simple class name is used instead; for
            // example, a NullPointerException with no message yields "NullPointerException".
            if ( StringUtils.isBlank( detailErrorMessage )) {
                detailErrorMessage = ex.getClass().getSimpleName();
            }
            
            
            // The two message parameters are the top-level message, which may be null, and the
            // cause detail; the original exception is kept as the cause.
            throw new IncomingEmailException(EmailIncomingErrorCode.CANNOT_CREATE_TICKET, 
                                    new String[]{ ex.getMessage(), 
                                    detailErrorMessage }, 
                                    ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AggregateDynamicItem executeInternal(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem dynamicItem, RuleExecutionScope ruleExecutionScope) {

        
        // Adds the item under the definition version id, using the caller's rule scope and the NO
        // dependency filter, and returns the stored item.
        AggregateDynamicItem newItem = _dynamicItemService.add(itemDefinitionVersion.getId(), dynamicItem, ruleExecutionScope, false, DynamicItemDependencies.NO.getFilter() );
        
        _loggingHelper.debug( "Successfully added dynamic item.", newItem.getId() );
        
        return newItem;
    }

    /**
     * Throws CREATE_TICKET_DISABLED, with the container's external name as the subject parameter,
     * when the role lacks authorization under the item's email configuration; otherwise it returns
     * normally.
     */
    private void checkIfUserIsAllowedToCreateTicket( final Role senderUserRoleInWorkspace,
                                                     final ItemEmailIncomingConfigurationInfo itemConfigurationInfo, 
                                                     final ItemDefinitionVersion itemDefinitionVersion ) {

        boolean enabledToCreateTicket = _emailValidator.hasRoleAuthorizationToCreateTickets( senderUserRoleInWorkspace, itemConfigurationInfo );

        if( !enabledToCreateTicket ) {

            IncomingEmailException ex = new IncomingEmailException( EmailIncomingErrorCode.CREATE_TICKET_DISABLED );
            ex.setErrorDetails( new EmailErrorDetails.Builder()
                                .subjectKey( "CREATE_UPDATE_TICKET_ERROR_SUBJECT" )
                                .subjectParams( new Object[]{ itemDefinitionVersion.getContainerDefinitionVersion().getExternalName() } )
                                .description( "Configuration setting to allow the creation of tickets via email is disabled." )
                                .build() );
            throw ex;
        }

        // Reached only when authorization succeeded.
        _loggingHelper.debug( "User with role id={0} is allowed to create tickets", senderUserRoleInWorkspace.getId() );
    }


    /**
     * helper method to update title input field value with attachment file names information
     * @param itemDefinitionVersion  
     * @param attachments  
     * @param values
     */
    private void updateTitleValueWithAttachmentsNamesIfEmailSubjectIsAbsent(ItemDefinitionVersion itemDefinitionVersion, List<AttachmentInfo> attachments, Map<String, Object> values) {
        // Changes the title only when the item type has a TITLE field, at least one attachment
        // exists, and the current title value is exactly "<No Title>".
        String itemTitleFieldName = getTitleFieldName(itemDefinitionVersion);
        
        if (itemTitleFieldName != null && !attachments.isEmpty()) {
            if ("<No Title>".equals(values.get(itemTitleFieldName))) {
                
                StringBuilder newTitleValue = new StringBuilder();
                // Attachments that are null or lack a name or extension are skipped; for example,
                // report/pdf and scan/png give "report.pdf scan.png".
                for (AttachmentInfo ai: attachments) {
                    if (ai != null && ai.getName() != null && ai.getExtension() != null) {
                        newTitleValue.append(ai.getName())
                                     .append(".")
                                     .append(ai.getExtension())
                                     .append(" ");
                    }
                }
                
                // If every attachment was skipped, the "<No Title>" value stays; trim removes the
                // trailing space added after the last name.
                if (!newTitleValue.toString().isEmpty()) {
                    values.put(itemTitleFieldName, newTitleValue.toString().trim());
                }
            }
        }
    }
    
    /**
     * helper method to retrieve the field name with field role = Title
     * @param itemDefinitionVersion the item definition version
     * @return null or the field name that has the {@link FieldRole#TITLE} role
     */
    private String getTitleFieldName(ItemDefinitionVersion itemDefinitionVersion ){
        // Returns null when no field carries the TITLE role, which turns off the attachment-name
        // title fallback.
        FieldDefinitionVersion titleFieldDefinition = itemDefinitionVersion.findFieldByFieldRole( FieldRole.TITLE ) ;
        if (titleFieldDefinition != null) {
            return titleFieldDefinition.getName();
        }

        return null;
    }
}
