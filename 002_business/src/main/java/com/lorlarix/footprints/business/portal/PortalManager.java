package com.lorlarix.footprints.business.portal;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.PortalDao;
import com.lorlarix.footprints.core.dataaccess.dao.PortalLdao;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;
import com.lorlarix.footprints.core.domain.business.portal.Portal;
import com.lorlarix.footprints.core.domain.business.portal.PortalConsoleAssociation;
import com.lorlarix.footprints.core.domain.business.portal.PortalLwo;
import com.lorlarix.footprints.core.domain.business.portal.PortalType;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCriteria;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurationService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The high level service that is responsible for {@link Portal} management.
 * 
 * <p>
 * The initial portal is selected with the following precedence:
 * 
 * <ul>
 * <li>If end-user has a default portal preference configured on the system level role that end-user
 * has selected (current role), (s)he will get that one.</li>
 * <li>Otherwise, if the tenant has no default portal, the {@link Portal} which is marked as system
 * portal will be loaded.</li>
 * <li>Otherwise, tenant's default portal will be loaded if it is available for user's currently
 * selected system level role (or that role has no available portals configured); if not, the
 * first available portal of that role is loaded.</li>
 * </ul>
 * </p>
 * 
 */
@Component
public class PortalManager {

	/**
	 * File name prefix that identifies portals showing the system default logo.
	 */
	private static final String SYSTEM_LOGO_FILE_NAME = "fp_logo";

	/**
	 * Class logger.
	 */
	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

    @Autowired
	private PortalDao _portalDao;

    @Autowired
	private PortalLdao _portalLdao;

    @Autowired
	private DefaultPortalBuilder _defautPortalBuilder;

    @Autowired
	private PortalLogoHelper _portalLogoHelper;

    @Autowired
	private ConsoleManager _consoleManager;

    @Autowired
	private UserManagementRoleService _userManagementRoleService;

    @Autowired
	private SystemConfigurationService _systemConfigurationService;

    
	/**
	 * Determines the portal to load for cases where the target is determined by a parameterized
	 * URL.
	 * 
	 * <p>
	 * A specified portal, a survey portal, a password reset portal or a customer sign-up portal is
	 * loaded depending on the portal type; otherwise (or if nothing could be loaded) the initial
	 * portal is loaded.
	 * </p>
	 * 
	 * <p>
	 * Furthermore, for any typed Portal (including Survey) the loaded portal is verified for
	 * Guests. If that Portal does not allow anonymous guest access, PortalFullInfo object is
	 * returned without Consoles.
	 * </p>
	 * 
	 * @param portalType
	 *            The type of Portal.
	 * @param params
	 *            Input parameters to be processed in order to determine the portal to load.
	 * @param widgetParams
	 *            The instance params of the embedded Login widget.
	 * @return PortalFullInfo
	 */
	public PortalFullInfo resolvePortal(
		PortalType portalType, 
		Map<String, Object> params, 
		Map<String, Object> widgetParams) {
		PortalFullInfo result = null;
		// portalType must not be null; a switch on null throws NullPointerException.
		switch (portalType) {
		case SPECIFIED:
			// The parameter value must be a Long. A value of another type, such as Integer, throws
			// ClassCastException.
			Long portalId = (Long) params.get("portalId");
			LOG.debug("Begin loading specified portal with ID: {0}.", portalId);
			if (portalId != null) {
				result = getPortalFullInfo(portalId.longValue());
			}
			break; 
		case SURVEY:
			Long surveyId = (Long) params.get("surveyId");
			LOG.debug("Begin loading survey portal with surveyId: {0}.", surveyId);
			if (surveyId != null) {
				result = getSurveyPortal(surveyId, widgetParams);
			}
			break;
		case PASSWORD_RESET:
			String viewTypeName = (String) params.get("viewType");
			if (viewTypeName != null) {
				LOG.debug("Begin loading password reset portal with viewTypeName: {0}.", viewTypeName);
				// WidgetType.valueOf throws IllegalArgumentException for an unknown name. That
				// exception is not caught here, so it does not fall back to the initial portal.
				result = _defautPortalBuilder.buildPasswordResetPortal(
					WidgetType.valueOf(viewTypeName),
					widgetParams);
			}
			break;
		case CUSTOMER_SIGN_UP:
			LOG.debug("Begin loading customer sign-up portal.");
			result = _defautPortalBuilder.buildCustomerSignUpPortal();
			break;
		default:
			LOG.debug("Begin loading initial portal.");
			result = getInitialPortal();
			break;
		}
		// This second attempt covers several cases: a missing id or viewType parameter, an id with
		// no stored portal (getPortalFullInfo returns null), and a builder that returns nothing.
		if (result == null) {
			LOG.debug("Portal is not loaded yet, attemting to load initial portal again.");
			result = getInitialPortal();
		}
		// This runs after every branch, including the initial-portal fallback. A guest on a portal
		// without anonymous access gets the portal itself but an empty console list. The clear
		// changes the returned PortalFullInfo in place.
		if (SystemSessionContext.isGuestUserSession()
				&& !result.getPortal().isAllowAnonymousAccess()) {
			LOG.debug("Clearing portal consoles for a guest session on a portal without guest access.");
			result.getConsoleInfos().clear();
		}
		LOG.debug("Portal: [{0}] has been loaded.", result.getPortal().toString());
		return result;
	}

