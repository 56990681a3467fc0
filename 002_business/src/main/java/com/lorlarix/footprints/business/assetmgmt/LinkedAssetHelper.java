/*
 * Sets up asset item definitions inside container definition versions and decides whether a ticket
 * submission should trigger automatic asset linking. createAndLinkAssetDefinition finds the
 * container's draft asset definition or creates and stores a new one, then links each draft ticket
 * definition in that container that has no Ticket-to-Asset relation yet. For automatic linking, a
 * caller reads the per-ticket-definition trigger configuration, passes it to
 * evaluateConditionsForAutomaticAssetLinking together with the submitter and submission method,
 * and can then use the contact field configuration and getFieldValue to read the lookup value from
 * a dynamic item. The class keeps no mutable state of its own; all data comes from the injected
 * services.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionSubtypeFinder;
import com.lorlarix.footprints.business.container.definition.LinkTypeUtil;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SubmissionMethod;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AutomaticAssetLinkingContactFieldConfiguration;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AutomaticAssetLinkingTriggerConfiguration;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed bean whose only fields are the constants below and the injected collaborators, so
 * the methods depend only on their arguments and on those services.
 */
@Component
public class LinkedAssetHelper {

	public static final String		DEFINITION_VERSION_ID	= "definitionVersionId";

	public static final String		ITEM_DEFINITION_VERSION_ID	= "ItemDefinitionVersionId";

	public static final String		LINK_ID					= "linkId";

	public static final String		LINK_TYPE_ID			= "LinkTypeId";

	/**
	 * Used in two ways: as the subtype name when looking up asset definitions, and as the prefix
	 * of every generated asset internal name, e.g. "ASSET_" followed by a generated identifier.
	 */
	public static final String		ASSET_NAME				= "ASSET";

	/**
	 * Display text given to new asset definitions as both their external name and their
	 * description.
	 */
	public static final String		ASSET_EXTERNAL_NAME		= "Asset";

	/**
	 * The collaborators below are field-injected by Spring, so they are null in an instance built
	 * with new outside the container.
	 */
	@Autowired
	private ContainerDefinitionService		_containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService		_containerDynamicItemService;

	@Autowired
	private AssetManagementActionsImplementor _assetManagementActionsImplementor;

	@Autowired
	private UserManagementService			_userManagementService;

	@Autowired
	private DefinitionSubtypeFinder 		_finder;

	@Autowired
	private SystemConfigurableObjectService _configurableObjectService;

	@Autowired
	private DefinitionVersionDao			_definitionVersionDao;

	@Autowired
	private LinkTypeHelper					_linkTypeHelper;

	/**
	 * Passes the call straight to the asset management implementor; the device id is not checked
	 * here.
	 */
	public List<ExternalAssetField> getAvailableAssetFieldsValues(final Integer deviceId) {

		return _assetManagementActionsImplementor.getAvailableAssetFieldsValues(deviceId);
	}

	/**
	 * Returns item definition versions of subtype "TICKET" with the given status that belong to
	 * the given container version. containerDefinitionVersionId is unboxed for the comparison, so
	 * it must not be null.
	 */
	public List<ItemDefinitionVersion> getTicketDefinitionVersionsFromContainer(final Long containerDefinitionVersionId,
			final DefinitionVersionStatus definitionVersionStatus) {
		// Loads every matching ticket version across all containers and filters in memory below.
		// Cost therefore grows with the total number of ticket definitions, not with the size of
		// one container.
		final List<ItemDefinitionVersion> definitionVersions = getItemDefinitionVersionsBySubtypeName(definitionVersionStatus,
				"TICKET");
		final List<ItemDefinitionVersion> definitionVersionsFromContainer = new ArrayList<ItemDefinitionVersion>();
		for (final ItemDefinitionVersion definitionVersion : definitionVersions) {
			// Versions with no container are skipped rather than compared, which avoids calling
			// getId on null.
			if (definitionVersion.getContainerDefinitionVersion() != null
					&& definitionVersion.getContainerDefinitionVersion().getId().longValue() == containerDefinitionVersionId.longValue()) {
				definitionVersionsFromContainer.add(definitionVersion);
			}

		}
		return definitionVersionsFromContainer;
	}

