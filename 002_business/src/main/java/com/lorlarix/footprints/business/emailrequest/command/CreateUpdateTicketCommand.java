/*
 * Handles a CREATEUPDATETICKET email as a prototype-scoped command, so each instance holds its own
 * parameters. setCommandParameters must be called before execute. execute loads the active item
 * definition version and the workspace and item email settings, checks that the type is a valid
 * ticket type for the workspace, resolves the acting user, and looks up that user's role. It then
 * delegates to CreateTicketCommand when no ticket number is found in the email, or to
 * UpdateTicketCommand otherwise. resolveSessionUser lets an agent act for another user through a
 * sender keyword when the workspace allows it.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailAdministration;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.apache.commons.validator.routines.EmailValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Command Object use to encapsulate the CREATEUPDATETICKET email command actions.
 * 
 */
@Component("createUpdateTicketCommand")
@Scope( "prototype" )
public class CreateUpdateTicketCommand extends BaseMailCommand<Object> implements Translatable {


    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private EmailCommandHelper _commandHelper;
    
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Autowired
    private IncomingEmailAdministration _incomingEmailAdministration;

    @Autowired
    private NotificationAdministrationService _notificationAdministrationService;
    
    @Autowired
    private EmailValidatorHelper _emailValidator;

    @Autowired
    private CreateTicketCommand _createTicketCommand;

    @Autowired
    private UpdateTicketCommand _updateTicketCommand;
    
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Per-instance state read throughout execute; it is dereferenced at the start of execute, so
     * it must be set beforehand.
     */
    private CommandParameters _parameters;

    /**
     * Sets the parameters for the command
     * @param parameters the parameters needed for the command
     */
    @Override
    public void setCommandParameters( CommandParameters parameters ) {
        _parameters = parameters;
    }

    /**
     * Constructor
     */
    public CreateUpdateTicketCommand() {
        // Registers the command name with BaseMailCommand.
        super("CREATEUPDATETICKET");
    }