	/**
	 * Builds up a Survey portal with the given params.
	 * 
	 * @param surveyId
	 * @param widgetParams
	 * @return PortalFullInfo
	 */
	public PortalFullInfo getSurveyPortal(Long surveyId, Map<String, Object> widgetParams) {
		return _defautPortalBuilder.buildSurveyPortal(surveyId, widgetParams);
	}

	/**
	 * Returns the initial portal that should be shown, aligned to existing rules (this might even
	 * return system portal).
	 * 
	 * @return PortalFullInfo
	 */
	private PortalFullInfo getInitialPortal() {
		LOG.debug("Determining the initial portal to show.");
		PortalFullInfo result = null;
		// Step 1 of the precedence: a portal id set on the current system level role wins
		// outright. Its lookup result is returned as is, without falling through to the tenant
		// default.
		Long defaultPortalIdForCurrentSystemLevelRole = SystemSessionContext.getUserPortalId();
		if (defaultPortalIdForCurrentSystemLevelRole != null) {
			LOG.debug("Loading the initial portal according to default portal id configured on the system level role of the current user.");
			result = getPortalFullInfo(defaultPortalIdForCurrentSystemLevelRole.longValue());
			return result;
		}
		Long defaultPortalIdForCurrentTenant = getDefaultPortalIdForCurrentTenant();
		// Step 2: with no tenant default, the system portal must exist. Otherwise this throws, so
		// this branch never returns null.
		if (defaultPortalIdForCurrentTenant == null) {
			LOG.debug("There is no default portal for the current tenant, loading system portal as the initial portal.");
			result = getSystemPortal();
			if (result == null) {
				throw new PortalServiceException(
					PortalServiceErrorCode.NOT_FOUND_SYSTEM_PORTAL_EXCEPTION);			}
			return result;
		}
		Role role = UserUtils.getCurrentUserSystemProfile().getRole();
		// A role with no configured available portals is not restricted, and gets the tenant
		// default directly.
		if (!role.hasAvailablePortals()) {
			LOG.debug("Loading default portal for current tenant, available portals for the system level role of the current user are not configured yet.");
			result = getPortalFullInfo(defaultPortalIdForCurrentTenant.longValue());
			return result;
		}
		// contains compares with Long.equals, so the ids must be Long values.
		List<Long> availablePortalsIds = Arrays.asList(role.getAvailablePortalIds());
		// Example: available ids [5, 7] and tenant default 7 loads portal 7. With tenant default
		// 3, the first available portal is loaded instead, as ordered by getFirstAvailableByIds.
		boolean isDefaultPortalAvailable = availablePortalsIds.contains(defaultPortalIdForCurrentTenant);
		if (isDefaultPortalAvailable) {
			LOG.debug("Default portal for current tenant is available for the system level role of the current user, loading default portal for tenant.");
			result = getPortalFullInfo(defaultPortalIdForCurrentTenant.longValue());
			return result;
		}
		LOG.debug("Default portal for current tenant is not available for the system level role of the current user, loading first available portal.");
		PortalLwo firstPortal = _portalLdao.getFirstAvailableByIds(availablePortalsIds);
		result = getPortalFullInfo(firstPortal.getId().longValue());
		LOG.debug("Initial portal to show has been determined.");
		return result;
	}