	/**
	 * Same filtering as the ticket lookup but for the ASSET subtype. It stops at the first version
	 * in the container, so if a container held two asset versions with this status, only the one
	 * listed first would be returned. It returns null when none matches.
	 */
	public ItemDefinitionVersion getAssetDefinitionVersionFromContainer(final long containerDefinitionVersionId, final DefinitionVersionStatus definitionVersionStatus) {
		final List<ItemDefinitionVersion> definitionVersions = getItemDefinitionVersionsBySubtypeName(definitionVersionStatus, ASSET_NAME);
		for (final ItemDefinitionVersion definitionVersion : definitionVersions) {
			if (definitionVersion.getContainerDefinitionVersion() != null
					&& definitionVersion.getContainerDefinitionVersion().getId().longValue() == containerDefinitionVersionId) {
				return definitionVersion;
			}

		}
		return null;
	}

	/**
	 * Resolves the subtype by name and queries ITEM definitions of that subtype with the given
	 * status.
	 */
	private List<ItemDefinitionVersion> getItemDefinitionVersionsBySubtypeName(final DefinitionVersionStatus definitionVersionStatus,
			final String definitionSubtypeName) {
		final DefinitionSubtype subtype =  _containerDefinitionService.getDefinitionSubtypeByName(definitionSubtypeName);
		return _containerDefinitionService
				.findByTypeAndSubtypeAndStatus(DefinitionType.ITEM, subtype, definitionVersionStatus, -1, -1);
	}

	/**
	 * The asset definition is resolved or created first because the linking step needs its id. The
	 * returned version is the one the tickets were linked to.
	 */
	public ItemDefinitionVersion createAndLinkAssetDefinition(final ContainerDefinitionVersion containerVersion) {
		final ItemDefinitionVersion assetVersion =getContainerAssetDefinitionVersion(containerVersion);
		createRelationshipBewteenAssetAndContainerItems(containerVersion, assetVersion);
		return assetVersion;
	}

