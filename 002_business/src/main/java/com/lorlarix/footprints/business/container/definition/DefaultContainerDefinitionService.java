/*
 * Serves the versioned definitions of containers, items, link types, category trees and related
 * parts. Lookups go to DAOs and helper beans, while add, update and delete normalize, validate and
 * persist draft versions and adjust parent containers, caches and permissions. Publishing
 * validates a draft container and merges it into the container's ACTIVE version, creating that
 * version on a first publish. It then pushes the database, journal, rule and cache changes, and
 * reverts dynamic definitions if any of those steps fails. Every publish path first captures the
 * shared AtomicReference semaphore, so only one publish runs in this instance at a time;
 * beginMultipleContainerPublishing lets the holding thread publish several containers in a row
 * until endMultipleContainerPublishing clears it. The semaphore also tracks how many items are
 * still to be published and which definition is being published.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.container.ContainerCreationLInfo;
import com.lorlarix.footprints.business.container.ContainerServiceErrorCode;
import com.lorlarix.footprints.business.container.ContainerServiceException;
import com.lorlarix.footprints.business.container.DefinitionSubtypeException;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.business.container.builder.DefaultContainerDefinitionBuilder;
import com.lorlarix.footprints.business.container.datamart.ContainerDatamartService;
import com.lorlarix.footprints.business.container.definition.constraint.DefinitionConstraint;
import com.lorlarix.footprints.business.container.definition.publisher.DatabaseDefinitionPublisher;
import com.lorlarix.footprints.business.container.definition.publisher.RuleDefinitionPublisher;
import com.lorlarix.footprints.business.container.definition.publisher.validator.PublishingValidator;
import com.lorlarix.footprints.business.container.definition.validator.DefinitionVersionValidationHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.business.container.link.RelationshipEntitlementHelper;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.InternalNameNormalizer;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCache;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.dataaccess.dao.ContainerLdao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionSubtypeDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.dataaccess.dao.DisableActiveDefinitionCache;
import com.lorlarix.footprints.core.dataaccess.dao.PublishingErrorDao;
import com.lorlarix.footprints.core.dataaccess.dao.PublishingLogDao;
import com.lorlarix.footprints.core.dataaccess.lock.Lock;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.ContainerTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ExternalWebSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersionInfo;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingLog;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueComparator;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.rule.RuleDefinitionValidator;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.ValidatePermissionAnd;
import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the default implementation of ContainerDefinitionService.
 *
 *
 */
@Service
public class DefaultContainerDefinitionService implements ContainerDefinitionService {

    private static final Log LOG = LogFactory.getLog();
    
    /**
     * Compares definition versions by external name; a null name sorts first.
     */
    private static final Comparator<DefinitionVersion> DEFINITIONVERSION_COMPARATOR = new Comparator<DefinitionVersion>() {
        @Override
        public int compare(DefinitionVersion o1, DefinitionVersion o2) {
            // Two null names compare equal, and a null name is always the smaller side, so
            // ("Zeta", null) gives 1 and (null, "Alpha") gives -1. Otherwise String.compareTo
            // orders the names case-sensitively, which puts "Zeta" before "alpha" because
            // uppercase letters sort before lowercase ones.
            if (o1.getExternalName() == null && o2.getExternalName() == null) {
                return 0;
            } else if (o2.getExternalName() == null) {
                return 1;
            } else if (o1.getExternalName() == null) {
                return -1;
            } else {
                return o1.getExternalName().compareTo(o2.getExternalName());
            }
        }
    };

    /* Holds reference to Semaphore used to track active publish requests */ 
    private final AtomicReference<PublishRequestSemaphore> _publishSemaphore = new AtomicReference<>();

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Autowired
    private DefinitionSubtypeDao _definitionSubtypeDao;

    @Autowired
    private ContainerLdao _lightweightContainerDao;

    @Autowired
    private RuleDefinitionPublisher _ruleDefinitionPublisher;

    @Autowired
    private DatabaseDefinitionPublisher _databaseDefinitionPublisher;

    @Autowired
    private DefinitionBeanUtil _definitionBeanUtil;

    @Autowired
    private DefinitionVersionUpdateHelper _definitionVersionUpdateHelper;

    @Autowired
    private DefinitionVersionPublishingHelper _definitionVersionPublishingHelper;

    @Autowired
    private DefinitionDeleteHelper _definitionDeleteHelper;

    @Autowired
    private FieldMatcher _fieldMatcher;

    /**
     * Every injected constraint is applied by update to the incoming version together with its
     * persisted state. The set's iteration order decides the order in which they run.
     */
    @Autowired
    private Set<DefinitionConstraint> _constraints;

    @Autowired
    private RuleDefinitionValidator _ruleDefinitionValidator;

    @Autowired
    private ContainerServiceHelper _containerServiceHelper;

    @Autowired
    private RelationshipHelper _relationshipHelper;

    @Autowired
    private InternalNameNormalizer _internalNameNormalizer;

    @Autowired
    private ContainerAttachmentService _containerAttachmentService;
    
    @Autowired
    private ShareGroupDefinitionHelper _shareGroupDefinitionHelper;

    @Autowired
    private ContainerDatamartService _datamartService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private JournalManager _journalManager;
    
    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private DefinitionVersionValidationHelper _definitionVersionValidationHelper;

    /**
     * Optional dependency: it stays null when no such bean exists, and setUpAssetCoreForContainer
     * calls it, so the asset setup paths need a deployment that provides the bean.
     */
    @Autowired(required = false)
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    @Autowired
    private PublishingValidator _publishingValidator;

    @Autowired
    private PublishingLogDao _publishingLogDao;

    @Autowired
    private PublishingErrorDao _publishingErrorDao;

    /**
     * Looks up subtypes by name. getDefinitionSubtypeByName turns a null result into an exception,
     * while findFieldInfoBySubtypeName and getContainerType(String) handle or pass on the null
     * themselves.
     */
    @Autowired
    private DefinitionSubtypeFinder _subtypeFinder;

    @Autowired
    private DefaultContainerDefinitionBuilder _defaultContainerDefinitionBuilder;

    @Autowired
    private TemplateHelper _templateHelper;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private QuickTemplateHelper _quickTemplateHelper;

    /**
     * Recreated after a delete, merged after a publish, and cleared at the end of every publish,
     * whether it succeeds or fails.
     */
    @Autowired
    private ActiveDefinitionVersionCache _activeDefinitionVersionCache;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private ImageControlHelper _imageControlHelper;

    @Autowired
    private ContainerRevertDraftService _containerRevertService;

    /**
     * Get the ID of the container definition being published.
     * @return The ID of the container definition being published, null if no publishing is happening.
     */
    @Override
    public Long getPublishedContainerDefinitionId () {
        // The AtomicReference field itself is final and always set, so the result depends only on
        // whether a semaphore is held. It is also null while a semaphore is held but
        // publishSingleThreaded has not yet passed validation, because the container id is written
        // only after validate returns.
        return (_publishSemaphore != null && _publishSemaphore.get() != null) ? _publishSemaphore.get().getContainerDefinitionId() : null;
    }

    public List<Definition> findDefinitionsByType(final DefinitionType definitionType) {
        return _definitionVersionDao.findDefinitionsByType(definitionType);
    }

    /**
     * Plain DAO pass-through with no null check, unlike getDefinitionVersionById.
     */
    public Definition getDefinitionById(final long definitionId) {
        return _definitionVersionDao.getDefinitionById(definitionId);
    }

    @Override
    public Map<LinkTypeDefinitionVersion, Collection<Directionality>> findLinkTypesByItemDefinitionVersionId(Long itemVersionId){
        // Throws if the id is missing or does not name an item version. It then returns the
        // helper's map of each link type configured for the item to its directionality collection,
        // with no entitlement filtering.
        ItemDefinitionVersion itemVersion = getById(itemVersionId, ItemDefinitionVersion.class);
        return _relationshipHelper.findAllConfiguredLinkTypesForItem(itemVersion);
    }

    public Collection<LinkTypeDefinitionVersion> findLinkTypesByContainerDefinitionVersionId(Long containerVersionId){
        ContainerDefinitionVersion containerVersion = getById(containerVersionId, ContainerDefinitionVersion.class);
        // Unlike the item-based lookup, this result goes through RelationshipEntitlementHelper, so
        // link types that fail the entitlement filter are dropped.
        Set<LinkTypeDefinitionVersion> unfilteredLinkTypes = _relationshipHelper.findAllSupportedLinkTypesForContainer(containerVersion);
        return RelationshipEntitlementHelper.filterAllowedLinkTypes(unfilteredLinkTypes);
    }

    public Pair<Collection<LinkTypeDefinitionVersion>, Map<LinkTypeDefinitionVersion, Collection<Directionality>>> findLinkTypesByItemDefinitionVersionIdAndContainer(Long itemDefinitionVersionId) {
        ItemDefinitionVersion itemVersion = getById(itemDefinitionVersionId, ItemDefinitionVersion.class);
        ContainerDefinitionVersion containerVersion = itemVersion.getContainerDefinitionVersion();
        // Two views come back in one Pair. The first element is the entitlement-filtered set of
        // link types configured anywhere inside the item's container. The second is the unfiltered
        // per-item map from findAllConfiguredLinkTypesForItem.
        Set<LinkTypeDefinitionVersion> unfilteredLinkTypes = _relationshipHelper.findAllConfiguredLinkTypesInsideContainer(containerVersion);

        return new Pair<>(
                RelationshipEntitlementHelper.filterAllowedLinkTypes(unfilteredLinkTypes),
                _relationshipHelper.findAllConfiguredLinkTypesForItem(itemVersion));
    }

    public Map<LinkTypeDefinitionVersion, Collection<Directionality>> findLinkTypes(Long itemDefinitionVersionId1, Long itemDefinitionVersionId2) {
        ItemDefinitionVersion itemDefinitionVersion1 = getById(itemDefinitionVersionId1, ItemDefinitionVersion.class);
        ItemDefinitionVersion itemDefinitionVersion2 = getById(itemDefinitionVersionId2, ItemDefinitionVersion.class);
        // Both ids must resolve to item versions, or getById throws. The helper then works out the
        // link types configured between the two items, together with their directionality.
        return _relationshipHelper.findAllConfiguredLinkTypesBetweenItems(itemDefinitionVersion1, itemDefinitionVersion2);
    }