	/**
	 * Fetches the full information for requested Portal, including its associated Consoles.
	 * Returns null if the Portal does not exist.
	 * 
	 * @param portalId
	 *            The Portal id.
	 * @return PortalFullInfo
	 */
	private PortalFullInfo getPortalFullInfo(long portalId) {
		LOG.debug("Loading full portal details for portalId: [{0}].", portalId);
		PortalFullInfo result = null;
		Portal portal = _portalDao.findById(portalId);
		if (portal != null) {
			result = getPortalFullInfo(portal);
		}
		LOG.debug("Full portal details for portalId: [{0}] has been loaded.", portalId);
		return result;
	}

	/**
	 * Sets the given Portal as the default one for the current tenant.
	 *
	 * @param portalId
	 *            The Portal id.
	 */
	public void setPortalAsDefault(long portalId) {
		TenantPartitionDefinitionVersion tenantPartitionDefinition = getTenantPartitionDefinitionVersion();
		LOG.debug("Designating default portal id for tenantId: [{0}].", tenantPartitionDefinition.getId());
		tenantPartitionDefinition.setDefaultPortalId(portalId);
		// The change takes effect only through updateConfigurationValues. Setting the id on the
		// object alone is not saved.
		_containerDefinitionService.updateConfigurationValues(tenantPartitionDefinition);
		LOG.debug("Default portal id for tenantId: [{0}] has been designated.", tenantPartitionDefinition.getId());
	}

	/**
	 * Gets the default Portal for the current tenant (if it is marked as so). Returns null if there
	 * is no default one defined.
	 *
	 * @return Long
	 */
	private Long getDefaultPortalIdForCurrentTenant() {
		TenantPartitionDefinitionVersion tenantPartitionDefinition = getTenantPartitionDefinitionVersion();
		return tenantPartitionDefinition.getDefaultPortalId();
	}

	/**
	 * Removes the default portal definition for the current tenant. After this call there will be
	 * no default Portal marked.
	 */
	public void removeDefaultPortal() {
		TenantPartitionDefinitionVersion tenantPartitionDefinition = getTenantPartitionDefinitionVersion();
		LOG.debug("Removing default portal id for tenantId: [{0}].", tenantPartitionDefinition.getId());
		// Null means no tenant default. getInitialPortal then falls back to the system portal.
		tenantPartitionDefinition.setDefaultPortalId(null);
		_containerDefinitionService.updateConfigurationValues(tenantPartitionDefinition);
		LOG.debug("Default portal id for tenantId: [{0}] has been removed.",
			tenantPartitionDefinition.getId());
	}

	/**
	 * Adds a new {@link Portal} to the current tenant's container.
	 * 
	 * @param portal
	 *            The Portal object.
	 * @param isDefault
	 *            Indicates if the Portal being created should be the default one for the current
	 *            tenant.
	 * @param logoUuid
	 *            Uuid of the logo that will be configured to the new Portal.
	 * @return Portal
	 */
	public Portal add(Portal portal, boolean isDefault, String logoUuid) {
		// Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
		// "". Either way it fails before any name check or database work.
		Validate.notEmpty(logoUuid, "Logo uuid is not defined");
		LOG.debug("Adding new portal with name: [{0}].", portal.getName());
		validateName(portal);
		// A GUID supplied by the caller is kept. One is generated only when absent, as for portals
		// produced by copy().
		if (portal.getGuid() == null) {
			String portalGuid = UuidUtils.generateUuid();
			portal.setGuid(portalGuid);
		}
		portal.setLogoGuid(logoUuid);
		// The portal must be saved first, so that its generated id is available for marking it as
		// default.
		Portal addedPortal = _portalDao.add(portal);
		if (isDefault) {
			setPortalAsDefault(addedPortal.getId().longValue());
		}
		// The temporary logo is made permanent only after the portal row exists.
		_portalLogoHelper.persistTempLogo(logoUuid);
		LOG.debug("Portal with name: [{0}] has been added.", portal.getName());
		return addedPortal;
	}

