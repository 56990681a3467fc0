/*
 * Manages incoming-email settings: workspace, item and system configuration objects and incoming
 * mail server definitions are read and written through the configurable object service, and system
 * administrators are listed from the user management service. The shared logging helper's level
 * follows the system configuration's debug flag; it is set once after injection and again after
 * every save of the system configuration. Adding and updating a server definition both force owner
 * id 0 before storing. Adding also rejects an address that a server under owner 0 already uses.
 * Write methods carry permission annotations for workspace or system administration.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.notification.NotificationServiceErrorCode;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.LoggerLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service 
public class DefaultIncomingEmailAdministration implements IncomingEmailAdministration {

	/**
	 * Both values go together as offset and limit in hasIncomingEmailServers; how -1 is read is
	 * left to the configurable object service.
	 */
	private static final int RETRIEVE_ALL_OFFSET = -1;
	private static final int RETRIEVE_ALL_LIMIT = -1;

	// ============= Injected services ============================================

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemConfigurableObjectService _configurableObjectService;

	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;


	// ============= Methods =======================================================

	public EmailIncomingWorkspaceConfigurationInfo getWorkSpaceConfigurationInfo(Long ownerId) {

		_loggingHelper.debug("Getting workspace configuration info for ownerId = {0}", ownerId);

		// The lookup may return null; the null check below only controls the debug message, and
		// null is passed back to the caller unchanged.
		EmailIncomingWorkspaceConfigurationInfo configurationInfo =
				_configurableObjectService.findSingleObjectByOwnerIdAndType(
						ConfigurationObjectType.EMAIL_INCOMING_WORKSPACE_CONFIGURATION,
						EmailIncomingWorkspaceConfigurationInfo.class,
						ownerId);

		if (configurationInfo != null) {
			_loggingHelper.debug("Found workspace configuration info for ownerId = {0}", ownerId);
		}

		return configurationInfo;

	}
	
	@ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION)
	public void saveConfigurationInfo(
			EmailIncomingWorkspaceConfigurationInfo emailIncomingConfigurationInfo,
			List<ItemEmailIncomingConfigurationInfo> itemEmailIncomingConfigurationInfos) {
		
		// The workspace object is logged and saved before any item, so a null workspace
		// configuration fails here with a NullPointerException and nothing is saved.
		_loggingHelper.debug("Saving Workspace Configuration info for object with ownerId = {0}", emailIncomingConfigurationInfo.getOwnerId() );
		_configurableObjectService.save(emailIncomingConfigurationInfo);
		
		// Each item is saved on its own, in list order; an empty list saves only the workspace
		// object.
		for(ItemEmailIncomingConfigurationInfo itemEmailIncomingConfigurationInfo : itemEmailIncomingConfigurationInfos){
			
			_loggingHelper.debug("Saving Item Configuration info for object with ownerId = {0}", itemEmailIncomingConfigurationInfo.getOwnerId() );
			_configurableObjectService.save(itemEmailIncomingConfigurationInfo);
		}
		
	}

	public EmailIncomingSystemConfigurationInfo getSystemConfigurationInfo() {

		// There is one system configuration, owned by the tenant partition id, whereas workspace
		// and item configurations are found by an owner id the caller passes.
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.EMAIL_INCOMING_SYSTEM_CONFIGURATION,
				EmailIncomingSystemConfigurationInfo.class,
				OwnerId.TENANT_PARTITION.getId());
	}

	@ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
	public void saveConfigurationInfo(EmailIncomingSystemConfigurationInfo emailIncomingConfigurationInfo) {
		_loggingHelper.debug("Saving system configuration info");
		_configurableObjectService.save(emailIncomingConfigurationInfo);

		// The level is taken from a fresh read of the stored configuration, not from the argument,
		// so it reflects what the service saved.
		setLoggerLevelAccordingToConfiguration();
	}

	public List<EmailIncomingServer> getIncomingEmailServers(int start, int limit) {

		_loggingHelper.debug("Retrieving Incoming Email Servers. Paging parameters start={0}, limit={1}", start, limit);

		return _configurableObjectService.findByType(ConfigurationObjectType.EMAIL_INCOMING_SERVER,
				EmailIncomingServer.class, start, limit);
	}

	public EmailIncomingServer getEmailServerDefinition(Long id) {

		_loggingHelper.debug("Getting email server by id={0}", id);

		EmailIncomingServer emailServer = _configurableObjectService.findById(id, EmailIncomingServer.class);

		if (emailServer != null) {
			_loggingHelper.debug("Successfully got email server by id={0}", id);
		}

		return emailServer;
	}

	@ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
	public EmailIncomingServer addEmailServer(EmailIncomingServer emailIncomingServer) {
		// Owner id is set before the duplicate lookup, so the check compares against every server
		// stored under owner 0 whatever owner the caller had set.
		emailIncomingServer.setOwnerId(0l);

		List<EmailIncomingServer> encomingServerDetails =
				_configurableObjectService.findByOwnerIdAndType(ConfigurationObjectType.EMAIL_INCOMING_SERVER,
				EmailIncomingServer.class, emailIncomingServer.getOwnerId());
		
		for(EmailIncomingServer encomingServerDetail : encomingServerDetails){
			
			// The comparison is exact and case-sensitive, so addresses that differ only in letter
			// case both pass; a null address on the new server throws a NullPointerException here.
			if(emailIncomingServer.getEmailAddress().equals(encomingServerDetail.getEmailAddress())){
				throw new IncomingEmailException(NotificationServiceErrorCode.INVALID_ARGUMENT,emailIncomingServer.getEmailAddress() + " Account already exists");
			}
		}

		return _configurableObjectService.save(emailIncomingServer);
	}
	
	@ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
	public EmailIncomingServer updateEmailServer(EmailIncomingServer emailIncomingServer) {
		// Updating forces owner 0 like adding, but does not repeat the duplicate-address check.
		emailIncomingServer.setOwnerId(0l);
		// The server is read back by id after the update, so the caller gets the stored state
		// rather than the object it passed in.
		_configurableObjectService.update(emailIncomingServer);

		// need to return updated version 
		return _configurableObjectService.
				findById(emailIncomingServer.getId(), EmailIncomingServer.class);
	}

	@ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
	public void deleteEmailServer(Long emailIncomingServerId) {

		_loggingHelper.debug("Deleting email server by id={0}", emailIncomingServerId);

		_configurableObjectService.delete(emailIncomingServerId, EmailIncomingServer.class);

	}

	public Map<Long, String> getSystemAdministrators() {

		Map<Long, String> systemAdministrators = new HashMap<Long, String>();

		// Each administrator is keyed by user id with its system profile username; a user returned
		// twice keeps the last name, and HashMap keeps no order.
		for (ApplicationUser agent : _userManagementService.findSystemAdministrators()) {

			SystemProfile systemProfileUser = _userManagementService.findUserSystemProfile(agent);
			// A null system profile for any administrator throws a NullPointerException and aborts
			// the whole map.
			systemAdministrators.put(agent.getId(), systemProfileUser.getUsername());
		}

		return systemAdministrators;
	}

	public ItemEmailIncomingConfigurationInfo getItemEmailIncomingConfigurationInfo(long ownerId) {

		_loggingHelper.debug("Getting item configuration info by id={0}", ownerId);

		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.ITEM_EMAIL_INCOMING_CONFIGURATION,
				ItemEmailIncomingConfigurationInfo.class,
				ownerId);

	}

	public boolean hasIncomingEmailServers() {

		// True when the unpaged server list has at least one entry.
		return getIncomingEmailServers(RETRIEVE_ALL_OFFSET, RETRIEVE_ALL_LIMIT).size() > 0;

	}

	// ====================== Framework use only ===========================

	@PostConstruct
	private void setLoggerLevelAccordingToConfiguration() {
		// Runs once after injection and after each system configuration save; a null result from
		// the lookup makes the next line throw, which would stop bean initialization.
		EmailIncomingSystemConfigurationInfo emailIncomingConfigurationInfo = getSystemConfigurationInfo();

		// Debug enabled gives DEBUG output; otherwise the helper drops to WARN, hiding the debug
		// messages logged throughout this class.
		if (emailIncomingConfigurationInfo.isDebugEnabled()) {
			_loggingHelper.setLoggerLevel(LoggerLevel.DEBUG);
		}
		else {
			_loggingHelper.setLoggerLevel(LoggerLevel.WARN);
		}
	}

}