    private DefinitionVersion getDefinitionVersionById(final long id) {
        // Shared loader for the typed getters. A missing id becomes
        // DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID instead of a null, and the bean util
        // resolves optional parent containers on the found version before it is returned.
        final DefinitionVersion foundDefinition = _definitionVersionDao.findById(id);
        if (foundDefinition == null) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID, id);
        }
        _definitionBeanUtil.lookupOptionalParentContainers(foundDefinition);
        return foundDefinition;
    }

    @Override
    public <T extends DefinitionVersion> T getById(final long id, final Class<T> definitionSubclass) {
        final DefinitionVersion definitionVersion = getDefinitionVersionById(id);
        // Uses Class.isInstance, so any subclass instance passes. Asking for
        // DefinitionVersion.class accepts every version; asking for ItemDefinitionVersion.class
        // with a container id throws ILLEGAL_DEFINITION_TYPE, naming both simple class names and
        // the id. The unchecked cast is guarded by this test.
        if (definitionSubclass.isInstance(definitionVersion)) {
            return (T) definitionVersion;
        }
        throw new DefinitionServiceException(DefinitionServiceErrorCode.ILLEGAL_DEFINITION_TYPE, definitionSubclass.getSimpleName(),
                        definitionVersion.getClass().getSimpleName(), definitionVersion.getId());
    }

    @Override
    public Long findDefinitionIdByDefinitionVersionId(final Long definitionVersionId) {
    	
    	// Runs the batch DAO query with a one-element list and reads the single entry back. If the
    	// version id is unknown the map has no key for it, and null is returned.
    	Map<Long,Long> definitionIdsByDefinitionVersionId = _definitionVersionDao.findDefnitionIdsByDefinitionVersionIds(Collections.singletonList(definitionVersionId));
    	return definitionIdsByDefinitionVersionId.get(definitionVersionId);
    	
        
    }
    
    @Override
    public <T extends DefinitionVersion> T getDefinitionVersionByDefinitionIdAndStatus(final long definitionId, final Class<T> definitionSubclass,
        			final DefinitionVersionStatus status) {
    	// Returns null when no version of the definition has that status, but throws when one
    	// exists with the wrong subclass. findDefinitionVersionByDefinitionIdAndStatus below
    	// follows exactly the same steps.
    	final DefinitionVersion definitionVersion = _definitionVersionDao.findByDefinitionIdAndStatus(definitionId, status);
    	if (definitionVersion == null) {
    		return null;
    	}
    	if (definitionSubclass.isInstance(definitionVersion)) {
    	    return (T) definitionVersion;
    	}
    	throw new DefinitionServiceException(DefinitionServiceErrorCode.ILLEGAL_DEFINITION_TYPE, definitionSubclass.getSimpleName(), 
    	    definitionVersion.getClass().getSimpleName(), definitionVersion.getId());
    }

    @Override
    public <T extends DefinitionVersion> T findDefinitionVersionByDefinitionIdAndStatus(final long definitionId, final Class<T> definitionSubclass,
                    final DefinitionVersionStatus status) {
        final DefinitionVersion definitionVersion = _definitionVersionDao.findByDefinitionIdAndStatus(definitionId, status);
        if (definitionVersion == null) {
            return null;
        }
        if (definitionSubclass.isInstance(definitionVersion)) {
            return (T) definitionVersion;
        }
        throw new DefinitionServiceException(DefinitionServiceErrorCode.ILLEGAL_DEFINITION_TYPE, definitionSubclass.getSimpleName(),
            definitionVersion.getClass().getSimpleName(), definitionVersion.getId());
    }    

    @Override
    public <T extends DefinitionVersion> List<T> getDefinitionVersionsByDefinitionIdsAndStatus(final List<Long> definitionIds,
        final Class<T> definitionSubclass, final DefinitionVersionStatus status) {
    	final List<DefinitionVersion> definitionVersions = _definitionVersionDao.findDeifnitionVersionsByDefinitionIdsAndStatus(definitionIds, status);
    	// A null or empty DAO result gives null rather than an empty list, so callers must check
    	// for null. Otherwise every element is type-checked before the whole list is cast, and one
    	// mismatching version fails the entire call.
    	if ((definitionVersions != null) && (definitionVersions.isEmpty() == false)) {
    	    for (DefinitionVersion definitionVersion : definitionVersions) {
    	        if (definitionSubclass.isInstance(definitionVersion) == false) {
    	            throw new DefinitionServiceException(DefinitionServiceErrorCode.ILLEGAL_DEFINITION_TYPE, definitionSubclass.getSimpleName(),
        	            definitionVersion.getClass().getSimpleName(), definitionVersion.getId());
    	        }
    	    }
    	    return (List<T>) definitionVersions;
    	}
    	return null;
    }
    
    @Override
    public <T extends DefinitionVersion> List<T> findDefinitionVersionsByDefinitionIdsAndStatus(
            final Collection<Long> definitionIds, final DefinitionVersionStatus status) {
        // No subclass check here: the caller's T is taken as given, and a wrong choice only shows
        // up as a ClassCastException where an element is used.
        return _definitionVersionDao.findDeifnitionVersionsByDefinitionIdsAndStatus(definitionIds, status);
    }

    @Override
    public ContainerDefinitionVersion getContainerDefinitionVersionById(final long id) {
        return getById(id, ContainerDefinitionVersion.class);
    }

    public ContainerL getLightweightContainerById(final long id) {
        final ContainerL lwoContainer = _lightweightContainerDao.findById(id);
        // Throws when the record is missing, whereas findLightweightContainerById returns the
        // DAO's null unchanged.
        if (lwoContainer == null) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID, id);
        }
        return lwoContainer;
    }

    @Override
    public ContainerL findLightweightContainerById(final long id) {
        return _lightweightContainerDao.findById(id);
    }

    @Override
    public ItemDefinitionVersion getItemDefinitionVersionById(final long id) {
        return getById(id, ItemDefinitionVersion.class);
    }

    public ItemDefinitionVersion findItemDefinitionVersionById(final long id) {
        // Behaves like getItemDefinitionVersionById: a missing id or a non-item version throws, so
        // a null is never returned despite the find prefix.
        final DefinitionVersion definitionVersion = getDefinitionVersionById(id);
        if (ItemDefinitionVersion.class.isInstance(definitionVersion)) {
            return ((ItemDefinitionVersion)definitionVersion);
        }
        throw new DefinitionServiceException(DefinitionServiceErrorCode.ILLEGAL_DEFINITION_TYPE, ItemDefinitionVersion.class.getSimpleName(),
            definitionVersion.getClass().getSimpleName(), definitionVersion.getId());
    }

    @Override
    public TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion () {
        return _definitionVersionDao.getTenantPartitionDefinitionVersion();
    }

    @Override
    public DefinitionSubtype getDefinitionSubtypeByName(final String definitionSubtypeName) {

        // A null, empty or whitespace-only name is rejected with IllegalArgumentException before
        // any lookup. A well-formed name with no matching subtype fails with
        // DEFINITION_SUBTYPE_NOT_FOUND.
        if (StringUtils.isBlank(definitionSubtypeName)) {
            throw new IllegalArgumentException("Definition subtype name is not defined");
        }

        final DefinitionSubtype subtype = _subtypeFinder.getDefinitionSubtypeByName(definitionSubtypeName);
        if (subtype == null) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_SUBTYPE_NOT_FOUND, definitionSubtypeName);
        }
        return subtype;
    }

    /**
     * The apply expressions compare containerType case-insensitively with five subtype names, each
     * paired with its own administration permission. For example, a containerType of "cmdb" makes
     * the CMDB_ADMINISTRATION expression true.
     */
    @ValidatePermissionAnd( {
        @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('WORKSPACE')"),
        @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('ADDRESS_BOOK')"),
        @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('CMDB')"),
        @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('KNOWLEDGE_BASE')"),
        @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('SERVICE_PORTFOLIO')")
    }
    )
    public ContainerDefinitionVersion createFromTemplate(final ContainerCreationLInfo containerCreationLInfo) {    	
    	// Only builds the draft from the template and publishes nothing.
    	// createFromTemplateAndPublish adds the publish step on top of this.
    	final ContainerDefinitionVersion template = _templateHelper.createFromTemplate(containerCreationLInfo);
        // Force to recalculate user permissions.
    	_systemSessionService.markUserSessionsPermissionsAsStale();
    	return template;
    }

    /**
     * Checks if the given container name is unique for the new Container.
     */
    public void validateContainerNameIsUnique(String newContainerName, final String definitionGuid) {
        // Loads every container version and scans them in memory, so the cost grows with the total
        // number of container versions, including superseded ones that are then skipped.
        Collection<ContainerL> allContainers = _lightweightContainerDao.findAll(-1, -1); // get all containers
        // Both names are trimmed and compared ignoring case, so "  Help Desk " clashes with "help
        // desk".
        newContainerName = StringUtils.trim(newContainerName);
        for (ContainerL container : allContainers) {
            DefinitionVersionStatus definitionVersionStatus = container.getDefinitionVersionStatus();
            if (DefinitionVersionStatus.SUPERSEDED == definitionVersionStatus) {
                continue; // Do not check names if it is SUPERSEDED container
            }

            String existingExternalName = container.getExternalName();
            existingExternalName = StringUtils.trim(existingExternalName);
            if (existingExternalName != null && existingExternalName.equalsIgnoreCase(newContainerName)) {
                // A clash with another version of the same definition, matched by GUID, is
                // allowed, so a draft may keep its active version's name. A null new name matches
                // nothing, because equalsIgnoreCase(null) is false.
                if (! container.getDefinition().getGuid().equals(definitionGuid)) {
                    throw new ContainerServiceException(ContainerServiceErrorCode.DUPLICATE_CONTAINER_EXTERNAL_NAME, newContainerName);
                }
            }
        }
    }

    /**
     * Checks if the name of the new ItemDefinitionVersion is unique within the container
     */
    public void validateItemDefinitionNameIsUnique(ContainerDefinitionVersion originalContainerBeingModified, ItemDefinitionVersion newItemDefinitionVersion){
        // Validate.notNull throws NullPointerException for a null item. Unlike the container
        // check, names are compared exactly, without trimming or case folding, so "Incident" and
        // "incident" may coexist. A match on the same definition GUID is again tolerated.
        Validate.notNull(newItemDefinitionVersion);
        Collection<ItemDefinitionVersion> items = originalContainerBeingModified.findItemDefinitionVersions();
        for (ItemDefinitionVersion item : items) {
            if(item.getExternalName() != null && item.getExternalName().equals(newItemDefinitionVersion.getExternalName())){
                if(!item.getDefinition().getGuid().equals(newItemDefinitionVersion.getDefinition().getGuid())) {
                    throw new ContainerServiceException(ContainerServiceErrorCode.DUPLICATE_ITEM_EXTERNAL_NAME, newItemDefinitionVersion.getExternalName());
                }
            }
        }
    }

    /**
     * Each system entry applies only when the version already has a container whose subtype name
     * matches. The container ADMINISTRATION entry applies to non-container versions that have a
     * container, and is checked against that container's id.
     */
    @Override
    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')"),
                              @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')"),
                                    @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#version.containerDefinitionVersion != null ? #version.containerDefinitionVersion.id : null", applyExpression = "#version.containerDefinitionVersion != null AND !#version.definition.definitionType.name().equalsIgnoreCase('CONTAINER')")
    })
    public <T extends DefinitionVersion> T add(final T version) {
        // Shorthand for adding the version with DRAFT status.
        return add(version, DefinitionVersionStatus.DRAFT);
    }

    @Override
    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')"),
        @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')"),
        @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')"),
        @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')"),
        @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#version.containerDefinitionVersion != null AND #version.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')"),
              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#version.containerDefinitionVersion != null ? #version.containerDefinitionVersion.id : null", applyExpression = "#version.containerDefinitionVersion != null AND !#version.definition.definitionType.name().equalsIgnoreCase('CONTAINER')")
}    )
    public <T extends DefinitionVersion> T add(final T version, final DefinitionVersionStatus definitionVersionStatus) {
        // The order matters. Names are normalized first, so the validator sees the normalized
        // values. The schema name and internal names are derived before the first insert. The
        // status is set just before the DAO call, so the persisted row carries the requested
        // status.
        _definitionVersionUpdateHelper.normalizeNameAndDescription(version);
        _definitionVersionValidationHelper.validate(version);
        _defaultContainerDefinitionBuilder.generateContainerSchemaName(version);
        _internalNameNormalizer.changeInternalNameForItemAndFieldsAndRules(version);
        version.setDefinitionVersionStatus(definitionVersionStatus);

        // From here on the DAO's returned instance is used. For containers it goes through the
        // container helper, and the helper's return value replaces it.
        DefinitionVersion addedVersion = _definitionVersionDao.add(version);
        /* Containers need additional setup after being persisted */
        if (version instanceof ContainerDefinitionVersion) {
            addedVersion = _containerServiceHelper.add((ContainerDefinitionVersion)addedVersion);
        }
        // The unchecked cast relies on the DAO and the helper returning an instance of the
        // argument's own subclass.
        return (T)addedVersion;
    }

    @Override
    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#containerDefinitionVersionId")
    })
    public ItemDefinitionVersion addItemToContainer(ItemDefinitionVersion itemDefinitionVersion, long containerDefinitionVersionId, boolean validateDefinition) {
        // Throws if the id does not name a container version, before anything is built.
        ContainerDefinitionVersion containerDefVer = getById(containerDefinitionVersionId, ContainerDefinitionVersion.class);

        // Build the new item for the container from the passed in object.
        ItemDefinitionVersion itemDV = _defaultContainerDefinitionBuilder.buildItem(itemDefinitionVersion, containerDefVer);

        // item created and added to container
        final ItemDefinitionVersion addedItem = addItem(itemDV, containerDefinitionVersionId, validateDefinition);

        // The asset definition is created only when the container's flag is TRUE and the new item
        // is not itself an ASSET item. Adding an asset item therefore does not trigger the
        // creation of another asset definition.
        if (shouldSetUpAssetCoreForContainer(addedItem, containerDefVer)) {
            setUpAssetCoreForContainer(containerDefVer);
        }
        // Runs after the item is persisted and any asset item has been attached, so the container
        // helper receives the container in its final shape for this call.
        _containerServiceHelper.addItemToContainer(containerDefVer, addedItem);
        return addedItem;
    }

    /**
     * Checks whether AssetCore is enabled for the container and the added item is not the asset itself.
     * @param addedItem added item
     * @param containerDefVer CDV
     * @return true if asset condition is matched.
     */
    private boolean shouldSetUpAssetCoreForContainer(final ItemDefinitionVersion addedItem, final ContainerDefinitionVersion containerDefVer) {
        return containerDefVer.getIsAssetCoreEnabledForWorkspace() != null
            && containerDefVer.getIsAssetCoreEnabledForWorkspace() && !isAnAsset(addedItem);
    }

    private Boolean isAnAsset(final ItemDefinitionVersion itemDefinitionVersion) {
        // Exact, case-sensitive comparison of the item's subtype name with "ASSET"; a differently
        // cased name does not count as an asset.
        final String subtypeName = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();
        return "ASSET".equals(subtypeName);
    }
    
    @Override
    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#version.id"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#version.id"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#version.id"),
                              @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#version.id"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#version.id"),
                              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#version.id", applyExpression = "#definitionVersion.containerDefinitionVersion != null")
    })
    public <T extends DefinitionVersion> T update (final T version, final boolean validateDefinition) {

        // normalize name and description
        _definitionVersionUpdateHelper.normalizeNameAndDescription(version);
        // Validation and every constraint run before any merge or DAO update, so a rejection by
        // any of them leaves the stored definition as it was.
        _definitionVersionValidationHelper.validate(version);
        // The persisted state is read so each constraint can compare it with the incoming one; the
        // same instance is the target of the merge below.
        final DefinitionVersion currentVersion = _definitionVersionDao.findById(version.getId());
        for (DefinitionConstraint constraint : _constraints) {
       	     constraint.apply(version, currentVersion);
        }

        // Every parent container is marked not clean because one of its parts changed. The schema
        // name kept is the last one seen in the set's iteration, and it stays null when there is
        // no parent.
        final Set<ContainerDefinitionVersion> containers = _definitionBeanUtil.lookupParentContainers(currentVersion);
        String schemaName = null;
        for(ContainerDefinitionVersion container : containers){
            schemaName = container.getContainerSchemaName();
            container.setClean(Boolean.FALSE);
        }
        // Items take over their container's schema name, overwriting whatever the incoming object
        // carried.
        if(version instanceof ItemDefinitionVersion) {
            ((ItemDefinitionVersion) version).setItemSchemaName(schemaName);
        }

        // Applies the incoming changes onto the persisted graph. The fresh HashSet is the same
        // kind of tracking set that publishSingleThreaded uses to collect versions deleted by a
        // merge.
        final DefinitionVersion mergedVersion = _definitionVersionUpdateHelper.merge(currentVersion, version, new HashSet<DefinitionVersion>());
        _internalNameNormalizer.changeInternalNameForItemAndFieldsAndRules(mergedVersion);
        final DefinitionVersion updatedDefinitionVersion = _definitionVersionDao.update(mergedVersion);

        // Associations are merged only after the DAO update, from the incoming version onto the
        // merged one.
        _definitionVersionUpdateHelper.mergeAssociations(mergedVersion, version);

        // Rule validation runs on the already updated graph, so a failure here is thrown after the
        // update has been issued.
        if (validateDefinition) {
            // Validate any modifications to the container
            _ruleDefinitionValidator.validateRulesOnGraph(updatedDefinitionVersion);
        }
        // Clears the security caches keyed by the container's definition id. This requires the
        // updated version to belong to a container.
        SecurityUtils.resetCacheOnContainerChange(updatedDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId());
        return (T)updatedDefinitionVersion;
    }

    @Override
    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#definitionVersionId", applyExpression = "#definitionVersion.containerDefinitionVersion != null")
    })
    @DisableActiveDefinitionCache
    public void delete(final long definitionVersionId) {

        final DefinitionVersion definitionVersion = _definitionVersionDao.findById(definitionVersionId);
        // Only DRAFT, non-item versions may be deleted here; items go through
        // deleteItemDefinitionVersion. A failed check throws IllegalArgumentException, and both
        // checks sit outside the try so they are not wrapped. The id must exist, since the status
        // is read straight from the loaded version.
        Validate.isTrue(definitionVersion.getDefinitionVersionStatus() == DefinitionVersionStatus.DRAFT);
        Validate.isTrue(!(definitionVersion instanceof ItemDefinitionVersion));

        Long definitionId = definitionVersion.getDefinition().getId();
        // The ACTIVE version of the same definition is fetched now because deleting the draft also
        // retires it to SUPERSEDED.
        DefinitionVersion activeVersion = _definitionVersionDao.findByDefinitionIdAndStatus(definitionId, DefinitionVersionStatus.ACTIVE);

        try {
            if (definitionVersion instanceof ContainerDefinitionVersion) {
                // Container-only cleanup: the container helper, the definition's attachments, its
                // scheduled rule jobs and the dynamic item data.
                _containerServiceHelper.delete((ContainerDefinitionVersion) definitionVersion);

                /* Delete all attachments for the container definition. */
                _containerAttachmentService.deleteAttachmentsForContainerDefinition(definitionId);
                // The job key is built from the definition id; for example, id 42 gives
                // "TimeBasedRules-ContainerDefinition_42".
                _ruleDefinitionPublisher.deleteJobs("TimeBasedRules-ContainerDefinition_" + definitionId);

                // Dynamic item data is looked up through the ACTIVE version's items, so with no
                // active version this step is skipped.
                if (activeVersion != null) {
                    Collection<ItemDefinitionVersion> itemDefinitionVersions = ((ContainerDefinitionVersion) activeVersion).findItemDefinitionVersions();
                    for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
                        deleteAllDynamicItemByItemDefinitionVersion(itemDefinitionVersion);
                    }
                }

            }

            // The bean util drops the associated source definition versions of the draft. It does
            // the same for the active version before that version is marked SUPERSEDED and saved.
            _definitionBeanUtil.dropAssociatedSourceDefinitionVersions(definitionVersion);
            if (activeVersion != null) {
                _definitionBeanUtil.makeSuperseded(activeVersion);
                _definitionBeanUtil.dropAssociatedSourceDefinitionVersions(activeVersion);
                _definitionVersionDao.update(activeVersion);
            }

            // Delete the definition version together with its children.
            _definitionDeleteHelper.deleteDefinitionVersionRecursively(definitionVersion);
            // The active definition cache is recreated only after the recursive delete has
            // finished.
            _activeDefinitionVersionCache.create();
        } catch (Throwable th) {
            LOG.error(th, "Unable to delete container: {0}.", definitionVersion.getExternalName());
            throw new ContainerServiceException(ContainerServiceErrorCode.UNABLE_TO_DELETE_CONTAINER, th);
        }

    }

    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#definitionVersionId"),          
                              @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#definitionVersionId"),
                              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#definitionVersionId", applyExpression = "#definitionVersion.containerDefinitionVersion != null")
    })
    public void deleteItemDefinitionVersion(final long definitionVersionId){
        final DefinitionVersion definitionVersion = _definitionVersionDao.findById(definitionVersionId);
        // Same DRAFT precondition as delete, but only for items. Unlike delete, there is no
        // try/catch wrapping, no handling of an active version and no cache rebuild.
        Validate.isTrue(definitionVersion.getDefinitionVersionStatus() == DefinitionVersionStatus.DRAFT);
        Validate.isTrue(definitionVersion instanceof ItemDefinitionVersion, "This method wors only with ItemDefinitionVersion");

        _definitionBeanUtil.dropAssociatedSourceDefinitionVersions(definitionVersion);
        _definitionDeleteHelper.deleteDefinitionVersionRecursively(definitionVersion);

    }


    private void deleteAllDynamicItemByItemDefinitionVersion(final ItemDefinitionVersion itemDefinitionVersion) {
        // Removes all dynamic items stored for one item definition version by delegating to the
        // dynamic item service.
        _dynamicItemService.deleteAllByDefinitionVersion(itemDefinitionVersion);
    }

    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
                               @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
                               @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
                               @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
                               @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
                               @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#draftDefinitionVersionId")
    })
    @DisableActiveDefinitionCache
    @Lock(type = LockType.CONTAINER, state = LockState.PUBLISH, helperParentKeyExpression = "#draftDefinitionVersionId")
    public ContainerDefinitionVersion publish(final long draftDefinitionVersionId) {
        // Publishes with full validation through the overload below.
        return publish(draftDefinitionVersionId, true);
   }

    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
        @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
        @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
        @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
        @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#draftDefinitionVersionId"),
                               @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#draftDefinitionVersionId")
    })
    @DisableActiveDefinitionCache
    @Lock(type = LockType.CONTAINER, state = LockState.PUBLISH, helperParentKeyExpression = "#draftDefinitionVersionId")
    public ContainerDefinitionVersion publish(final long draftDefinitionVersionId, final boolean performValidation) {

   	    // Captured before the try on purpose. If another publish holds the semaphore, the
   	    // ConcurrentPublishException escapes without running the finally block, which would
   	    // otherwise clear the other holder's semaphore.
   	    capturePublishSemaphore();
   	    try {
    	    ContainerDefinitionVersion draftContainerDefinitionVersion = getById(draftDefinitionVersionId, ContainerDefinitionVersion.class);
    	    // In single-container mode the item count starts at this container's item count, for
    	    // example 12. During multiple publishing the total set by
    	    // beginMultipleContainerPublishing is kept and only decremented.
    	    if (!isMultipleContainerPublishingEnabled()) {
    	        _publishSemaphore.get().setItemsCount(draftContainerDefinitionVersion.findItemDefinitionVersions().size());
    	    }
    
    	    // While multiple publishing is on, the bulk flag is true, so datamart rebuilds and
    	    // permission staleness are skipped for each container.
    	    ContainerDefinitionVersion container = publishSingleThreaded(draftContainerDefinitionVersion, isMultipleContainerPublishingEnabled(), performValidation);

            // Reached only after a successful publish; a publish failure propagates before the
            // cache reset.
            SecurityUtils.resetCacheOnContainerChange(container.getDefinition().getId());

            try {
                // Snapshot failures are logged with a stack summary and swallowed, so the
                // container that has already been published is still returned.
                _containerRevertService.takeContainerSnapshot(container.getDefinition().getId());
            } catch (Throwable th) {
                LOG.error("Unable to take container snapshot. Container id: " + container.getDefinition().getId() +
                    ". Container external name: " + container.getExternalName() + ". Reason: " + StackUtils.getStackTraceSummary(th));
            }

            return container;
        } finally {
            // Released only in single-container mode, and on exceptions as well, since this is a
            // finally block. During multiple publishing the semaphore stays until
            // endMultipleContainerPublishing.
            if (!isMultipleContainerPublishingEnabled()) {
                _publishSemaphore.set(null);
                LOG.debug("Released Publish Semaphore in thread " + Thread.currentThread().getId());
            }
        }
    }

    private ContainerDefinitionVersion publishSingleThreaded(ContainerDefinitionVersion draftContainer, boolean isBulkPublish, final boolean performValidation) {

        StopWatch sw = new StopWatch();
        // Timing starts before validation, so the logged publish time includes validation and the
        // merge.
        sw.start();

        // Validate the container
    	validate(draftContainer, performValidation);
    	// Needs a captured semaphore, since it writes into it. Because validation passed just
    	// before this, getPublishedContainerDefinitionId reports this definition from here on.
    	_publishSemaphore.get().setContainerDefinitionId(draftContainer.getDefinition().getId());

    	// Handle the active version of container
        final long definitionId = draftContainer.getDefinition().getId();
        // The ACTIVE version is the merge target; on a first publish none exists yet.
        DefinitionVersion persistedActiveContainer = _definitionVersionDao.findByDefinitionIdAndStatus(definitionId, DefinitionVersionStatus.ACTIVE);
        boolean isNewContainer = persistedActiveContainer == null;
        if (isNewContainer) {

            // Persist the associated active definition version of the definition, if it doesn't already exist
            final DefinitionVersion activeContainer = _definitionVersionPublishingHelper.createDefinitionVersionFromExisting(draftContainer);
            // On a first publish, the ACTIVE version is created as a copy of the draft and
            // persisted, so the merge below always has a target.
            persistedActiveContainer = _definitionVersionDao.add(activeContainer);
        }
        // Delete old images used into the active container if it won't use in the new draft.
        _imageControlHelper.deleteOldImageControlImages(((ContainerDefinitionVersion)persistedActiveContainer), draftContainer);
        // Merge draft and active container definitions and fields
        /*Keep the track of deleted definition versions by the merge method*/
        Set<DefinitionVersion> deletedDefinitionVersions = new HashSet<>(); 
        // Merges the draft into the active graph. Versions the merge removes are collected in
        // deletedDefinitionVersions, which later updates the active cache.
        DefinitionVersion mergedVersion = _definitionVersionPublishingHelper.merge(persistedActiveContainer, draftContainer, deletedDefinitionVersions);
        // Obsolete time-based rule jobs are determined against the merged container, before
        // internal names are changed.
        _ruleDefinitionPublisher.deleteObsoleteTimeBasedRuleJobs((ContainerDefinitionVersion)mergedVersion);
        // Only fields and rules are renamed here, whereas add and update also include items.
        _internalNameNormalizer.changeInternalNameForFieldsAndRules(mergedVersion);
        Collection<ItemDefinitionVersion> itemDefinitionVersions = ((ContainerDefinitionVersion)mergedVersion).findItemDefinitionVersions();
        for (ItemDefinitionVersion  itemDefinitionVersion : itemDefinitionVersions) {
            // Every publish gives each item a new UUID as its publishing GUID.
            // isPublishingGuidValidForItem queries a configuration setting named publishingGuid.
            itemDefinitionVersion.setPublishingGuid(UuidUtils.generateUuid());
        }
        // Persisted before associations are merged and before the draft is marked as published.
        final DefinitionVersion updatedDefinitionVersion = _definitionVersionDao.update(mergedVersion);
        _definitionVersionPublishingHelper.mergeAssociations(updatedDefinitionVersion, draftContainer);

        // Update the draft container
        markDraftDefinitionVersionAsPublished(draftContainer);

        // The current cache identifier gets an extra reference for the duration of the publish,
        // which the finally block releases. On failure, it is also restored as the latest
        // identifier.
        long prevCacheIdentifier = ActiveDefinitionVersionCacheAccessManager.getLatestCacheIdentifier();
        ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES
            .incrementAndGet(prevCacheIdentifier);
        // Everything in this block runs after the merged graph has been saved. A failure reverts
        // dynamic definitions and rethrows the original error; failures in validation or the merge
        // above propagate without this revert.
        try {
            // Make the changes to the database
            _databaseDefinitionPublisher.publish(updatedDefinitionVersion);

            // Make changes to the journal
            _journalManager.requestUpdateOfJournalDataInContainer((ContainerDefinitionVersion)updatedDefinitionVersion, 
                    (ContainerDefinitionVersion)persistedActiveContainer);

            // Update any necessary rules
            _ruleDefinitionPublisher.publish(updatedDefinitionVersion);

            // refresh active cache version with the updated version and the deleted versions
            _activeDefinitionVersionCache.mergeChanges((ContainerDefinitionVersion)updatedDefinitionVersion, deletedDefinitionVersions);

            // Skip certain steps when processing a bulk import of containers
            if (!isBulkPublish) {

                // Rebuild the datamarts
                _datamartService.requestUpdateOfDatamartsInContainer((ContainerDefinitionVersion)updatedDefinitionVersion);

                // Force to recalculate user permissions.
                _systemSessionService.markUserSessionsPermissionsAsStale();
            }

            /*
             * Clear category tree field data that refers to category trees no longer present in the container
             */
            ContainerDefinitionVersion publishedContainerDefinitionVersion = (ContainerDefinitionVersion)updatedDefinitionVersion;
            // Runs only if the database, journal, rule and cache steps all succeeded, since any
            // exception jumps to the revert.
            clearCategoryTreeFieldDataForContainerItems(publishedContainerDefinitionVersion);

            // Reset the items count in the Publish Semaphore fo the remaining containers
            decrementNumberOfItemsBeingPublished(publishedContainerDefinitionVersion);

            // LOG.time reports the StopWatch started at the top of the method.
            LOG.time("Time for publishing ContainerDefinitionVersion id: {0}. Time is: {1}.", publishedContainerDefinitionVersion.getId(), sw);

            return (ContainerDefinitionVersion)updatedDefinitionVersion;
        } catch (Throwable ex) {

            // Revert the cache
            ActiveDefinitionVersionCacheAccessManager.setLatestCacheIdentifier(prevCacheIdentifier);
            LOG.error(ex, "Error after tables are created during container publishing, try to rollback changes.");
            _dataAccessService.revertDynamicDefinitions(null);
            throw ex;
        } finally {
        	// Release the reference to the previous cache identifier
            ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES.decrementAndGet(prevCacheIdentifier);
            
            // Cache is cleared in all cases whether an exception is thrown or not
            _activeDefinitionVersionCache.clearCache();
        }
    }

    /**
     * Clear the field data for obsolete category tree items
     *
     * @param container the published container
     */
    private void clearCategoryTreeFieldDataForContainerItems(ContainerDefinitionVersion container) {
        // Get all category tree definitions that are referenced by published container
        Set<Long> categoryDefinitionVersionIds = new HashSet<>();
        // Collects the definition ids, not version ids, of every category tree node reachable from
        // the container through nested category nodes.
        lookupCategoryTreeNodesRecursively(categoryDefinitionVersionIds,container);

        // Loop through all the items in published database schema
        for (ItemDefinitionVersion version : container.findItemDefinitionVersions()) {
            // loop through the fields of published items
            for (FieldDefinitionVersion field : version.findFieldDefinitionVersions()) {
                // for category tree items clear the field data if the category tree does not exist as a definition id
                if (FieldType.CATEGORYTREEFIELD == field.getFieldType()) {
                    // Builds one statement per category tree field. With schema ws1, item table
                    // item_a, field cat_x and ids {12, 40}, it gives "update ws1.item_a set
                    // cat_x=NULL where cat_x not in ('12','40') and soft_delete_id=0". Here %<s
                    // repeats the field name, and the join supplies the quote-comma-quote
                    // separators between ids.
                    String jpql =
                        String.format("update %s.%s set %s=NULL where %<s not in ('%s') and soft_delete_id=0",
                            container.getContainerSchemaName(),
                            version.getInternalName(),
                            field.getInternalName(),
                            StringUtils.join(categoryDefinitionVersionIds.toArray(), "','")); //$NON-NLS-1$
                    // Fresh criteria with no parameters, since every value is already written into
                    // the statement text.
                    QueryExecutionCriteria criteria = new QueryExecutionCriteria();
                    _dataAccessService.executeDynamicItemHqlQueryUpdate(jpql, criteria);
                }
            }
        }
    }


    private void lookupCategoryTreeNodesRecursively(Set<Long> categoryTreeList, DefinitionVersion categoryTreeNode) {
        // Only category tree nodes are followed further, so a category node nested under a child
        // of another type is not collected.
        for (DefinitionVersion dv : categoryTreeNode.findAllChildren()) {
            if (dv instanceof CategoryTreeNodeDefinitionVersion) {
                categoryTreeList.add(dv.getDefinition().getId());
                lookupCategoryTreeNodesRecursively(categoryTreeList,dv);
            }
        }
    }


    /**
     * If there is a Publish Semaphore then reduce the number of items that are waiting to be published.
     * @param publishedContainerDefinitionVersion Published ContainerDefinitionVersion.
     */
    private void decrementNumberOfItemsBeingPublished(ContainerDefinitionVersion publishedContainerDefinitionVersion) {

        // Nothing happens when no semaphore is held.
        if (_publishSemaphore.get() != null) {

            int numberOfItemJustPublished = publishedContainerDefinitionVersion.findItemDefinitionVersions().size();
            int numberOfItemsBeingPublished = _publishSemaphore.get().getItemsCount();
            // For example, 10 pending items and a container of 4 leaves 6. With 3 pending and 4
            // published, the result is clamped to 0 instead of going negative.
            int remainingItemsToBePublished = numberOfItemsBeingPublished - numberOfItemJustPublished;
            if (remainingItemsToBePublished < 0) {
                remainingItemsToBePublished = 0;
            }
            _publishSemaphore.get().setItemsCount(remainingItemsToBePublished);
        }
    }

    /**
     * Marks the specified container definition version as published.
     * @param draftContainer The container definition version that has been published.
     */
    private void markDraftDefinitionVersionAsPublished(final ContainerDefinitionVersion draftContainer) {

        // No DAO call here: only the draft object changes. This is the counterpart of update and
        // updateContainerNonRecursive, which set clean to false.
        draftContainer.setClean(Boolean.TRUE);
        draftContainer.setUpdatedBy(SystemSessionContext.getUserIdOrComponentId());
        draftContainer.setUpdatedOn(_systemTimeService.getCurrentUtcDateTime());
    }


    private void validate(final ContainerDefinitionVersion draftContainerDefinitionVersion, final boolean performValidation) {

        LOG.info("Validating container: " + draftContainerDefinitionVersion.getExternalName());
        // Name uniqueness is checked first and outside cache access. A duplicate name fails with
        // DUPLICATE_CONTAINER_EXTERNAL_NAME before any publishing log is written.
        validateContainerNameIsUnique(draftContainerDefinitionVersion.getExternalName(), draftContainerDefinitionVersion.getDefinition().getGuid());
        // begin and end of cache access are paired through finally, so a failing validator or log
        // save still ends the access.
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            List<PublishingError> errors = new ArrayList<>();
            // With performValidation false the validator is skipped, but a publishing log is still
            // saved for the definition with an empty error list.
            if (performValidation) {
                errors = _publishingValidator.validate(draftContainerDefinitionVersion);
            }
            final PublishingLog publishingLog = _publishingValidator.savePublishingLog(draftContainerDefinitionVersion.getDefinition().getId(), errors);
            // Any logged error aborts the publish with an InvalidDefinitionException carrying the
            // saved log. Nothing has been merged or persisted for the container at that point.
            if (publishingLog.getErrorsCount() > 0) {
                throw new InvalidDefinitionException(publishingLog);
            }
        } finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }
    }

    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('WORKSPACE')"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('ADDRESS_BOOK')"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('CMDB')"),
            @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('KNOWLEDGE_BASE')"),
            @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#containerCreationLInfo.containerType.equalsIgnoreCase('SERVICE_PORTFOLIO')")
    }
    )
    public ContainerDefinitionVersion createFromTemplateAndPublish(final ContainerCreationLInfo containerCreationLInfo) {
        // Same semaphore rule as publish: captured before the try, so a ConcurrentPublishException
        // does not release another caller's semaphore.
        capturePublishSemaphore();
        try {
            LOG.info("Creating container from scratch: " + containerCreationLInfo.getExternalName());
            final ContainerDefinitionVersion createdVersion = createFromTemplate(containerCreationLInfo);
            // The new draft is published at once with validation and with the bulk flag false, so
            // datamarts are rebuilt and permissions are marked stale even during multiple
            // publishing.
            final ContainerDefinitionVersion containerDefinitionVersion = publishSingleThreaded(createdVersion, false, true);

            try {
                // Snapshot failures are only logged, so the published container is still returned.
                _containerRevertService.takeContainerSnapshot(containerDefinitionVersion.getDefinition().getId());
            } catch (Throwable th) {
                LOG.error("Unable to take container snapshot. Container id: " + containerDefinitionVersion.getDefinition().getId() +
                    ". Container external name: " + containerDefinitionVersion.getExternalName() + ". Reason: " + StackUtils.getStackTraceSummary(th));
            }

            return containerDefinitionVersion;
        } finally {
            // Released only outside multiple publishing, mirroring publish.
            if (!isMultipleContainerPublishingEnabled()) {
                _publishSemaphore.set(null);
                LOG.debug("Released Publish Semaphore in thread " + Thread.currentThread().getId());
            }
        }    	
    	
    }

    @Override
    public List<ContainerL> findLightweightContainersWithItemsBySubtypeAndStatus(final DefinitionSubtype subtype,
                    final DefinitionVersionStatus status, final int offset, final int limit) {
        // Runs the same DAO query as findLightweightContainersBySubtypeAndStatus.
        return _lightweightContainerDao.findBySubtypeAndStatus(subtype, status, offset, limit);
    }

    @Override
    public <T extends DefinitionVersion> List<T> findByTypeAndStatus(final DefinitionType type, final DefinitionVersionStatus status, final int offset,
        final int limit) {
        // Unchecked cast of the DAO list. Element types are not verified, so the caller's T must
        // match what the type filter returns.
        final List<DefinitionVersion> definitionVersions = _definitionVersionDao.findByTypeAndStatus(type, status, offset, limit);				
        return (List<T>)definitionVersions;
    }

    @Override
    public <T extends DefinitionVersion> List<T> findByTypeAndSubtypeAndStatus(final DefinitionType type, final DefinitionSubtype subtype,
        final DefinitionVersionStatus status, final int offset, final int limit) {
        final List<DefinitionVersion> definitionVersions = _definitionVersionDao.findByTypeAndSubtypeAndStatus(type, subtype, status, offset, limit);				
        return (List<T>)definitionVersions;
    }

    @Override
    public List<Long> findDefinitionIdByTypeAndSubtypeAndStatus(final DefinitionType type,  final DefinitionSubtype subtype,
                final DefinitionVersionStatus status, final int offset, final int limit) {
        return _definitionVersionDao.findDefinitionIdByTypeAndSubtypeAndStatus(type, subtype, status, offset, limit);
    }

    @Override
    public List<ContainerL> findLightweightContainersBySubtypeAndStatus (final DefinitionSubtype subtype, final DefinitionVersionStatus status, 
        final int offset, final int limit) {
        return _lightweightContainerDao.findBySubtypeAndStatus(subtype, status, offset, limit);
    }

    public List<ContainerL> findLightweightContainersByStatus (final DefinitionVersionStatus status, final int offset, final int limit) {
        return _lightweightContainerDao.findByStatus(status, offset, limit);
    }

    @Override
    public List<ContainerL> findAllActiveLightweightContainers(final int offset, final int limit) {
        // ACTIVE shortcut over findLightweightContainersByStatus, with the same offset and limit.
        return findLightweightContainersByStatus(DefinitionVersionStatus.ACTIVE, offset, limit);
    }

    @Override
    public <T extends DefinitionVersion> T findActiveVersionByDefinitionId(final long definitionId) {
        // Unchecked cast; a null DAO result is returned as null.
        return (T) _definitionVersionDao.findActiveVersionByDefinitionId(definitionId);
    }

    public Collection<String> findControlsExcludedFromGlobalItem(long itemVersionId, Set<String> targetSubtypes) {
        ItemDefinitionVersion itemVersion = getById(itemVersionId, ItemDefinitionVersion.class);
        // Every link type from the helper is passed along, not only those configured for the item,
        // so the exclusion is worked out against the full list.
        List<LinkTypeDefinitionVersion> linkTypes = _linkTypeHelper.getAllLinkTypes();
        return _definitionBeanUtil.findControlsExcludedFromGlobalItem(itemVersion, targetSubtypes, linkTypes);
    }
    
    public List<DefinitionSubtype> findAllSubtypes(){
        return _definitionSubtypeDao.findAll();
    }

    @Override
    public List<DefinitionSubtype> findSubtypesByDefinitionType(DefinitionType definitionType){
        return _definitionSubtypeDao.findByDefinitionType(definitionType);
    }

    public List<DefinitionSubtype> findChildSubtypes(Long parentId){
        return _definitionSubtypeDao.findChildSubtypes(parentId);
    }

    /**
     * {@inheritDoc}
     * @see com.lorlarix.footprints.business.container.definition.ContainerDefinitionService#countByTypeAndSubtypeAndStatus(com.lorlarix.footprints.core.domain.business.DefinitionType, com.lorlarix.footprints.core.domain.business.DefinitionSubtype, com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus)
     */    
    @Override
    public int countByTypeAndSubtypeAndStatus(final DefinitionType type, final DefinitionSubtype subtype, final DefinitionVersionStatus status) {
        return _definitionVersionDao.countByTypeAndSubtypeAndStatus(type, subtype, status);
    }

    @Override
    public int countByTypeAndStatus(final DefinitionType definitionType, final DefinitionVersionStatus status) {
        return _definitionVersionDao.countByTypeAndStatus(definitionType, status);
    }

    @Override
    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#configurable.id"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#configurable.id"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#configurable.id"),
                              @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#configurable.id"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion != null AND #definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#configurable.id"),
                              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#configurable.id", applyExpression = "#definitionVersion.containerDefinitionVersion != null")
    })
    public void updateConfigurationValues(final DefinitionVersion configurable) {
        // Reloads the persisted version by id, throwing if it is missing, and copies only the
        // configuration setting values from the argument. Other changes on the argument are
        // ignored.
        DefinitionVersion definitionVersion = getDefinitionVersionById(configurable.getId());
        definitionVersion.updateValues(configurable.getConfigurationSettingValues());
        _definitionVersionDao.update(definitionVersion);   	
    }

    @ValidatePermissionAnd( { @ValidatePermission(system=SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#configurable.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')"),
                              @ValidatePermission(system=SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#configurable.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')"),
                              @ValidatePermission(system=SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#configurable.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')"),                              
                            @ValidatePermission(system=SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#configurable.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')"),
                            @ValidatePermission(system=SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#configurable.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')"),
                              @ValidatePermission(container=ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#configurable.id")
    })
    public void deleteConfigurationValues(final DefinitionVersion configurable) {
        // Follows the same steps as updateConfigurationValues: the stored version receives the
        // argument's setting values through updateValues and is saved. Only the permission
        // expressions differ.
        DefinitionVersion definitionVersion = getDefinitionVersionById(configurable.getId());
        definitionVersion.updateValues(configurable.getConfigurationSettingValues());
        _definitionVersionDao.update(definitionVersion);
    }

    private void validateMaxAmountOfContainerChildren(ContainerDefinitionVersion containerDV, DefinitionSubtype containerDS, DefinitionSubtype itemDS) {
        // A null maximum means no limit for this subtype within one container.
        final Integer maxInParent = itemDS.getMaxInParent();
        if(maxInParent != null){
            int subtypeCountInParent = 0;
            for(ItemDefinitionVersion item : containerDV.findItemDefinitionVersions()){
                // Counts the container's items whose subtype equals the new item's subtype.
                if(item.getDefinition().getDefinitionSubtype().equals(itemDS)){
                    ++ subtypeCountInParent;
                }
            }
            // The check runs before the new item is added, so reaching the maximum already fails:
            // with a maximum of 2 and 2 existing items of that subtype, 2 <= 2 throws.
            if(maxInParent <= subtypeCountInParent) {
                // The message parameters are the parent subtype's name, the current count and the
                // item subtype's name. The nested DefinitionSubtypeException carries both
                // subtypes.
                Object[] parameters = new Object[] {itemDS.getParent().getName(), subtypeCountInParent, itemDS.getName()};
                DefinitionSubtypeException definitionSubtypeException = new DefinitionSubtypeException(containerDS, itemDS);
                DefinitionServiceException definitionServiceException = new DefinitionServiceException(ContainerServiceErrorCode.DEFINITION_SUBTYPE_VIOLATION, parameters, definitionSubtypeException);
                throw definitionServiceException;
            }

        }
    }


    @Override
    public Map<FieldDefinitionVersion, FieldDefinitionVersion> matchCompatibleFields(long itemVersionId1, long itemVersionId2) {
        // Both ids must name item versions, or getById throws.
        ItemDefinitionVersion itemVersion1 = getItemDefinitionVersionById(itemVersionId1);
        ItemDefinitionVersion itemVersion2 = getItemDefinitionVersionById(itemVersionId2);
        Set<FieldDefinitionVersion> fieldVersions1 = itemVersion1.findFieldDefinitionVersions();
        Set<FieldDefinitionVersion> fieldVersions2 = itemVersion2.findFieldDefinitionVersions();

        // The matcher returns a pair. Only its first element, the map between compatible fields,
        // is returned, through a raw Map cast.
        return (Map) _fieldMatcher.match(fieldVersions1, fieldVersions2).getFirstElement();
    }

    @ValidatePermissionAnd( { @ValidatePermission(system=SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')"),
                              @ValidatePermission(system=SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')"),
                              @ValidatePermission(system=SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')"),
                            @ValidatePermission(system=SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')"),
                            @ValidatePermission(system=SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')"),
                            @ValidatePermission(container=ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#containerDefinitionVersion.id")})
    public ContainerDefinitionVersion updateContainerNonRecursive(ContainerDefinitionVersion containerDefinitionVersion) {
        _definitionVersionUpdateHelper.normalizeNameAndDescription(containerDefinitionVersion);
        // The name is normalized before the uniqueness check, so the trimmed value is compared.
        // Other versions of the same definition may share it.
        validateContainerNameIsUnique(containerDefinitionVersion.getExternalName(), containerDefinitionVersion.getDefinition().getGuid());

        DefinitionVersion definitionVersion = _definitionVersionDao.findById(containerDefinitionVersion.getId());
        // The persisted version is edited instead of the argument, so only the attributes copied
        // below change. The id must name a container version whose definition type is CONTAINER;
        // otherwise Validate throws IllegalArgumentException.
        Validate.isTrue(definitionVersion instanceof ContainerDefinitionVersion);
        ContainerDefinitionVersion containerVersion = (ContainerDefinitionVersion)definitionVersion;

        Validate.isTrue(DefinitionType.CONTAINER == containerVersion.getDefinition().getDefinitionType());
        containerVersion.setDescription(containerDefinitionVersion.getDescription());
        containerVersion.setExternalName(containerDefinitionVersion.getExternalName());
        containerVersion.setListsOfProhibitedFileExtensions(containerDefinitionVersion.getListOfProhibitedFileExtensions());
        containerVersion.setItemTerm(containerDefinitionVersion.getItemTerm());
        containerVersion.setItemTermName(containerDefinitionVersion.getItemTermName());
        containerVersion.setItemTermPluralName(containerDefinitionVersion.getItemPluralName());

        // The template export GUID is written only when the stored one is blank, so once it is
        // set, this method does not replace it.
        if (StringUtils.isBlank(containerVersion.getDefinition().getTemplateExportGuid())) {
            containerVersion.getDefinition().setTemplateExportGuid(containerDefinitionVersion.getDefinition().getTemplateExportGuid());
        }

        // Set to false here; markDraftDefinitionVersionAsPublished sets it back to true on the
        // next publish.
        containerVersion.setClean(false);

        Boolean isAssetCoreEnabledForWorkspace = containerDefinitionVersion.getIsAssetCoreEnabledForWorkspace();

        // Asset setup runs only for an explicit TRUE. For null or FALSE it is skipped, yet the
        // flag is still stored as given below, and turning it off creates or removes nothing in
        // this method.
        if (isAssetCoreEnabledForWorkspace != null && isAssetCoreEnabledForWorkspace) {
            setUpAssetCoreForContainer(containerVersion);
        }

        containerVersion.setIsAssetCoreEnabledForWorkspace(isAssetCoreEnabledForWorkspace);

        return (ContainerDefinitionVersion)_definitionVersionDao.update(containerVersion);
    }
    
    private void setUpAssetCoreForContainer(ContainerDefinitionVersion containerVersion) {

        // Needs the optional asset management bean. The asset item it creates and links is
        // attached to the container as a child in memory; the save happens in the caller.
        ItemDefinitionVersion assetVersion = _assetManagementAdministrationService.createAndLinkAssetDefinition(containerVersion);
        containerVersion.addChildDefinitionVersion(assetVersion);
    }

    public Map<ContainerDefinitionVersion, Collection<ItemDefinitionVersion>> getAllowedContainersByLinkType(final Long ownerContainerVersionId, final DefinitionSubtype ownerDefinitionSubtype, final Long linkTypeVersionId) {
        // The id is expected to name a link type version; any other subclass makes the cast throw
        // ClassCastException.
        LinkTypeDefinitionVersion linkTypeVersion = (LinkTypeDefinitionVersion)_definitionVersionDao.findById(linkTypeVersionId);
        return _relationshipHelper.findAllowedContainersByLinkType(ownerContainerVersionId, ownerDefinitionSubtype, linkTypeVersion);
    }

    @ValidatePermissionAnd( { @ValidatePermission(system=SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.associatedContainerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#containerType.id"),
                              @ValidatePermission(system=SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.associatedContainerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#containerType.id"),
                              @ValidatePermission(system=SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.associatedContainerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#containerType.id"),
    							@ValidatePermission(system=SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.associatedContainerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#containerType.id"),
        						@ValidatePermission(system=SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.associatedContainerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#containerType.id"),
                              @ValidatePermission(container=ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#containerType.id")
    })
    public void updateContainerTypeConfiguration(final ContainerTypeDefinitionVersion containerType) {
        // Delegates so that container types share the configuration value logic; only the
        // permission annotations differ.
        updateConfigurationValues(containerType);
    }

    public List<FieldDefinitionVersionInfo> findFieldInfoBySubtypeName(final String subtypeName) {
        DefinitionSubtype subtype = _subtypeFinder.getDefinitionSubtypeByName(subtypeName);
        // An unknown name, for which the finder returns null, and an existing non-ITEM subtype
        // both end in INVALID_SUBTYPE_NAME.
        if (subtype != null && subtype.getDefinitionType() == DefinitionType.ITEM) {
            Map<String, FieldDefinitionVersionInfo> fieldDefinitionVersionInfos = Maps.newHashMap();
            // ACTIVE and DRAFT items of the subtype are merged together, so a field that exists
            // only in an unpublished draft still appears.
            List<ItemDefinitionVersion> activeItems = findByTypeAndSubtypeAndStatus(DefinitionType.ITEM, subtype, DefinitionVersionStatus.ACTIVE, 0, 0);
            List<ItemDefinitionVersion> draftItems = findByTypeAndSubtypeAndStatus(DefinitionType.ITEM, subtype, DefinitionVersionStatus.DRAFT, 0, 0);
            List<ItemDefinitionVersion> items = Lists.newArrayList();
            if (activeItems != null) {
                items.addAll(activeItems);	
            }
            if (draftItems != null) {
                items.addAll(draftItems);	
            }
            // Fields are deduplicated across all items in the shared map, keyed by their
            // lower-cased common name.
            for (ItemDefinitionVersion item : items) {
                addFieldInfoFromItemDefinition(item, fieldDefinitionVersionInfos);
                }

            List<FieldDefinitionVersionInfo> fieldValueList = Lists.newArrayList(fieldDefinitionVersionInfos.values());
            Collections.sort(fieldValueList, new Comparator<FieldDefinitionVersionInfo>() {
                @Override
                public int compare(final FieldDefinitionVersionInfo o1, final FieldDefinitionVersionInfo o2) {
                    // Sorted by external name in case-sensitive String order, so uppercase
                    // initials come before lowercase ones.
                    return o1.getExternalName().compareTo(o2.getExternalName());
                }
            });

            return fieldValueList;
        }
        throw new ContainerServiceException(ContainerServiceErrorCode.INVALID_SUBTYPE_NAME);
	
    }

    public List<FieldDefinitionVersionInfo> findFieldInfoByItemAndLinkType(final long itemDefinitionVersionId, final long linkTypeId) {
        Map<String, FieldDefinitionVersionInfo> fieldDefinitionVersionInfos = Maps.newHashMap();
        // linkTypeId is a definition id, and its ACTIVE version's id is what the relationship
        // helper receives. A link type without an active version cannot be used here.
        DefinitionVersion linkTypeDefinitionVersion = findActiveVersionByDefinitionId(linkTypeId);
        Long linkTypeVersionId = linkTypeDefinitionVersion.getId();
        Set<ItemDefinitionVersion> items = getRelatedItemDefinitionVersions(itemDefinitionVersionId, linkTypeVersionId);
        for (ItemDefinitionVersion item : items) {
            // Uses the same merge rules as findFieldInfoBySubtypeName, over the items related
            // through the link type.
            addFieldInfoFromItemDefinition(item, fieldDefinitionVersionInfos);
        }
        List<FieldDefinitionVersionInfo> fieldValueList = Lists.newArrayList(fieldDefinitionVersionInfos.values());
        Collections.sort(fieldValueList, new Comparator<FieldDefinitionVersionInfo>() {
            @Override
            public int compare(final FieldDefinitionVersionInfo o1, final FieldDefinitionVersionInfo o2) {
                return o1.getExternalName().compareTo(o2.getExternalName());
            }
        });
        return fieldValueList;
    }

    private void addFieldInfoFromItemDefinition(final ItemDefinitionVersion item, Map<String, FieldDefinitionVersionInfo> fieldNames) {
	    Set<FieldDefinitionVersion> itemFields = FieldsDefinitionHelper.findFieldDefinitionVersions(item);
        for (FieldDefinitionVersion fieldDefinitionVersion : itemFields) {
            // Internal fields are skipped and never offered.
            if (fieldDefinitionVersion.getIsInternal()) {
                continue;
            }
            // Normalization changes the field object itself, not a copy.
            _definitionVersionUpdateHelper.normalizeNameAndDescription(fieldDefinitionVersion);

            String externalName = fieldDefinitionVersion.getExternalName();
            String commonName = externalName;
            FieldRole fieldRole = fieldDefinitionVersion.getFieldRole();
            // A field role wins over the external name. Two differently named fields with the same
            // role share one entry under the role's translated name.
            if (fieldRole != null) {
                commonName = fieldRole.getTranslatedName();
            }
            // Ignore the case
            String key = commonName.toLowerCase();
            // Values are copied and sorted for each field; that copy is what a later merge may
            // filter.
            List<ValueDefinitionVersion> valueDefinitions = getAndSortValues(fieldDefinitionVersion);
            FieldDefinitionVersionInfo field = fieldNames.get(key);
            // The first occurrence of a key builds the entry from this field's internal name,
            // external name, type and logical data type. Later occurrences only rename the entry
            // to the common name and merge their values.
            if (field == null) {
                String intenalName = fieldDefinitionVersion.getInternalName();
                FieldType fieldType = fieldDefinitionVersion.getFieldType();
                FieldDefinitionVersionInfo fieldInfo = new FieldDefinitionVersionInfo(intenalName, externalName, fieldType,
                        fieldDefinitionVersion.getLogicalDataType());
                fieldInfo.getValueDefinitions().addAll(valueDefinitions);
                fieldNames.put(key, fieldInfo);
                fieldInfo.setItemDefinitionVersionId(item.getItemDefinitionId());
                // A created-on field also adds a second entry, keyed by the lower-cased translated
                // "Age of Ticket" name, with no type. fieldInfo is reassigned, so the next item id
                // assignment goes to that extra entry.
                if (fieldDefinitionVersion.getFieldRole() != null && fieldDefinitionVersion.getFieldRole().equals(FieldRole.ATTRIBUTE_CREATED_ON)) {
                    // add Creation date twice: one with field name "Created On" and another one with name "Age of
                    // Ticket"
                    fieldInfo = new FieldDefinitionVersionInfo(ReservedFieldName.AGE_OF_TICKET.name(),
                            EnumTranslationHelper.getTranslatedName(ReservedFieldName.AGE_OF_TICKET), null, null);
                    fieldNames.put(fieldInfo.getExternalName().toLowerCase(), fieldInfo);
                }
                // add the item definition id to the field info
                fieldInfo.setItemDefinitionVersionId(item.getItemDefinitionId());
            } else {
                // Update the external name of the Common field to be the common externam name
                field.setExternalName(commonName);
                // Add any value definitions which are not currently in list
                mergeValueDefinitions(field.getValueDefinitions(), valueDefinitions);
            }
        }
	}


    /**
     * Adds any missing value definitions to a list
     * 
     * @param valueDefinitions - The list of value definitions to update
     * @param newValueDefinitions - The list of new value definitions to add
     */
    private void mergeValueDefinitions(final List<ValueDefinitionVersion> valueDefinitions, final List<ValueDefinitionVersion> newValueDefinitions) {
        // Early return if there is nothing to add
        if (newValueDefinitions == null) {
            return;
        }
    
        // Filter existing value definitions from new value definitions
        final Map<String, ValueDefinitionVersion> values = Maps.uniqueIndex(valueDefinitions, new Function<ValueDefinitionVersion, String>() {
            @Override
            public String apply(final ValueDefinitionVersion from) {
                if (from != null) {
                    return from.getExternalName();
                }
                return "";
            }
        });
        // CollectionUtils.filter removes in place every new value whose external name is already
        // indexed. For example, existing {High, Low} and new {Low, Medium} leave only Medium to
        // append. The list filtered is the caller's sorted copy, not the field's own collection.
        CollectionUtils.filter(newValueDefinitions, new Predicate() {
            @Override
            public boolean evaluate(final Object object) {
                return !(values.containsKey(((ValueDefinitionVersion)object).getExternalName()));
            }
        });
    
        // Add the filtered list to the existing list of value definitions
        valueDefinitions.addAll(newValueDefinitions);
    }


    /**
     * Get all of the possible values for a field. The values are in the expected display order
     * 
     * @param field - The field definition version
     * 
     * @return All of the possible values for a field. The values are in the expected display order
     */
    private List<ValueDefinitionVersion> getAndSortValues(FieldDefinitionVersion field) {

        // Copies the possible values into a new list, so sorting does not reorder the field's own
        // collection. ValueComparator follows the field's sort type.
        List<ValueDefinitionVersion> possibleValues = new ArrayList<>(field.getPossibleValues());
        Collections.sort(possibleValues, new ValueComparator(field.getSortType()));
        return possibleValues;
    }

    @Override
    public List<RelationshipInfo> getRelatedItemDefinitions(long containerDefinitionVersionId, long linkTypeId) {
        return _relationshipHelper.getRelationshipInfos(containerDefinitionVersionId, linkTypeId);
    }

    @Override
    public List<RelationshipInfo> getRelatedItemDefinitionsForAllLinkTypes(long containerDefinitionVersionId) {
        return _relationshipHelper.getRelationshipInfosForAllLinkTypes(containerDefinitionVersionId);
    }

    @Override
    public String createRelationship(long linkType, long node1Id, long node2Id, String fromRoleName) {
        // Creation and deletion of relationships are delegated to RelationshipHelper; the returned
        // string comes straight from it.
        return _relationshipHelper.createRelationship(linkType, node1Id, node2Id, fromRoleName);
    }

    public void deleteRelationship(long linkType, long node1Id, long node2Id){
        _relationshipHelper.deleteRelationship(linkType, node1Id, node2Id);
    }

    public Set<FieldDefinitionVersion> getLinkControlGridFields(Long itemId, Long linkTypeId) {
        return _relationshipHelper.findAllAssociatedFieldsByLinkType(itemId, linkTypeId);
    }

    @Override
    public Set<ItemDefinitionVersion> getRelatedItemDefinitionVersions(Long itemDefinitionVersionId, Long linkTypeId) {
        return _relationshipHelper.findAssociatedItemVersionsByLinkType(itemDefinitionVersionId, linkTypeId);
    }

    public Multimap<ContainerDefinitionVersion, ItemDefinitionVersion> collectRelatedContainersByLinkControl(Long linkControlVersionId) {
        return _relationshipHelper.findAllFromAndToAssociatedContainersAndItemsForLinkControl(linkControlVersionId);
    }
	
    @Override
    public Set<ItemDefinitionVersion> getRelatedItemDefinitionVersions(final Long itemDefinitionId, final Set<Long> linkTypeIds) {		
        // Unions the related item versions over every link type id. Duplicates collapse in the
        // HashSet, and an empty id set gives an empty result.
        Set<ItemDefinitionVersion> itemDefinitionVersions = new HashSet<>();
        for (Long linkTypeId : linkTypeIds) {
            Set<ItemDefinitionVersion> relatedItemDefinitionVersions = _relationshipHelper.findAssociatedItemVersionsByLinkType(itemDefinitionId, linkTypeId);
            itemDefinitionVersions.addAll(relatedItemDefinitionVersions);
        }
        return itemDefinitionVersions;
    }

    public Map<ContainerDefinitionVersion, Collection<ItemDefinitionVersion>> getRelatedContainersByLinkType(final Long linkTypeId, final Long itemDefinitionId) {
        return _relationshipHelper.findAssociatedContainersAndItemsForItemAndLinkType(itemDefinitionId, linkTypeId);
    }

    public FieldDefinitionVersion deriveFieldFromSharedOne(FieldDefinitionVersion sharedFieldId) {
        return _shareGroupDefinitionHelper.deriveFieldFromSharedOne(sharedFieldId);
    }

    public Set<FieldDefinitionVersion> getSharedFieldsByContainer(long containerId) {
        return _shareGroupDefinitionHelper.getSharedFieldsByContainer(containerId);
    }

    public ContainerTypeDefinitionVersion getContainerType(final DefinitionSubtype subtype) {
        // Takes the first ACTIVE container type of the subtype, with offset 0 and limit 1. An
        // empty result throws DEFINITION_SUBTYPE_NOT_FOUND.
        List<ContainerTypeDefinitionVersion> containerTypeDefinitionVersions = findByTypeAndSubtypeAndStatus(DefinitionType.CONTAINER_TYPE, subtype, DefinitionVersionStatus.ACTIVE, 0, 1);
        if(containerTypeDefinitionVersions.isEmpty()){
            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_SUBTYPE_NOT_FOUND); 
        }
        return containerTypeDefinitionVersions.get(0);
    }

    public ContainerTypeDefinitionVersion getContainerType(final String subtype) {
        // The finder's result, which may be null, is passed unchecked to the overload above.
        DefinitionSubtype definitionSubtype = _subtypeFinder.getDefinitionSubtypeByName(subtype);
        return getContainerType(definitionSubtype);
    }

    public List<ContainerTypeDefinitionVersion> getAllContainerTypes() {
       return findByTypeAndStatus(DefinitionType.CONTAINER_TYPE, DefinitionVersionStatus.ACTIVE, -1, -1);
    }
    
    private List<FieldDefinitionVersionInfo> getFieldInfoFromItemDefinition(final ItemDefinitionVersion item) {
	    List<FieldDefinitionVersionInfo> infoList = Lists.newArrayList();
		Set<FieldDefinitionVersion> itemFields = FieldsDefinitionHelper.findFieldDefinitionVersions(item);
		for (FieldDefinitionVersion fieldDefinitionVersion : itemFields) {
			String intenalName = fieldDefinitionVersion.getInternalName();
			String externalName = fieldDefinitionVersion.getExternalName();
			FieldType fieldType = fieldDefinitionVersion.getFieldType();
			FieldDefinitionVersionInfo fieldInfo = new FieldDefinitionVersionInfo(intenalName, externalName, fieldType, fieldDefinitionVersion.getLogicalDataType());
        	infoList.add(fieldInfo);
		}
        return infoList;
	}

	protected DefinitionVersion cloneDefinition(ContainerDefinitionVersion draftDefinition) {
	    // Deep copy through Java serialization: every object reachable from the draft must be
	    // Serializable, and the copy shares no instances with the draft.
	    return (DefinitionVersion)SerializationUtils.clone(draftDefinition);
    }

    @Override
    public ContainerL getLightweightContainerByDefinitionIdAndStatus(final Long definitionId, final DefinitionVersionStatus status) {
        return _lightweightContainerDao.getByDefinitionIdAndStatus(definitionId, status);
    }

    public ContainerL getLightweightContainerByDefinitionIdAndStatusWithItems(final Long definitionId, final DefinitionVersionStatus status) {
        return getLightweightContainerByDefinitionIdAndStatus(definitionId, status);
    }

    /**
     * 
     * @param itemDefinitionVersion - The {@link ItemDefinitionVersion} that is being added to the container
     * @param containerId - The id of the container the item is being added to
     * 
     * @return The newly persisted {@link ItemDefinitionVersion}
     */
    ItemDefinitionVersion addItem(final ItemDefinitionVersion itemDefinitionVersion, final long containerId, boolean validateDefinition) {
        // The id must name a container version. A missing one throws
        // DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID, and another subclass fails the cast with
        // ClassCastException.
        ContainerDefinitionVersion containerDV = (ContainerDefinitionVersion) _definitionVersionDao.findById(containerId);

        if (containerDV == null) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID, containerId);
        }
        DefinitionSubtype containerDS = containerDV.getDefinition().getDefinitionSubtype();
        DefinitionSubtype itemDS = itemDefinitionVersion.getDefinition().getDefinitionSubtype();
        // Subtype limits are checked against the container's current items before the new item is
        // attached.
        validateMaxAmountOfContainerChildren(containerDV, containerDS, itemDS);
        _definitionVersionUpdateHelper.normalizeNameAndDescription(itemDefinitionVersion);
        // The item is attached in memory first, then persisted as DRAFT through add, and only then
        // is the container saved, so the saved container includes the persisted item.
        containerDV.addItemDefinitionVersion(itemDefinitionVersion);

        final ItemDefinitionVersion itemDV = add(itemDefinitionVersion);
        _definitionVersionDao.update(containerDV);

        // Rules are validated after both saves, so a failure here is thrown once the item and
        // container have already been written.
        if (validateDefinition) {
            _ruleDefinitionValidator.validateRulesOnGraph(itemDV);
        }
        return itemDV;
    }

    @ValidatePermissionAnd(
			{
					@ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#shareGroup.id"),
					@ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#shareGroup.id"),
					@ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#shareGroup.id"),
					@ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#shareGroup.id"),
					@ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#shareGroup.id"),
					@ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#shareGroup.id")
			}
    )
    public ShareGroupDefinitionVersion updateShareGroup(ShareGroupDefinitionVersion shareGroup) {
        return _shareGroupDefinitionHelper.updateShareGroup(shareGroup);
    }

	public Set<FieldDefinitionVersion> addSharedFieldsToItems(Map<Long, List<FieldDefinitionVersion>> fieldDefinitionVersions) {
		Set<FieldDefinitionVersion> result = new HashSet<>();
		boolean areNewFieldsAdded = false;
		ContainerDefinitionVersion persistedContainer = null;
		// The loop keeps the container of whichever entry it visits last, so all keys are expected
		// to belong to one container. Each key is still loaded, so an unknown id or a non-item id
		// throws.
		for (Map.Entry<Long, List<FieldDefinitionVersion>> entry : fieldDefinitionVersions.entrySet()) {
			Long itemId = entry.getKey();
			ItemDefinitionVersion item = getById(itemId, ItemDefinitionVersion.class);
			persistedContainer = item.getContainerDefinitionVersion();
		}
		if (persistedContainer != null) {
			// Fields are added by matching the container's item ids with the map keys; keys with
			// no item in that container add nothing. For example, {7: [f1], 9: [f2]} with items 7
			// and 9 in the container adds f1 to 7 and f2 to 9 and returns {f1, f2}.
			for (ItemDefinitionVersion item : persistedContainer.findItemDefinitionVersions()) {
				List<FieldDefinitionVersion> fieldsToAdd = fieldDefinitionVersions.get(item.getId());
				if (fieldsToAdd != null) {
					item.addFieldDefinitionVersions(fieldsToAdd);
					result.addAll(fieldsToAdd);
					areNewFieldsAdded = true;
				}
			}
		}
		// Internal names are set and the container is saved once, and only if something was added.
		// An empty map returns an empty set without touching the DAO.
		if (areNewFieldsAdded) {
			_internalNameNormalizer.changeInternalNameForItemAndFieldsAndRules(persistedContainer);
			_definitionVersionDao.update(persistedContainer);
		}
		return result;
	}

	public void removeSharedFieldsFromItems(List<Long> fieldIds, List<Long> itemIds) {
		List<ItemDefinitionVersion> items = Lists.newArrayList();
		// All items are loaded before any delete, so an invalid item id fails before anything is
		// removed.
		for (Long itemId : itemIds) {
			items.add(getById(itemId, ItemDefinitionVersion.class));
		}
		for (Long fieldId : fieldIds) {
			// Each shared field is matched in every item by its definition GUID, and the item's
			// copy is deleted together with its children.
			FieldDefinitionVersion sharedField = getById(fieldId, FieldDefinitionVersion.class);
			for (ItemDefinitionVersion item : items) {
				FieldDefinitionVersion field = item.getFieldByDefinitionGuid(sharedField.getGuid()).get();
				if (field != null) {
					_definitionDeleteHelper.deleteDefinitionVersionRecursively(field);
				}
			}
		}
	}
	

	public Map<FieldDefinitionVersion, Collection<ItemDefinitionVersion>> findAssociatedItemsForSharedFields(ShareGroupDefinitionVersion shareGroup) {
		Multimap<FieldDefinitionVersion, ItemDefinitionVersion> associatedItems = HashMultimap.create();
		Map<String, FieldDefinitionVersion> sharedFieldGuidMap = Maps.newHashMap();
		// Indexes the shared fields by GUID, then walks every field of every item in the share
		// group's container. A field whose shared owner id equals one of those GUIDs links its
		// item to that shared field.
		for (FieldDefinitionVersion sharedField : shareGroup.findFieldDefinitionVersions()) {
			sharedFieldGuidMap.put(sharedField.getGuid(), sharedField);
		}
		ContainerDefinitionVersion container = shareGroup.getContainerDefinitionVersion();
		for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
			for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
				if (field.getSharedFieldOwnerId() != null) {
					FieldDefinitionVersion sharedField = sharedFieldGuidMap.get(field.getSharedFieldOwnerId());
					if (sharedField != null) {
						associatedItems.put(sharedField, item);
					}
				}
			}
		}
		// HashMultimap stores each field and item pair once, and asMap returns Guava's live map
		// view over it.
		return associatedItems.asMap();
	}

    @ValidatePermissionAnd( { @ValidatePermission(system=SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#container.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')"),
            @ValidatePermission(system=SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#container.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')"),
            @ValidatePermission(system=SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#container.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')"),
            @ValidatePermission(system=SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#container.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')"),
            @ValidatePermission(system=SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#container.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')")
    })
	public ContainerDefinitionVersion createContainer(ContainerDefinitionVersion container) {
		// Persists the container as DRAFT through add. The annotations here cover only the five
		// subtype system permissions.
		return add(container);
	}

    public int countPublishingLogsByContainerDefinitionIds(final List<Long> containerDefinitionIds) {
        return _publishingLogDao.countByContainerDefinitionIds(containerDefinitionIds);
    }

    public List<PublishingLog> findPublishingLogsByContainerDefinitionIds(final List<Long> containerDefinitionIds, final int offset,
        final int limit) {
        return _publishingLogDao.findByContainerDefinitionIds(containerDefinitionIds, offset, limit);
    }

    public PublishingLog findLatestPublishingLogByContainer(final Long containerDefinitionId) {
        return _publishingLogDao.findLatestByContainer(containerDefinitionId);
    }

    public List<PublishingError> findPublishingErrorsByLog(final long publishingLogId) {
        return _publishingErrorDao.findByPublishingLogId(publishingLogId);
    }


    /**
     * Captures the semaphore used for publish requests. If the Publish Semaphore is null then it is set to a new
     * Publish Semaphore.<br>
     * If the Publish Semaphore was already set then a {@link ConcurrentPublishException} is thrown to notify the caller
     * than publishing is in progress.
     * 
     * @throws ConcurrentPublishException
     *             if Publish Semaphore is already set.
     *             <p/>
     */
    private void capturePublishSemaphore() {
        // Re-entry: a thread that began multiple publishing passes straight through and keeps the
        // same semaphore.
        if (isMultipleContainerPublishingEnabled()
            && _publishSemaphore.get().getSemaphoreHolderThreadId() == Thread.currentThread().getId()) {
            return;
        } else if (_publishSemaphore.compareAndSet(null, new PublishRequestSemaphore())) {
            LOG.debug("Captured publish semaphore in thread " + Thread.currentThread().getId());
            try {
                // If recording the requestor fails, the captured semaphore is cleared before
                // rethrowing, so it is not left held with no publish running.
                _publishSemaphore.get().setCurrentPublishRequestor(SystemSessionContext.getUserLoginOrComponentName());
            } catch (RuntimeException ex) {
                // If there is any exception after semaphore is captured, it should be realeased
                _publishSemaphore.set(null);
                LOG.error("Released Publish Semaphore by exception in thread " + Thread.currentThread().getId());
                throw ex;
            }
            Validate.notNull(_publishSemaphore.get(), "Could not acquired Publishing Semaphore.");
        } else {
            // Any other caller, including another thread during multiple publishing, gets a
            // ConcurrentPublishException carrying the holder's requestor and remaining time.
            LOG.warn("Publishing Semaphore could not be acquired because of ongoing publishing executed by {0}",
                _publishSemaphore.get().getCurrentPublishRequestor());
            throw new ConcurrentPublishException(_publishSemaphore.get().getCurrentPublishRequestor(), _publishSemaphore.get().getRemainingTime());
        }
    }

    /**
     * Checks if there is a publish request already in progress in this node.<br>
     * Returns a boolean value indicating if there is a publish request in progress
     * 
     * @return true if publishing is currently in progress in this node, false otherwise
     */
    @Override
    public boolean isPublishingInProgress() {
        return _publishSemaphore.get() != null;
    }

    public Multimap<ContainerDefinitionVersion, ItemDefinitionVersion> collectRelatedContainers(final Long itemDefinitionVersionId,
                    final Long linkTypeId) {
        return _relationshipHelper.findAllFromAndToAssociatedContainersAndItems(itemDefinitionVersionId, linkTypeId);
    }

    /**
     * Parses the given string into a template through TemplateHelper; no entitlement check is made
     * in this method.
     */
    public ContainerTemplate newContainerTemplateFromXml(final String document) {
        return _templateHelper.newContainerTemplateFromXml(document);
    }

    @Override
    public ContainerTemplate buildContainerTemplate(final Long id, final DefinitionVersionStatus status) {
        final ContainerDefinitionVersion container = findDefinitionVersionByDefinitionIdAndStatus(id, ContainerDefinitionVersion.class, status);

        // The entitlement check runs inside the try. A refused export is also logged and rethrown
        // as UNABLE_TO_EXPORT_CONTAINER, with the current UTC time, the container name and the
        // cause's message.
        try {
            entitleExport(container);
            return _templateHelper.buildContainerTemplate(container);
        } catch (Throwable ex) {
            LOG.error(ex, "Unable to export template. Container Definition Version Id = {0}. Definition Version Status = {1}", id, status);
            throw new ContainerServiceException(ContainerServiceErrorCode.UNABLE_TO_EXPORT_CONTAINER, new Object[] {_systemTimeService.getCurrentUtcDateTime(),
                container.getExternalName(), ex.getLocalizedMessage()}, ex);
        }
    }

    @ValidatePermissionAnd( { @ValidatePermission(system = SystemPermission.WORKSPACE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('WORKSPACE')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.ADDRESSBOOK_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('ADDRESS_BOOK')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.CMDB_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('CMDB')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
						        @ValidatePermission(system = SystemPermission.KNOWLEDGEBASE_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('KNOWLEDGE_BASE')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(system = SystemPermission.SERVICE_PORTFOLIO_ADMINISTRATION, applyExpression = "#definitionVersion.containerDefinitionVersion.definition.definitionSubtype.name.equalsIgnoreCase('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#containerDefinitionVersionId"),
                              @ValidatePermission(container = ContainerPermission.ADMINISTRATION, definitionVersionIdExpression = "#containerDefinitionVersionId") })
    public void applyTemplateToExistingContainer(final ContainerTemplate containerTemplate, final Long containerDefinitionVersionId) {
            _templateHelper.applyTemplateToExistingContainer(containerTemplate, containerDefinitionVersionId);
    }

    @Override
    public <T extends DefinitionVersion> T findDefinitionVersionByDefinitionGuidAndStatus(final String fieldDefinitionGuid, final DefinitionVersionStatus versionStatus) {
        List<DefinitionVersion> defVersions;

        // ACTIVE uses a dedicated query. Any other status loads every version of the GUID and
        // returns the first one with that status, or null if none matches. A null status throws
        // NullPointerException at the equals call.
        if(versionStatus.equals(DefinitionVersionStatus.ACTIVE)) {
            defVersions = _definitionVersionDao.findActiveVersionByDefinitionGuid(fieldDefinitionGuid);
        } else {
            defVersions = _definitionVersionDao.findByDefinitionGuid(fieldDefinitionGuid);
        }

        for (DefinitionVersion defVer : defVersions) {
            if (defVer.getDefinitionVersionStatus() == versionStatus) {
                return (T)defVer;
            }
        }

        return null;
    }

    public CategoryTreeNodeDefinitionVersion findActiveCategoryTreeByDefinitionId(long definitionId) {
        return (CategoryTreeNodeDefinitionVersion) findActiveVersionByDefinitionId(definitionId);
    }

    public CategoryTreeNodeDefinitionVersion findCategoryTreeNodeDefinitionVersionById(long categoryTreeNodeDefinitionVersionId) {
        try{
            // Missing ids and non-category versions both come back as null instead of throwing.
            return getById(categoryTreeNodeDefinitionVersionId, CategoryTreeNodeDefinitionVersion.class);
        } catch (DefinitionServiceException ex) {
            return null;
        }
    }

    public CategoryTreeNodeDefinitionVersion findCategoryTreeNodeDefinitionVersionByIdAndStatus(final long categoryTreeNodeDefinitionId, final DefinitionVersionStatus status) {
        try{
            // SUPERSEDED is answered with null without a lookup. Other statuses return null when
            // the version is absent or of another type.
            if(status.equals(DefinitionVersionStatus.SUPERSEDED)) {
                return null;
            }
            return getDefinitionVersionByDefinitionIdAndStatus(categoryTreeNodeDefinitionId, CategoryTreeNodeDefinitionVersion.class, status);
        } catch (DefinitionServiceException ex) {
            return null;
        }
    }
    
	public List<QuickTemplateDefinitionVersion> findQuickTemplatesForItemByLinkType(long itemDefinitionVersionId, long linkTypeId) {
		return _quickTemplateHelper.findQuickTemplatesForItemByLinkType(itemDefinitionVersionId, linkTypeId);
	}

	@Override
	public void beginMultipleContainerPublishing(final int totalNumberOfItemsInContainersToBePublished) {
        // The order matters: capturing sets the semaphore, and only then are the multi flag, total
        // item count and holder thread id recorded. After that, publish calls on this thread
        // re-enter capturePublishSemaphore and leave the semaphore held. For example, containers
        // of 5, 4 and 6 items start the count at 15, which each publish decrements.
        capturePublishSemaphore();
        _publishSemaphore.get().setMultipleContainerPublishing(true);
        _publishSemaphore.get().setItemsCount(totalNumberOfItemsInContainersToBePublished);
        _publishSemaphore.get().setSemaphoreHolderThreadId(Thread.currentThread().getId());
        return;
     }

	@Override
    public void endMultipleContainerPublishing() {
        // Clears the semaphore unconditionally, without checking which thread holds it.
        _publishSemaphore.set(null);
        return;
    }
	
	/**
     * Checks the datastore whether exactly one definition version with the given id has the specified publishing guid.
     *
     * @param guid - the value to check
     * @param definitionVersionId - ID of DefinitionVersion (Item) that owns guid.
     * @return true if the publishing guid belongs to the given definition version, false otherwise
     */
	public boolean isPublishingGuidValidForItem(String guid, long definitionVersionId) {
        // A named query counts the definition versions with this id whose publishingGuid setting
        // equals guid. Exactly one match means valid; zero matches gives false.
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.addQueryParameter("configurationSettingsConstant","publishingGuid");
        criteria.addQueryParameter("value",guid);
        criteria.addQueryParameter("versionId", definitionVersionId);
        Number numberOfDefinitionVersions = (Number)_dataAccessService.executeNamedQueryWithUniqueResult("DefinitionVersion.countDefinitionVersionsByConfigurationSettingAndId", criteria);
        return numberOfDefinitionVersions.longValue() == 1L;
    }
	
    /**
     * Checks if multiple container publishing is enabled. Multiple container publishing is enabled if
     * the current Publish Semaphore is flagged for multiple container publishing.
     *
     * @return true if multiple container publishing is enabled for this node, false otherwise
     */
    private boolean isMultipleContainerPublishingEnabled() {
        if (_publishSemaphore.get() != null) {
        	return _publishSemaphore.get().getMultipleContainerPublishing();
        } else {
        	return false;
        }
    }
    
    public Collection<NotificationTemplateDefinitionVersion> findNotificationTemplatesByItemId(long itemDefinitionVersionId) {
        final ItemDefinitionVersion item = getById(itemDefinitionVersionId, ItemDefinitionVersion.class);
        Collection<NotificationTemplateDefinitionVersion> notificationTemplates = item.findNotificationTemplateDefinitionVersions();
        // Load the associations of each notification template
        for (final NotificationTemplateDefinitionVersion notification : notificationTemplates) {
            // Reading the size loads each template's associations before the collection is
            // returned. NopUtils.unused only keeps the count referenced.
            final int count = notification.getAssociations().size();
            NopUtils.unused(count);
        }
        return notificationTemplates;
    }

    public ExternalWebSourceDefinitionVersion addExternalWebSourceToContainer(final ExternalWebSourceDefinitionVersion extWebSource, final long containerDefinitionVersionId) {
        final ContainerDefinitionVersion containerDefinitionVersion = getContainerDefinitionVersionById(containerDefinitionVersionId);
        // Follows the same order as addItem: attach, add as DRAFT, then save the container. Unlike
        // addItem, there is no subtype limit and no rule validation.
        containerDefinitionVersion.addExternalWebSourceDefinitionVersion(extWebSource);
        final ExternalWebSourceDefinitionVersion persistedExternalWebSource = add(extWebSource);
        _definitionVersionDao.update(containerDefinitionVersion);
        return persistedExternalWebSource;
    }

    public CategoryTreeNodeDefinitionVersion addCategoryTreeToContainer(final CategoryTreeNodeDefinitionVersion categoryTree, final long containerDefinitionVersionId) {
        final ContainerDefinitionVersion containerDefinitionVersion = getContainerDefinitionVersionById(containerDefinitionVersionId);
        // Category trees are attached as generic child definition versions, then persisted as
        // DRAFT and the container saved.
        containerDefinitionVersion.addChildDefinitionVersion(categoryTree);
        final CategoryTreeNodeDefinitionVersion persistedCategoryTree = add(categoryTree);
        _definitionVersionDao.update(containerDefinitionVersion);
        return persistedCategoryTree;
    }

    public Long copyContainer(final Long parentContainerId, final DefinitionVersionStatus status) {
        // The source is found by definition id and status, so a definition can be copied from its
        // ACTIVE or its DRAFT form.
        final ContainerDefinitionVersion containerDefinitionVersion = findDefinitionVersionByDefinitionIdAndStatus(parentContainerId,
            ContainerDefinitionVersion.class, status);

        final DefinitionSubtype containerSubtype = containerDefinitionVersion.getDefinition().getDefinitionSubtype();
        // Picks the first name not used by an existing DRAFT container of the same subtype.
        final String newName = getNewContainerName(containerDefinitionVersion.getExternalName(), containerSubtype);

        final ContainerCreationLInfo creationInfo = new ContainerCreationLInfo();
        creationInfo.setContainerType(containerSubtype.getName());
        creationInfo.setDescription(containerDefinitionVersion.getDescription());

        creationInfo.setProhibitedFileExtensions(containerDefinitionVersion.getListOfProhibitedFileExtensions());
        creationInfo.setItemTerm(containerDefinitionVersion.getItemTerm());
        creationInfo.setPluralItemTermName(containerDefinitionVersion.getItemPluralName());
        creationInfo.setSingularItemTermName(containerDefinitionVersion.getItemTermName());
        creationInfo.setExternalName(newName);

        Long draftContainerVersionDefinitionId;
        // Copying an ACTIVE source also publishes the copy, while any other status only creates a
        // draft copy. Both branches return the id of the version that copyFromContainer created.
        if (status == DefinitionVersionStatus.ACTIVE) {
            draftContainerVersionDefinitionId = copyAndPublishContainer(creationInfo, containerDefinitionVersion);
        } else {
            draftContainerVersionDefinitionId = _templateHelper.copyFromContainer(creationInfo, containerDefinitionVersion).getId();
        }
        // Force to recalculate user permissions.
        _systemSessionService.markUserSessionsPermissionsAsStale();
        return draftContainerVersionDefinitionId;    
    }

    /* 
     * Checks if the entitlement allows the export of the container.
     */
    void entitleExport (final ContainerDefinitionVersion containerDefinitionVersion) {
        final String containerSubtype = containerDefinitionVersion.getDefinition().getDefinitionSubtype().getName();

        // Hands the entitlement check to EntitlementHelper for CONTAINER_TEMPLATE, with the action
        // "Export" and the subtype name; buildContainerTemplate wraps any exception from it.
        EntitlementHelper.validateEntitlementModification(LicenseItemType.CONTAINER_TEMPLATE, "Export", containerSubtype);
    }

    private String getNewContainerName(final String baseName, final DefinitionSubtype containerSubtype) {
        final Collection<String> usedNames = new ArrayList<String>();
        // Names come only from DRAFT containers of this subtype; ACTIVE names are not consulted
        // here.
        final List<ContainerL> containers = findLightweightContainersBySubtypeAndStatus(containerSubtype, DefinitionVersionStatus.DRAFT, 0, -1);
        for (final ContainerL container : containers) {
            usedNames.add(container.getExternalName());
        }

        String newName = baseName;
        int idx = 2;
        // For example, base "HR" with "HR" and "HR (2)" taken gives "HR (3)". The counter starts
        // at 2 and always appends to the original base name.
        while (usedNames.contains(newName)) {
            newName = baseName + " (" + idx + ")";
            idx++;
        }

        return newName;
    }

    private Long copyAndPublishContainer(ContainerCreationLInfo creationInfo, ContainerDefinitionVersion source) {
         // Same semaphore rule as publish: capture before the try, release in finally unless
         // multiple publishing is on. The copy is published with validation and without the bulk
         // flag.
         capturePublishSemaphore();
        try {
            final ContainerDefinitionVersion createdVersion = _templateHelper.copyFromContainer(creationInfo, source);
            publishSingleThreaded(createdVersion, false, true);
            return createdVersion.getId();
        } finally {
            if (!isMultipleContainerPublishingEnabled()) {
                _publishSemaphore.set(null);
                LOG.debug("Released Publish Semaphore in thread " + Thread.currentThread().getId());
            }
        }    	
    }


    public List<DefinitionVersion> findAssociatedDefinitionVersions(final DefinitionVersion definitionVersion) {
        final List<DefinitionVersion> associatedDefinitionVersions = Lists.newArrayList();

        // One DAO lookup per association, in association order; each target is added as whatever
        // findById returns.
        for (Association association : definitionVersion.getAssociations()) {
            associatedDefinitionVersions.add(_definitionVersionDao.findById(association.getToDefinitionVersionId()));
        }
        return associatedDefinitionVersions;
    }

    @Override
    public <T extends DefinitionVersion> List<T> findAssociatedDefinitionVersionsByAssociationType(final DefinitionVersion definitionVersion,
                    final AssociationType associationType) {
        List<T> associatedDefinitionVersions = Lists.newArrayList();
        Map<Long, DefinitionVersion> flatGraph = Maps.newHashMap();
        // Only containers, items, relationships and link types are followed while flattening.
        Set<DefinitionType> alowedDefinitionTypes = Sets.newHashSet();
        alowedDefinitionTypes.add(DefinitionType.CONTAINER);
        alowedDefinitionTypes.add(DefinitionType.ITEM);
        alowedDefinitionTypes.add(DefinitionType.RELATIONSHIP);
        alowedDefinitionTypes.add(DefinitionType.LINK_TYPE);
        // The version's container graph is flattened once, so association targets already in
        // memory are reused and only targets outside it need a DAO lookup. The version must belong
        // to a container.
        transformGraphToFlatStructure(definitionVersion.getContainerDefinitionVersion(), flatGraph, alowedDefinitionTypes);
        for (Association association : definitionVersion.findAllAssociatedByType(associationType)) {
            final Long toVersionId = association.getToDefinitionVersionId();

            if (flatGraph.containsKey(toVersionId)) {
                associatedDefinitionVersions.add((T)flatGraph.get(toVersionId));
            } else {
                associatedDefinitionVersions.add((T)_definitionVersionDao.findById(toVersionId));
            }
        }
        return associatedDefinitionVersions;
    }

	@Override
    public <T extends DefinitionVersion> List<T> findFromAssociatedDefinitionVersionsByAssociationType(final DefinitionVersion definitionVersion,
	                final AssociationType associationType, final Class<T> clazz) {
		
        NopUtils.unused(clazz);
		List<T> associatedDefinitionVersions = Lists.newArrayList();
		// The reverse direction: associations that point at this version, limited by the DAO to
		// sources with the same status. Sources that can no longer be loaded are skipped.
		List<Association> associations = _definitionVersionDao.findFromAssociationsWithSameDefinitionVersionStatusByAssociationType(definitionVersion, associationType);
		for (Association association : associations) {
			DefinitionVersion version = _definitionVersionDao.findById(association.getFromDefinitionVersionId());
			if (version != null) {
				associatedDefinitionVersions.add((T) version);
			}
		}
		return associatedDefinitionVersions;
	}    

    private void transformGraphToFlatStructure(final DefinitionVersion definitionVersion, final Map<Long, DefinitionVersion> definitionVersions,
                    final Set<DefinitionType> allowedTypes) {
        // Ids already visited stop the recursion, which keeps cycles in the relation graph from
        // looping.
        if (definitionVersions.containsKey(definitionVersion.getId())) {
            return;
        }

        // A version without an id is traversed but not recorded, since there is no key for it.
        if (definitionVersion.getId() != null) {
            definitionVersions.put(definitionVersion.getId(), definitionVersion);
        }

        for (DefinitionRelation definitionRelation : definitionVersion.getToDefinitionRelations()) {
            DefinitionVersion relatedDefinitionVersion = definitionRelation.getToDefinitionVersion();
            DefinitionType definitionType = relatedDefinitionVersion.getDefinition().getDefinitionType();
            // An empty allowed set means every related type is followed.
            if (allowedTypes.isEmpty() || allowedTypes.contains(definitionType)) {
                transformGraphToFlatStructure(relatedDefinitionVersion, definitionVersions, allowedTypes);
            }
        }
    }

    @Override
    public boolean isCurrentThreadPublishing() {
        PublishRequestSemaphore publishRequestSemaphore = _publishSemaphore.get();
        // True only for the thread whose id was stored as the holder. In this class that id is set
        // only by beginMultipleContainerPublishing.
        if (publishRequestSemaphore != null && Thread.currentThread().getId() == publishRequestSemaphore.getSemaphoreHolderThreadId()) {
            return true;
        }
        return false;
    }

    public ContainerRevertDraftService getContainerRevertDraftService () {
        return _containerRevertService;
    }
}