	/**
	 * Replaces most recent version of the Portal with the one that is passed in.
	 * 
	 * <p>
	 * System portal cannot be edited.
	 * </p>
	 * 
	 * @param portal
	 *            The Portal object with the updated changes.
	 * @param isDefault
	 *            Indicates if the updated Portal is marked as the default one.
	 * @return Portal
	 */
	public Portal update(Portal portal, boolean isDefault) {
		Long portalId = portal.getId();
		LOG.debug("Updating portal with id: [{0}].", portalId);
		Portal actualPortal = _portalDao.findById(portal.getId());
		// The system flag is read from the stored portal, not from the caller's object. This means
		// clearing the flag on the incoming portal cannot make the system portal editable.
		if (actualPortal.isSystem()) {
			throw new PortalServiceException(PortalServiceErrorCode.EDITING_SYSTEM_PORTAL);
		}
		validateName(portal);
		// Clear the stored associations before applying the updated portal.
		actualPortal.getConsoleAssociations().clear();
		_portalDao.update(actualPortal);
		Portal updatedPortal = _portalDao.update(portal);
		if (isDefault) {
			setPortalAsDefault(updatedPortal.getId().longValue());
		}
		_portalLogoHelper.persistTempLogo(portal.getLogoGuid());
		LOG.debug("Portal with id: [{0}] has been updated.", portalId);
		return updatedPortal;
	}

	/**
	 * Deletes the Portal having the given ID.
	 * 
	 * <p>
	 * System portal could not be removed. Also, if the Portal is used in any of default
	 * configurations of System level roles it cannot be deleted.
	 * </p>
	 * 
	 * @param portalId
	 *            The Portal id.
	 */
	public void delete(long portalId) {
		LOG.debug("Deleting portal with id: [{0}].", Long.valueOf(portalId));
		Portal portal = _portalDao.findById(portalId);
		// The system and role-default checks both run before removal. A portal used as any role's
		// default cannot be deleted.
		if (portal.isSystem()) {
			throw new PortalServiceException(PortalServiceErrorCode.REMOVING_SYSTEM_PORTAL);
		}
		if (hasAssociationsWithRole(portalId)) {
			throw new PortalServiceException(PortalServiceErrorCode.REMOVING_PORTAL_WITH_ROLE_ASSOCIATION);
		}
		if (isDefault(portalId)) {
			removeDefaultPortal();
		}
		_portalDao.remove(portal);
		LOG.debug("Portal with id: [{0}] has been deleted.", Long.valueOf(portalId));
	}

	/**
	 * Loads up and returns the system portal.
	 * 
	 * @return PortalFullInfo
	 */
	private PortalFullInfo getSystemPortal() {
		LOG.debug("Loading system portal.");
		PortalFullInfo result = null;
		Portal portal = _portalDao.findSystemPortal();
		if (portal != null) {
			result = getPortalFullInfo(portal);
		} else {
			LOG.error("System Portal not found.");
		}
		return result;
	}

	/**
	 * Checks that the Portal name is not empty and that no other Portal exists with the same name.
	 * 
	 * @param portal
	 *            The Portal whose name is validated.
	 */
	private void validateName(Portal portal) {
		String portalName = portal.getName();
		// isEmpty only rejects null and "". A whitespace-only name like "  " passes this check.
		if (StringUtils.isEmpty(portalName)) {
			throw new PortalServiceException(PortalServiceErrorCode.PORTAL_NAME_IS_BLANK);
		}
		LOG.debug("Begin portal name validation for: [{0}].", portalName);
		PortalLwo portalFoundByName = _portalLdao.findByName(portalName);
		// A match on the portal's own id is allowed, so an update can keep its name. On add, the
		// id is still null, so any existing portal with that name is rejected. For example,
		// renaming portal 4 to "Help" fails only if a different portal, say 9, is already named
		// "Help".
		if (portalFoundByName != null && !portalFoundByName.getId().equals(portal.getId())) {
			throw new PortalServiceException(PortalServiceErrorCode.PORTAL_NAME_ALREADY_EXISTS);
		}
		LOG.debug("Portal name validation has been completed for: [{0}].", portalName);
	}