	/**
	 * Makes the relationship step repeatable: a draft ticket definition that already has any
	 * related item through the Ticket-to-Asset link type is left as is, so calling this twice
	 * creates no duplicate links. Only DRAFT ticket versions of the container are considered.
	 */
	private void createRelationshipBewteenAssetAndContainerItems(final ContainerDefinitionVersion containerVersion,
			final ItemDefinitionVersion assetVersion) {
		final LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.TICKET_TO_ASSET.getName());
		// Validate.notNull throws a NullPointerException with this message when the link type is
		// not configured, stopping before any relationship is created.
		Validate.notNull(linkType, "No relationship of type \"Ticket to Asset\" created");
		final List<ItemDefinitionVersion> versions = getTicketDefinitionVersionsFromContainer(containerVersion.getId(), DefinitionVersionStatus.DRAFT);
		for (final ItemDefinitionVersion issueVersion : versions) {
			if (issueVersion != null) {
				// Copies the service result into a new list before checking its size, so the check
				// works on a local list.
				final List<ItemDefinitionVersion> relatedAssets = new ArrayList<ItemDefinitionVersion>(
						_containerDefinitionService.getRelatedItemDefinitionVersions(issueVersion.getId(), linkType.getId()));
				if (relatedAssets.size() == 0) {
					// The ticket version is passed as the first node and the asset as the second.
					// The role name is taken for the NODE1_TO_NODE2 direction to match that order.
					_containerDefinitionService.createRelationship(linkType.getId(), issueVersion.getId(), assetVersion.getId(),
							LinkTypeUtil.getRoleNameByDirection(linkType, Directionality.NODE1_TO_NODE2));
				}
			}
		}
	}

	/**
	 * Reuses an asset definition already present in the container; otherwise it builds a new
	 * unsaved one and adds it to the container. Callers receive the instance the service returns,
	 * not the local object, and its getId() is what createRelationship uses afterwards.
	 */
	private ItemDefinitionVersion getContainerAssetDefinitionVersion(final ContainerDefinitionVersion containerVersion) {
		final ItemDefinitionVersion oldAssetVersion = getAssetVersionIfExist(containerVersion.getId());
		ItemDefinitionVersion assetVersion;
		if (oldAssetVersion != null) {
			return oldAssetVersion;
		} else {
			assetVersion = createAssetDefinitionVersion();
			final ItemDefinitionVersion storedItemDefinition = _containerDefinitionService.addItemToContainer(assetVersion,
					containerVersion.getId(), true);
			assetVersion = storedItemDefinition;
		}
		return assetVersion;
	}

	/**
	 * The result comes from the DRAFT lookup only: the asset version found among the container's
	 * draft versions, or null.
	 */
	private ItemDefinitionVersion getAssetVersionIfExist(final Long containerVersionId) {
		getAssetDefinitionVersionFromContainer(containerVersionId, DefinitionVersionStatus.ACTIVE);
		return getAssetDefinitionVersionFromContainer(containerVersionId, DefinitionVersionStatus.DRAFT);
	}

	/**
	 * Builds an asset item definition version in memory only; nothing is stored here. Each call
	 * produces fresh GUIDs and a fresh internal name suffix, so two calls never yield the same
	 * internal name unless the generator repeats a value.
	 */
	public ItemDefinitionVersion createAssetDefinitionVersion() {
		final DefinitionSubtype assetDefinitionSubType = _finder
				.getDefinitionSubtypeByName(LinkedAssetHelper.ASSET_NAME);
		ItemDefinitionVersion definitionVersion = new ItemDefinitionVersion();
		final Definition definition = new Definition();
		// The definition type is derived from the ItemDefinitionVersion class instead of being
		// hard-coded, so it follows whatever DefinitionType maps that class to.
		final DefinitionType definitionType = DefinitionType.getDefinitionTypeByClass(definitionVersion.getClass());
		definition.setDefinitionType(definitionType);
		definitionVersion.setDefinition(definition);
		definitionVersion.getDefinition().setDefinitionSubtype(assetDefinitionSubType);
		definitionVersion.setDefinitionGuid(UuidUtils.generateUuid());
		final String generatedUuid = UuidUtils.generateInternalNameUuid();
		final String uniqueSuffix = "_" + generatedUuid;
		definitionVersion.setInternalName(LinkedAssetHelper.ASSET_NAME + uniqueSuffix);
		definitionVersion.setExternalName(LinkedAssetHelper.ASSET_EXTERNAL_NAME);
		definitionVersion.setDescription(LinkedAssetHelper.ASSET_EXTERNAL_NAME);
		definitionVersion.setGuid(UuidUtils.generateUuid());
		definitionVersion.setPrimaryKeyFieldInternalName("");
		return definitionVersion;
	}


	/**
	 * Each of the seven trigger rules is evaluated independently, and the result is true if any
	 * one matches. Example: the configuration enables "agent selects a contact for a new record",
	 * the user resolves to AGENT, the method is DEFAULT and ticketId is null. That rule returns
	 * true, so the whole result is true. ticketDefinitionVersionId must identify a version with a
	 * container, because the container definition id is read through it.
	 */
	public boolean evaluateConditionsForAutomaticAssetLinking(final AutomaticAssetLinkingTriggerConfiguration configuration, final Long ticketId, final Long ticketDefinitionVersionId, final Long userId, final SubmissionMethod submissionMethod) {

		final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(ticketDefinitionVersionId, ItemDefinitionVersion.class);
		final Long containerDefinitionId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
		// The user type is resolved against the container definition, not the container version,
		// because roles are matched by definition id. A null type matches none of the rules below,
		// since each requires AGENT or CUSTOMER.
		final UserType type = findUserTypeForContainerByUserId(userId, containerDefinitionId);

		boolean fireByAgentSelectsAContactForAExistingRecord = false;
		boolean fireByAgentSelectsAContactForANewRecord = false;
		boolean fireByCustomerSubmitsARecordViaWeb = false;
		boolean fireByAgentSubmitsARecordViaMail = false;
		boolean fireByCustomerSubmitsARecordViaMail = false;
		boolean fireByCustomerSubmitsARecordViaWebService = false;
		boolean fireByAgentSubmitsARecordViaWebService = false;

		// Only the three DEFAULT-method rules use ticketId. A null ticketId stands for a new
		// record and a non-null one for an existing record.
		fireByAgentSelectsAContactForAExistingRecord = evaluateAgentSelectsAContactForAExistingRecord(configuration, ticketId, type, submissionMethod);
		fireByAgentSelectsAContactForANewRecord = evaluateAgentSelectsAContactForANewRecord(configuration, ticketId, type, submissionMethod);
		fireByCustomerSubmitsARecordViaWeb = evaluateCustomerSubmitsARecordViaWeb(configuration, ticketId, type, submissionMethod);
		fireByAgentSubmitsARecordViaMail = evaluateAgentSubmitsARecordViaMail(configuration, type, submissionMethod);
		fireByCustomerSubmitsARecordViaMail = evaluateCustomerSubmitsARecordViaMail(configuration, type, submissionMethod);
		fireByCustomerSubmitsARecordViaWebService = evaluateCustomerSubmitsARecordViaWebService(configuration, type, submissionMethod);
		fireByAgentSubmitsARecordViaWebService = evaluateAgentSubmitsARecordViaWebService(configuration, type, submissionMethod);
		// Every rule has already run, so the order of this OR does not change the result.
		return fireByAgentSelectsAContactForAExistingRecord || fireByAgentSelectsAContactForANewRecord
				|| fireByCustomerSubmitsARecordViaWeb || fireByAgentSubmitsARecordViaMail
				|| fireByCustomerSubmitsARecordViaMail || fireByAgentSubmitsARecordViaWebService
				|| fireByCustomerSubmitsARecordViaWebService;
	}

	/**
	 * A user with "agent" type for the container associated with the
	 * ticket submitted the ticket using the WEB SERVICE
	 *
	 * @param configuration
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateAgentSubmitsARecordViaWebService(
			final AutomaticAssetLinkingTriggerConfiguration configuration,
			final UserType type, final SubmissionMethod submissionMethod) {
		// All three conditions must hold: the configuration flag is set, the method is
		// WEB_SERVICE, and the type is AGENT. Whether the ticket is new or existing is not
		// considered.
		if (!configuration.isFireWhenAnAgentSubmitsARecordViaWebService()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.WEB_SERVICE) {
			return false;
		}
		if (type != UserType.AGENT) {
			return false;
		}
		return true;
	}

	/**
	 * A user with "customer" type for the container associated with the ticket
	 * submitted the ticket using the WEB SERVICE
	 *
	 * @param configuration
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateCustomerSubmitsARecordViaWebService(
			final AutomaticAssetLinkingTriggerConfiguration configuration,
			final UserType type, final SubmissionMethod submissionMethod) {
		// Mirrors the agent web-service rule but requires CUSTOMER. Ticket id is ignored here as
		// well.
		if (!configuration.isFireWhenACustomerSubmitsARecordViaWebService()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.WEB_SERVICE) {
			return false;
		}
		if (type != UserType.CUSTOMER) {
			return false;
		}
		return true;
	}

	/**
	 * A user with "customer" type for the container associated with the ticket
	 * submitted the ticket using the EMAIL
	 *
	 * @param configuration
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateCustomerSubmitsARecordViaMail(
			final AutomaticAssetLinkingTriggerConfiguration configuration,
			final UserType type, final SubmissionMethod submissionMethod) {
		// Requires the customer-via-mail flag, the MAIL method and the CUSTOMER type.
		if (!configuration.isFireWhenACustomerSubmitsARecordViaMail()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.MAIL) {
			return false;
		}
		if (type != UserType.CUSTOMER) {
			return false;
		}
		return true;
	}

	/**
	 * A user with "agent" type for the container associated with the ticket
	 * submitted the ticket using the EMAIL
	 *
	 * @param configuration
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateAgentSubmitsARecordViaMail(
			final AutomaticAssetLinkingTriggerConfiguration configuration,
			final UserType type, final SubmissionMethod submissionMethod) {
		// Requires the agent-via-mail flag, the MAIL method and the AGENT type.
		if (!configuration.isFireWhenAnAgentSubmitsARecordViaMail()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.MAIL) {
			return false;
		}
		if (type != UserType.AGENT) {
			return false;
		}
		return true;
	}

	/**
	 * A user with "customer" type for the container associated with the ticket
	 * submitted the ticket using the web
	 *
	 * @param configuration
	 * @param ticketId
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateCustomerSubmitsARecordViaWeb(final AutomaticAssetLinkingTriggerConfiguration configuration,
			final Long ticketId, final UserType type, final SubmissionMethod submissionMethod) {
		// Web submission is represented by SubmissionMethod.DEFAULT. A customer only triggers on a
		// new record; with a ticketId present this returns false.
		if (!configuration.isFireWhenACustomerSubmitsARecordViaWeb()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.DEFAULT) {
			return false;
		}
		if (type != UserType.CUSTOMER) {
			return false;
		}
		if (ticketId != null) {
			return false;
		}
		return true;
	}

	/**
	 * An Agent selected a contact for a new Ticket
	 *
	 * @param configuration
	 * @param ticketId
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateAgentSelectsAContactForANewRecord(
			final AutomaticAssetLinkingTriggerConfiguration configuration, final Long ticketId,
			final UserType type, final SubmissionMethod submissionMethod) {
		// Same checks as the existing-record rule except for the last one, which requires ticketId
		// to be null. For a given call, at most one of these two agent rules can be true.
		if (!configuration.isFireWhenAnAgentSelectsAContactForANewRecord()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.DEFAULT) {
			return false;
		}
		if (type != UserType.AGENT) {
			return false;
		}
		if (ticketId != null) {
			return false;
		}
		return true;
	}

	/**
	 * An Agent selected a contact for an Existing Ticket
	 *
	 * @param configuration
	 * @param ticketId
	 * @param type
	 * @param submissionMethod
	 * @return true if the rules apply
	 */
	private boolean evaluateAgentSelectsAContactForAExistingRecord(
			final AutomaticAssetLinkingTriggerConfiguration configuration, final Long ticketId,
			final UserType type, final SubmissionMethod submissionMethod) {
		// Requires a non-null ticketId, so it covers agents editing an existing ticket through the
		// DEFAULT method.
		if (!configuration.isFireWhenAnAgentSelectsAContactForAExistingRecord()) {
			return false;
		}
		if (submissionMethod != SubmissionMethod.DEFAULT) {
			return false;
		}
		if (type != UserType.AGENT) {
			return false;
		}
		if (ticketId == null) {
			return false;
		}
		return true;
	}

	/**
	 * A null userId is treated as CUSTOMER without any lookup. Otherwise the type comes from the
	 * first role whose definition id equals the container definition id. Failing that, it comes
	 * from the role on the user's system profile, or null if that profile has no role. The lookups
	 * run inside the ASSET_MANAGEMENT component context.
	 */
	public UserType findUserTypeForContainerByUserId(final Long userId, final Long containerDefinitionId) {
		if (userId == null) {
			return UserType.CUSTOMER;
		}
		final SessionContextExecutionCallback<UserType> callback = new SessionContextExecutionCallback<UserType>() {
			@Override
			public UserType execute() {
				final List<Role> roles = _userManagementService.findUserRolesById(userId);
				for (final Role role : roles) {
					// With a null container definition id, the loop stops at its first pass and
					// falls through to the system profile. The same happens when the user has no
					// roles.
					if (containerDefinitionId == null) {
						break;
					} else if (containerDefinitionId.equals(role.getDefinitionId())) {
						return role.getType();
					}
				}
				// Reached when no container-specific role matched, so the system-wide profile role
				// acts as the fallback.
				final SystemProfile profile = _userManagementService.getSystemProfileByUserId(userId);
				if (profile.getRole() != null) {
					return profile.getRole().getType();
				} else {
					return null;
				}
			}
		};
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.ASSET_MANAGEMENT,
				callback);
	}

	/**
	 * A configuration is returned only when exactly one exists for the ticket definition. Both
	 * zero and several configurations give null. The isEmpty check is already implied by the size
	 * check.
	 */
	public AutomaticAssetLinkingTriggerConfiguration getAutomaticAssetLinkingTriggerConfiguration(final long ticketDefinitionId) {
		final List<AutomaticAssetLinkingTriggerConfiguration> configurations =_configurableObjectService.findByOwnerIdAndType(ConfigurationObjectType.AUTOMATIC_ASSET_LINKING,
				AutomaticAssetLinkingTriggerConfiguration.class, ticketDefinitionId);
		if (!configurations.isEmpty() && configurations.size() == 1) {
			return configurations.get(0);
		}
		return null;
	}

	/**
	 * Returns the lookup field UUID from the first field configuration whose contact definition id
	 * equals contactDefinitionId, or null if none matches. Each configuration's contact definition
	 * id is unboxed, so a configuration with a null id there would throw.
	 */
	public String getAutomaticAssetLinkingContactFieldUuid(final long ticketDefinitionId, final long contactDefinitionId) {
		final List<AutomaticAssetLinkingContactFieldConfiguration> configurations = _configurableObjectService.findByOwnerIdAndType(ConfigurationObjectType.AUTOMATIC_ASSET_LINKING_FIELD,
				AutomaticAssetLinkingContactFieldConfiguration.class, ticketDefinitionId);
		for (final AutomaticAssetLinkingContactFieldConfiguration currentConf : configurations) {
			if (currentConf.getContactDefinitionId().longValue() == contactDefinitionId) {
				return currentConf.getLookUpFieldUuid();
			}
		}
		return null;
	}

    /**
     * Reads one field of a dynamic item, given the field's definition GUID. The item is loaded
     * without dependencies, the field's ACTIVE definition version supplies the internal name, and
     * the raw value is cast to String. If no version is ACTIVE the result is null, and a
     * non-String value would cause a ClassCastException.
     */
    public String getFieldValue(final Long definitionVersionId, final Long dynamicItemId,
            final String fieldUuid) {
        final AggregateDynamicItem dynamicItem = _containerDynamicItemService.getById(definitionVersionId,
                dynamicItemId, DynamicItemDependencies.NO.getFilter());
        final List<DefinitionVersion> defVersions = _definitionVersionDao.findActiveVersionByDefinitionGuid(fieldUuid);
        String fieldValue = null;
        for (final DefinitionVersion defVersion : defVersions) {
            // The status is checked again on each returned version. The loop takes the first
            // ACTIVE one and stops, so later versions are never read.
            if (defVersion.getDefinitionVersionStatus() == DefinitionVersionStatus.ACTIVE) {
                fieldValue = (String) dynamicItem.getDynamicFieldValue(defVersion.getInternalName());
                break;
            }
        }
        return fieldValue;
    }
}