    /**
     * Run the command
     */
    @Override
    public void execute() {

        Long workspaceId = _parameters.getWorkspaceId();
        Long itemTypeId = _parameters.getItemTypeId();

        // Only the ACTIVE version of the requested item type is loaded.
        ItemDefinitionVersion itemDefinitionVersion = 
                _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(itemTypeId, 
                		ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        
        EmailIncomingWorkspaceConfigurationInfo emailIncomingWorkspaceConfigurationInfo = 
                _incomingEmailAdministration.getWorkSpaceConfigurationInfo(workspaceId);
        
        NotificationWorkspaceConfigurationInfo notificationWorkspaceConfigurationInfo = _notificationAdministrationService.getWorkspaceConfigurationInfo(workspaceId);
        
       
        // The item's email settings are looked up by the definition id, not the version id.
        ItemEmailIncomingConfigurationInfo itemConfigurationInfo = 
                _incomingEmailAdministration.getItemEmailIncomingConfigurationInfo( itemDefinitionVersion.getDefinition().getId() );

        // Any validation failure is reported as NOT_VALID_TYPE; see the method below.
        validtaeIfItIsAValidItemDefinitionVersion( itemDefinitionVersion, workspaceId, itemTypeId );

        ApplicationUser sessionUser = resolveSessionUser( _parameters, emailIncomingWorkspaceConfigurationInfo, workspaceId );
            
        boolean isDefaultInternalUserForContainer = false;
        
        // A null user means the sender is unknown; the container's default user acts instead, and
        // the flag tells the create or update path that this happened.
        if ( sessionUser == null ) {
            isDefaultInternalUserForContainer = true;
            sessionUser = _commandHelper.getContainerDefaultUser( emailIncomingWorkspaceConfigurationInfo );
        }
        
        Role sessionUserRoleInWorkspace = 
             _commandHelper.getUserRoleByEmailAddressAndWorkspace(sessionUser, workspaceId);
        
        // Rejects senders with no role in the workspace, reporting the user id and the external
        // name of the parent definition.
        if ( sessionUserRoleInWorkspace == null ) {
            String containerName = itemDefinitionVersion.getParentDefinitionVersion().getExternalName();
            throw new IncomingEmailException(EmailIncomingErrorCode.NOT_ASSIGNED_TO_WORKSPACE, 
                                            new Object[]{ sessionUser.getId(), 
                                            containerName }); 
        
        }
        
        _loggingHelper.debug( 
                "Execute command from email {0}, as user {1} with role {2}", 
                _parameters.getEmailSender(), sessionUser.getId(), sessionUserRoleInWorkspace.getId() );


        // The ticket number is searched for in the header, subject and body values; its presence
        // decides between create and update.
        String ticketNumber = 
                _commandHelper.getTicketNumberFromEmail( _parameters.getHeadValues(), 
                                                         _parameters.getSubjectValues(), 
                                                         _parameters.getBodyValues() );
    
        if( ticketNumber == null ) {
            _createTicketCommand.createTicket( sessionUser, 
                                               isDefaultInternalUserForContainer, 
                                               sessionUserRoleInWorkspace, 
                                               itemDefinitionVersion, 
                                               _parameters, 
                                               itemConfigurationInfo );
            
        } else {

            _loggingHelper.debug( "Found tickect number = {0}. Attempting to perform a ticket update", ticketNumber );

            // Only the update path receives the workspace notification settings.
            _updateTicketCommand.updateTicket(  ticketNumber, 
                                                sessionUser, 
                                                isDefaultInternalUserForContainer, 
                                                sessionUserRoleInWorkspace,
                                                itemDefinitionVersion,
                                                _parameters,
                                                notificationWorkspaceConfigurationInfo,
                                                itemConfigurationInfo );

        }
    }
   

	/**
     * Helper method to resolve the session user into the system, this is used in case the email indicates
     * an alternative user.
     *  
     * @param commandParameters the parameters from the email
     * @param emailIncomingWorkspaceConfigurationInfo the workspace configuration
     * @param workspaceId the workspace id
     * @return the user to use, or null if the email sender is not a known user
     */
    ApplicationUser resolveSessionUser( CommandParameters commandParameters, 
                                        EmailIncomingWorkspaceConfigurationInfo emailIncomingWorkspaceConfigurationInfo, 
                                        Long workspaceId ) {
    	
		// Returns null for an unknown sender, returns the sender when on-behalf submission is off
		// or the sender is not an agent, and otherwise may return the user named by the sender
		// keyword.
		String emailSender = commandParameters.getEmailSender();
		
		ApplicationUser userFromEmail = _userManagementService.getByEmail(emailSender);
		if(userFromEmail == null){
			_loggingHelper.debug( "User with email={0} was not found. Using EMAIL_REQUEST for audit stuff.", emailSender );
			return null;
		}
		
		if (!emailIncomingWorkspaceConfigurationInfo.isAnAgentAllowedToSubmitOnSomeonesBehalf()) {
			return userFromEmail;
		}		
		
		SystemProfile systemProfileForUserFromEmail = _userManagementService.getSystemProfileByUserId(userFromEmail.getId());
		// Only agents may name an alternate sender; any other user type falls through to acting as
		// themselves.
		if (systemProfileForUserFromEmail.getType() == UserType.AGENT) {
			
			final String alternateSenderFromKeyword = _commandHelper.getAlernateSenderFromKeywordInEmail( commandParameters );
			
			if ( alternateSenderFromKeyword != null ) {
				
				ApplicationUser alternateSender;
				
				String emailFromSenderKeyword = null;
				// A keyword that passes the Commons EmailValidator is looked up by email, and any
				// other value is treated as a login name.
				boolean isValidEmail = EmailValidator.getInstance().isValid(alternateSenderFromKeyword);
				  				
				if(isValidEmail){
					alternateSender = _userManagementService.getByEmail(alternateSenderFromKeyword);
					emailFromSenderKeyword = alternateSenderFromKeyword;
				}
				else {
					alternateSender = _userManagementService.getUserByLogin(alternateSenderFromKeyword);
				}
				if(alternateSender != null){
					
					// For a login match, the alternate user's primary email is the address checked
					// below; the profile variable is reused for the alternate user.
					if (emailFromSenderKeyword == null) {
						systemProfileForUserFromEmail = _userManagementService.getSystemProfileByUserId(alternateSender.getId());
						emailFromSenderKeyword = systemProfileForUserFromEmail.getPrimaryEmail();
					}
					
					// The address must be acceptable first system-wide and then in this workspace;
					// each failure throws NO_VALID_EMAIL_ADDRESS with that address and a different
					// description.
					if (!_emailValidator.isAcceptableEmailAddressInSystem(emailFromSenderKeyword)){
						IncomingEmailException exception = new IncomingEmailException( EmailIncomingErrorCode.NO_VALID_EMAIL_ADDRESS, 
								new Object[]{ emailFromSenderKeyword });
						IncomingEmailException ie = exception;
						ie.setErrorDetails( new EmailErrorDetails.Builder().description( "No acceptable email on system" ).build() );
						throw ie;						
					}
					if (!_emailValidator.isAcceptableEmailAddressInWorkspace(emailFromSenderKeyword, workspaceId)){
						IncomingEmailException exception = new IncomingEmailException( EmailIncomingErrorCode.NO_VALID_EMAIL_ADDRESS, 
								new Object[]{ emailFromSenderKeyword });
						IncomingEmailException ie = exception;
						ie.setErrorDetails( new EmailErrorDetails.Builder().description( "No acceptable email on workspace" ).build() );
						throw ie;						
					}

					return alternateSender;
				}
				else{
					// An unknown alternate user is not an error; the email sender is used instead.
					_loggingHelper.debug( "Valid user was not found by the sender keyword = {0}. Use the email sender for command.", alternateSenderFromKeyword );
				}
			}
			else {
				_loggingHelper.debug( "Sender keyword not specifed in email. Use the email sender for command." );
			}
		}
		return userFromEmail;
     }
    
    /**
     * Both checks run in order; an IncomingEmailException from either is replaced by
     * NOT_VALID_TYPE with the container's external name as the subject parameter, and the original
     * exception is not attached.
     */
    private void validtaeIfItIsAValidItemDefinitionVersion( final ItemDefinitionVersion itemDefinitionVersion,
                                                            final long workspaceId,
                                                            final long itemTypeId ) {
        
        try { 
            _commandHelper.validateIsTicketSubtype( itemDefinitionVersion );
            _commandHelper.validateWorkspaceAndItemTypeAssociation( itemDefinitionVersion, workspaceId, itemTypeId );
        }
        catch( IncomingEmailException ex ) {
            IncomingEmailException exception = new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_TYPE);
            IncomingEmailException ie = exception;
            ie.setErrorDetails( new EmailErrorDetails.Builder()
                                    .subjectKey( "CREATE_UPDATE_TICKET_ERROR_SUBJECT" )
                                    .subjectParams( new Object[]{ itemDefinitionVersion.getContainerDefinitionVersion().getExternalName() } )
                                    .build() );
            throw ie;
        }
    }
}