	/**
	 * Builds a PortalFullInfo object based on the given {@link Portal} information.
	 * 
	 * @param portal
	 *            The Portal.
	 * @return PortalFullInfo
	 */
	private PortalFullInfo getPortalFullInfo(Portal portal) {
		LOG.debug("Begin loading full portal info for portalId: [{0}].", portal.getId());
		PortalFullInfo result = new PortalFullInfo();
		result.setPortal(portal);

		for (PortalConsoleAssociation association : portal.getConsoleAssociations()) {
			ConsoleLwo consoleLwo = association.getConsoleLwo();
			LOG.debug("Loading associated consoleId: [{0}].", consoleLwo.getId());
			// Each console is resolved for the current user. A user-specific result carries the
			// system name and GUID of the console it was derived from.
			Console console = _consoleManager.getConsoleForCurrentUser(consoleLwo.getId());
			ConsoleInfo consoleInfo = new ConsoleInfo();
			consoleInfo.setConsole(console);
			if (console.isUserSpecific()) {
				LOG.debug("Associated consoleId: [{0}] is user specific.", consoleLwo.getId());
				// The source console is looked up by the console's source id, not by the
				// association's console id.
				ConsoleLwo sourceConsoleLwo = _consoleManager.findById(console.getSourceId());
				consoleInfo.setSourceSystemName(sourceConsoleLwo.getSystemName());
				consoleInfo.setSourceGuid(sourceConsoleLwo.getGuid());
			}
			result.getConsoleInfos().add(consoleInfo);
			LOG.debug("Associated consoleId: [{0}] has been loaded.", consoleLwo.getId());
		}
		LOG.debug("Full portal info has been loaded for portalId: [{0}].", portal.getId());
		return result;
	}
	
	public boolean doesSystemPortalExist() {
		PortalFullInfo systemPortalInfo = getSystemPortal();
		if (systemPortalInfo != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adds the system portal definition to the container.
	 * 
	 * <p>
	 * Installs the layout for the portal: the admin console, the calendar console and the dynamic
	 * item consoles. If the system portal already exists, it is returned unchanged.
	 * </p>
	 * 
	 * @return Portal
	 */
	public Portal addSystemPortal() {
		LOG.debug("Begin adding system portal.");
		PortalFullInfo systemPortalInfo = getSystemPortal();
		if (systemPortalInfo != null) {
			LOG.warn("System portal already exists.");
			return systemPortalInfo.getPortal();
		}
		LOG.debug("Started to build system portal.");
		Portal portal = _defautPortalBuilder.buildDefaultPortal();
		
		LOG.debug("Building admin console.");
		// Consoles are saved through addAndAssociateConsoleToPortal before the portal itself is
		// added. Each association refers to the portal object still under construction.
		Long activeConsoleId = null;
		ConsoleBuilder adminConsoleBuilder = _defautPortalBuilder.getAdminConsoleBuilder();
		PortalConsoleAssociation adminConsoleAssociation = addAndAssociateConsoleToPortal(
			portal, 
			adminConsoleBuilder.build(), 
			adminConsoleBuilder.isVisible(), 
			adminConsoleBuilder.isClosable());
		portal.getConsoleAssociations().add(adminConsoleAssociation);
		// If several builders report active, the last one wins. If none does, the active console
		// id stays null.
		activeConsoleId = checkActivity(activeConsoleId, adminConsoleBuilder, adminConsoleAssociation);
		LOG.debug("Admin console added and associated to the system portal under construction.");
		
		LOG.debug("Building calendar console");
		ConsoleBuilder calendarConsoleBuilder = _defautPortalBuilder.getCalendarConsoleBuilder();
		PortalConsoleAssociation calendarConsoleAssosiation = addAndAssociateConsoleToPortal(
			portal, 
			calendarConsoleBuilder.build(), 
			calendarConsoleBuilder.isVisible(), 
			calendarConsoleBuilder.isClosable());
		portal.getConsoleAssociations().add(calendarConsoleAssosiation);
		activeConsoleId = checkActivity(activeConsoleId, calendarConsoleBuilder, calendarConsoleAssosiation);
		LOG.debug("Calendar console added and associated to the system portal under construction.");
		
		LOG.debug("Building dynamic item consoles.");
		List<ConsoleBuilder> dynamicConsoleBuilders = _defautPortalBuilder.getDynamicConsoleBuilders();
		for (ConsoleBuilder consoleBuilder : dynamicConsoleBuilders) {
			PortalConsoleAssociation containerConsoleAssociation = addAndAssociateConsoleToPortal(
				portal, 
				consoleBuilder.build(), 
				consoleBuilder.isVisible(), 
				consoleBuilder.isClosable());
			portal.getConsoleAssociations().add(containerConsoleAssociation);
			activeConsoleId = checkActivity(activeConsoleId, consoleBuilder, containerConsoleAssociation);
		}
		LOG.debug("Dynamic Item consoles added and associated to the system portal under construction.");
		
		UploadPortalLogoInfo systemLogo = _portalLogoHelper.saveSystemPortalLogo();
		// The active console id must be set before add(), since add() is what saves the portal.
		portal.setActiveConsoleId(activeConsoleId);
		// isDefault is true, so creating the system portal also makes it the tenant's default. The
		// unsaved argument object is returned, not the result of add().
		add(portal, true, systemLogo.getLogoGuid());
		LOG.debug("System portal has been created.");
		
		return portal;
	}

	/**
	 * Replaces the Logo of every portal that uses the system default logo with a freshly saved
	 * system default logo. Failures are logged and not rethrown.
	 */
	public void updateSystemLogoInAllPortals() {
		try {
			UploadPortalLogoInfo systemLogo = _portalLogoHelper.saveSystemPortalLogo();
			if (systemLogo == null) {
				LOG.error("Could not find the system logo.");
				return;
			}
			String systemLogoUuid = systemLogo.getLogoGuid();
			List<PortalLinfo> allPortals = findAll(-1, -1);
			for (PortalLinfo portalL : allPortals) {
				String portalImageName = portalL.getLogoFileName();
				if (StringUtils.isNotBlank(portalImageName) &&
						portalImageName.startsWith(SYSTEM_LOGO_FILE_NAME)) {
					PortalFullInfo portalFullInfo = getPortalFullInfo(portalL.getPortalLwo().getId().longValue());
					// Portals that cannot be loaded by id are skipped.
					if (portalFullInfo == null) {
						continue;
					}
					Portal portal = portalFullInfo.getPortal();
					LOG.info("Updating the default system logo in Portal: {0}", portal.getName());
					// Every matched portal is pointed at the same new logo GUID, and that GUID is
					// persisted once per matched portal.
					portal.setLogoGuid(systemLogoUuid);
					_portalDao.update(portal);
					_portalLogoHelper.persistTempLogo(systemLogoUuid);
				}
			}
		} catch(Throwable th) {
			LOG.error("Could not update system logo in all portals. Reason: " + StackUtils.getStackTraceSummary(th));
		}
	}

	/**
	 * Sets the id of the specified console as the active console in case of passed argument is its active.
	 * 
	 * @param activeConsoleId
	 * @param consoleBuilder
	 * @param consoleAssociation
	 * @return Long
	 */
	private Long checkActivity(Long activeConsoleId, ConsoleBuilder consoleBuilder, PortalConsoleAssociation consoleAssociation) {
		if (consoleBuilder.isActive()) {
			return consoleAssociation.getConsoleLwo().getId();
		}
		return activeConsoleId;
	}

	/**
	 * Saves the given Console and creates a {@link PortalConsoleAssociation} object among the given
	 * arguments.
	 *
	 * @param portal The Portal.
	 * @param console The Console, which is being created (but not saved to database).
	 * @return PortalConsoleAssociation
	 */
	private PortalConsoleAssociation addAndAssociateConsoleToPortal(Portal portal, Console console, boolean visible, boolean closeble) {
		Console addedConsole = _consoleManager.add(console);
		PortalConsoleAssociation association = new PortalConsoleAssociation();
		association.setPortalLwo(portal);
		association.setConsoleLwo(addedConsole);
		// Visibility and closability are kept per association, not on the console.
		association.setVisible(visible);
		association.setClosable(closeble);
		return association;
	}

	/**
	 * Gets the current tenant partition definition.
	 * 
	 * @return TenantPartitionDefinitionVersion
	 */
	private TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion() {
		return _containerDefinitionService.getTenantPartitionDefinitionVersion();
	}

	public PortalLogoStreamHolder getLogo(String uuid) {
		return _portalLogoHelper.getLogo(uuid);
	}

	/**
	 * Saves the given stream as a temporary Portal logo.
	 *
	 * @param inputStream
	 * @param fileBaseName
	 * @param fileExtension
	 * @return UploadPortalLogoInfo
	 */
	public UploadPortalLogoInfo saveTempLogo(InputStream inputStream, String fileBaseName, String fileExtension) {
		return _portalLogoHelper.saveTempLogo(inputStream, fileBaseName, fileExtension);
	}

	/**
	 * Copies the existing {@link Portal}'s base information along with its logo and returns the
	 * information to fill the Portal insertion form.
	 * 
	 * @param portalId
	 *            The Portal id whose information is copied.
	 * @return PortalInfo
	 */
	public PortalInfo copy(long portalId) {
		LOG.debug("Begin copying portal details for portalId: {0}.", portalId);
		PortalInfo portalInfo = findInfoById(portalId);
		Validate.notNull(portalInfo);
		// The portal is deep-copied through serialization, so Portal must be Serializable. Id and
		// GUID are cleared so that add() stores the copy as a new portal with a fresh GUID. The
		// system and anonymous-access flags are reset so that the copy starts as an ordinary,
		// non-guest portal.
		Portal clonedPortal = SerializationUtils.clone(portalInfo.getPortal());
		clonedPortal.setId(null);
		clonedPortal.setSystem(false);
		clonedPortal.setGuid(null);
		clonedPortal.setAllowAnonymousAccess(false);
		PortalLogoStreamHolder logoStreamHolder = _portalLogoHelper.getLogo(portalInfo.getPortal().getLogoGuid());
		// The logo content is saved again as a new temporary logo, so the copy gets its own logo
		// GUID instead of sharing the source portal's.
		UploadPortalLogoInfo clonedLogoInfo = _portalLogoHelper.saveTempLogo(
			logoStreamHolder.getInputStream(), 
			logoStreamHolder.getFileBaseName(), 
			logoStreamHolder.getFileExtension());
		clonedPortal.setLogoGuid(clonedLogoInfo.getLogoGuid());
		PortalInfo clonedPortalInfo = new PortalInfo();
		clonedPortalInfo.setPortal(clonedPortal);
		clonedPortalInfo.setDefault(false);
		clonedPortalInfo.setLogoFileName(clonedLogoInfo.getLogoFileName());
		LOG.debug("Finished copying portal and the result is a new cloned portal.");
		return clonedPortalInfo;
	}

	/**
	 * Gets the information for a {@link Portal} having the stated ID.
	 * 
	 * @param portalId
	 *            The Portal id to be used to find out the requested Portal.
	 * @return PortalInfo
	 */
	public PortalInfo findInfoById(long portalId) {
		LOG.debug("Begin loading portal details for portalId: {0}.", portalId);
		Portal portal = _portalDao.findById(portalId);
		boolean defaultState = isDefault(portalId);
		String logoFileName = _portalLogoHelper.getFileNameByLogoGuid(portal.getLogoGuid());
		PortalInfo portalInfo = new PortalInfo();
		portalInfo.setPortal(portal);
		portalInfo.setDefault(defaultState);
		portalInfo.setLogoFileName(logoFileName);
		LOG.debug("Portal details for portalId: {0} has been loaded.", portalId);
		return portalInfo;
	}

	/**
	 * Determines if the given {@link Portal} is configured as the default one.
	 * 
	 * @param portalId
	 *            The Portal id.
	 * @return boolean
	 */
	public boolean isDefault(long portalId) {
		LOG.debug("Evaluating if portaId: {0} is configured as default portal for tenant.", portalId);
		Long defaultPortalId = getDefaultPortalIdForCurrentTenant();
		// portalId is boxed to Long, so equals compares values. A null tenant default is never
		// equal.
		boolean isDefaultPortalForCurrentTenant = defaultPortalId != null && defaultPortalId.equals(portalId);
		LOG.debug("Finished evaluation and result is: [{0}].", isDefaultPortalForCurrentTenant);
		return isDefaultPortalForCurrentTenant;
	}

	/**
	 * Gets a list of {@link Portal}s existing for the current tenant, as DTOs carrying the
	 * Portal's LWO and its logo file name.
	 * 
	 * @param offset
	 *            Starting position for the select clause based on result set.
	 * @param limit
	 *            Maximum number of results to be returned.
	 * @return List<PortalLinfo>
	 */
	public List<PortalLinfo> findAll(int offset, int limit) {
		LOG.debug("Begin loading all portals from starting position: {0} with limit: {1}.", offset, limit);
		List<PortalLinfo> result = Lists.newArrayList();
		List<PortalLwo> portalLwoList = _portalLdao.findAll(offset, limit);
		for (PortalLwo portalLwo : portalLwoList) {
			String logoFileName = _portalLogoHelper.getFileNameByLogoGuid(portalLwo.getLogoGuid());
			PortalLinfo portalLInfo = new PortalLinfo();
			portalLInfo.setPortalLwo(portalLwo);
			portalLInfo.setLogoFileName(logoFileName);
			result.add(portalLInfo);
		}
		LOG.debug("A total number of: [{0}] portals has been loaded.", result.size());
		return result;
	}

	/**
	 * Gets all {@link Portal}s that are available for the specified System level Role, ordered by
	 * name.
	 * 
	 * <p>
	 * Returned portal list will be fetched from DB as LWO objects and converted to
	 * {@link PortalLinfo} objects.
	 * </p>
	 * 
	 * @param roleId
	 *            The System level role id.
	 * @return List<PortalLinfo>
	 */
	public List<PortalLinfo> findAllAvailableByRoleId(long roleId) {
		LOG.debug("Begin loading all available portals for roleId: {0}.", roleId);
		List<PortalLinfo> availablePortals = Lists.newArrayList();
		Role systemRole = _userManagementRoleService.getById(roleId);
		List<Long> availablePortalsIds = Arrays.asList(systemRole.getAvailablePortalIds());
		List<PortalLwo> portalLwoList = _portalLdao.findByIdsOrderedByName(availablePortalsIds);
		for (PortalLwo portalLwo : portalLwoList) {
			String logoFileName = _portalLogoHelper.getFileNameByLogoGuid(portalLwo.getLogoGuid());
			PortalLinfo portalLInfo = new PortalLinfo();
			portalLInfo.setPortalLwo(portalLwo);
			portalLInfo.setLogoFileName(logoFileName);
			availablePortals.add(portalLInfo);
		}
		LOG.debug("A total number of: [{0}] available portals has been loaded.", availablePortals.size());
		return availablePortals;
	}

	/**
	 * Gets the total number of {@link Portal}s existing for the current tenant.
	 *
	 * @return int
	 */
	public int countAll() {
		return _portalLdao.countAll();
	}

	/**
	 * Determines if the given {@link Console} id is associated with any of the existing
	 * {@link Portal}s.
	 * 
	 * @param consoleId
	 *            The Console id.
	 * @return boolean
	 */
	public boolean hasAssociationsWithConsole(long consoleId) {
		LOG.debug("Evaluating console association with portals for consoleId: {0}.", consoleId);
		boolean hasAssociationsWithConsole = _portalDao.countAssociationsWithConsole(consoleId).intValue() > 0;
		LOG.debug("Finished evaluation and result is: [{0}] console association with portals for consoleId: {1}.", hasAssociationsWithConsole, consoleId);
		return hasAssociationsWithConsole;
	}

	/**
	 * Determines if the provided {@link Portal} id is used as the default Portal setting of any
	 * System level {@link Role}.
	 * 
	 * @param portalId
	 *            The Portal id.
	 * @return boolean
	 */
	private boolean hasAssociationsWithRole(long portalId) {
		LOG.debug("Evaluating default portal association with role for portailId: {0}.", portalId);
		ConfigurationCriteria criteria = new ConfigurationCriteria();
		criteria.add("rolePortalId", ConfigurationAreaType.BUSINESS, ConfigurationCategoryType.BUSINESS_USER_MGMT);
		List<ConfigurationSetting> settings = _systemConfigurationService.getSettings(criteria);
		// The criteria must match at least one setting. An empty list throws
		// IndexOutOfBoundsException, and only the first match is checked.
		ConfigurationSetting configurationSetting = settings.get(0);
		// Reports whether portalId is stored as a Long value of the role portal setting, meaning
		// some system level role uses it as its default portal.
		boolean hasAssociationsWithRole = _systemConfigurationService.isValueUsed(configurationSetting.getId(), ConfigurationValueTypeCode.Long, portalId);
		LOG.debug("Finished evaluation and result is: [{0}] default portal association with role for portailId: {1}.", hasAssociationsWithRole, portalId);
		return hasAssociationsWithRole;
	}
}
