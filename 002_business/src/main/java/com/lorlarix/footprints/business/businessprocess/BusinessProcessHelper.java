/*
 * Coordinates the steps that build a business process from a template, with each public method
 * marked REQUIRES_NEW so that, when called through the Spring proxy, it commits or rolls back
 * apart from the caller. getBusinessProcessTemplate validates the request.
 * createBusinessProcessContainer then either reuses an existing container, merging in missing
 * fields and mapping GUIDs, or creates a new one from the template.
 * createCrossContainerRelationships reloads the drafts and adds associations, and
 * afterBusinessProcessContainersPersisted handles reports, queries and files. These steps share
 * the BusinessProcessInfo GUID replace map, which container creation fills and the later steps
 * read.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.business.container.builder.DefaultContainerDefinitionBuilder;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.TemplateHelper;
import com.lorlarix.footprints.business.container.definition.porting.SystemPortingHelper;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCache;
import com.lorlarix.footprints.core.dataaccess.dao.BusinessProcessDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.dataaccess.dao.TemplatePackageDao;
import com.lorlarix.footprints.core.domain.business.BusinessProcessLight;
import com.lorlarix.footprints.core.domain.business.BusinessProcessTemplate;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Node;

/**
 * To handle BusinessProcess API transaction policy per container
 */
@Component
public class BusinessProcessHelper {
	
	private static final Log LOG = LogFactory.getLog();
	
	@Autowired 
	private TemplateHelper _templateHelper;
	
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;
	
	@Autowired
	private DefinitionVersionDao _definitionVersionDao;
	
	@Autowired
	private TemplatePackageDao _templatePackageDao;
	
	@Autowired
	private BusinessProcessDao _businessProcessDao;

	@Autowired
	private ActiveDefinitionVersionCache _activeDefinitionVersionCache;

	@Transactional(propagation= Propagation.REQUIRES_NEW)
	public ContainerDefinitionVersion saveContainer(final ContainerDefinitionVersion containerDefinitionVersion)
	{
		return _containerDefinitionService.update(containerDefinitionVersion, false);
	}
	
	/**
	 * Reloads each container's DRAFT version by definition id, in iteration order, so
	 * relationships are added to copies loaded in this transaction.
	 */
	@Transactional(propagation= Propagation.REQUIRES_NEW)
	public Collection<Long> createCrossContainerRelationships(final Iterable<Long> definitionIds, final BusinessProcessInfo info) {
		
		final Collection<DefinitionVersion> refetchedDefinitionVersions = new ArrayList<DefinitionVersion>();
		
		for(final Long definitionId : definitionIds)
		{
			final DefinitionVersion refetchedContainerDefinitionVersion = _definitionVersionDao.findByDefinitionIdAndStatus(definitionId, DefinitionVersionStatus.DRAFT);
			refetchedDefinitionVersions.add(refetchedContainerDefinitionVersion);
		}
		
		final Collection<Pair<String, String>> associations = info.getAssociations();
		final Map<String, String> guidsReplaceMap = info.getGuidsReplaceMap(); 
		// Adds all association pairs to the reloaded drafts in one call, in copy mode, with
		// template GUIDs rewritten through the replace map filled during container creation.
		_templateHelper.addRelationshipAssociations(refetchedDefinitionVersions, associations, guidsReplaceMap, true /*copy mode*/);

		final Collection<Long> containersToPublish = new ArrayList<Long>();

		for(final DefinitionVersion definitionVersion : refetchedDefinitionVersions)
		{
			// Each draft is treated as a container version; invalid relationships are removed
			// before the update, which runs without validation.
			_templateHelper.removeInvalidRelationships((ContainerDefinitionVersion)definitionVersion);
			final DefinitionVersion updated = _containerDefinitionService.update(definitionVersion, false); 	//not validate;
			LOG.debug("Add relationship to the " + updated.getExternalName()  + ", id=" + updated.getId());
			// Collects the ids of the updated versions in the same order as definitionIds and
			// returns them.
			containersToPublish.add(updated.getId());
		}

		return containersToPublish;
	}

	@Transactional(propagation= Propagation.REQUIRES_NEW)
	public ContainerDefinitionVersion createBusinessProcessContainer(final BusinessProcessCreationInfo businessProcessCreationInfo,
																	 final BusinessProcessInfo info,
																     final ContainerTemplate containerTemplate) 	
	{
		final String containerTemplateName = containerTemplate.getName();
		
		LOG.debug("Creating container {0}", containerTemplateName);

		Long useExistingContainerDefinitonId = null;
		String newName = null;

		boolean foundContainerCreationInfo = false;

		// Takes the first creation entry whose original name equals the template name, compared
		// case-sensitively; later entries with the same name are ignored.
		for (BusinessProcessContainerCreationInfo businessProcessContainerCreationInfo :
			 businessProcessCreationInfo.getContainers())
		{
			if (businessProcessContainerCreationInfo.getOriginalName().equals(containerTemplateName))
			{
				useExistingContainerDefinitonId = businessProcessContainerCreationInfo.getExistingContainerDefinitionId();
				newName = businessProcessContainerCreationInfo.getNewName();
				foundContainerCreationInfo = true;
				break;
			}
		}

		// With no matching entry the method throws MISSING_CONTAINER_CREATION_INFO with the
		// template name and creates nothing.
		if (foundContainerCreationInfo) {

			final Map<String, String> guidsReplaceMap = info.getGuidsReplaceMap();

			ContainerDefinitionVersion containerActive;
			// A non-null existing definition id means that container is reused; otherwise a new
			// container is built from the template under newName.
			if (useExistingContainerDefinitonId != null) {

				final ContainerDefinitionVersion containerDraft =
					_containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(useExistingContainerDefinitonId,
																							ContainerDefinitionVersion.class,
																							DefinitionVersionStatus.DRAFT);

				Node containerNode = containerTemplate.getContainerXmlNode();

				//try to understand what will be created here
				ContainerDefinitionVersion containerWouldCreate = SystemPortingHelper.unmarshall(containerNode, ContainerDefinitionVersion.class);
				containerWouldCreate.prepareRelationsRecursive(containerWouldCreate.getToDefinitionVersionRelations());

				addMissingFieldsFromTemplateToExistingContainer(containerDraft, containerWouldCreate);

				// ACTIVE is read after the merge step, which may have published the draft.
				containerActive = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(useExistingContainerDefinitonId,
																										  ContainerDefinitionVersion.class,
																										  DefinitionVersionStatus.ACTIVE);


				// Maps the template's container GUID and definition GUID to the reused
				// container's, so later GUID rewriting points template references at the existing
				// container.
				guidsReplaceMap.put(containerWouldCreate.getGuid(), containerActive.getGuid());
				guidsReplaceMap.put(containerWouldCreate.getDefinition().getGuid(), containerActive.getDefinition().getGuid());

				// Each template item is mapped to the first active item that matches; a template
				// item with no match gets no entry.
				for (ItemDefinitionVersion itemWouldCreate : containerWouldCreate.findItemDefinitionVersions())
				{
					for (ItemDefinitionVersion item : containerActive.findItemDefinitionVersions())
					{
						if (isItemsMatch(containerActive, item, containerWouldCreate, itemWouldCreate)) {
							guidsReplaceMap.put(itemWouldCreate.getGuid(), item.getGuid());
							guidsReplaceMap.put(itemWouldCreate.getDefinition().getGuid(), item.getDefinition().getGuid());
							break;
						}
					}
				}

				// Validate.isTrue throws IllegalArgumentException if the ACTIVE version loaded
				// belongs to a different definition than the one requested.
				Validate.isTrue(containerActive.getDefinition().getId().equals(useExistingContainerDefinitonId));

				_activeDefinitionVersionCache.transformGraphToFlatStructure(containerActive);

			} else {
				// The new-container path hands the same replace map and the associations to the
				// template helper.
				containerActive = _templateHelper.createBusinessProcessContainer(containerTemplate, newName, guidsReplaceMap, info.getAssociations());
			}

			LOG.debug("Finsihed creating container {0}", containerTemplateName);

			return containerActive;
		}
		else
		{
			throw new BusinessProcessServiceException(BusinessProcessServiceErrorCode.MISSING_CONTAINER_CREATION_INFO, containerTemplateName);
		}
	}

	/* This way we have a POSSIBLE inconsistent fields/values */
	private void addMissingFieldsFromTemplateToExistingContainer(final ContainerDefinitionVersion containerDraft,
																 final ContainerDefinitionVersion containerWouldCreate)
	{
		// For each template item, the first matching draft item receives the template fields whose
		// external name it lacks; fields it already has are left untouched. Example: a template
		// item with fields A, B, C against a draft item holding A gets B and C added.
		for (ItemDefinitionVersion itemWouldCreate : containerWouldCreate.findItemDefinitionVersions())
		{
			for (ItemDefinitionVersion item : containerDraft.findItemDefinitionVersions())
			{
				if (isItemsMatch(containerDraft, item, containerWouldCreate, itemWouldCreate))
				{
					// get the existing item fields by fieldExternalName
					// We will handle only cases of absent fields for now (and not broken values of the current fields)

					Set<FieldDefinitionVersion> fieldDefinitionVersions = itemWouldCreate.findFieldDefinitionVersions();
					// Collectors.toMap throws IllegalStateException if two existing fields of the
					// item share an external name.
					Map<String, FieldDefinitionVersion> existingFieldsMap = item.findFieldDefinitionVersions()
																		 .stream()
																		 .collect(Collectors.toMap(
																		 		FieldDefinitionVersion::getExternalName,
																		 		myObject -> myObject));

					// peek runs as the stream is collected, so each selected template field is
					// detached from its definition relations before it is added to the draft item.
					Set<FieldDefinitionVersion> missingFieldsFromTemplateToAddToExistingContainer = fieldDefinitionVersions.stream()
																												  .filter(entry -> !existingFieldsMap.containsKey(entry.getExternalName()))
																												  .peek(DefinitionVersion::removeFromDefinitionRelations) /* detach the template field from its definition relations */
																												  .collect(Collectors.toSet());


					if (CollectionUtils.isNotEmpty(missingFieldsFromTemplateToAddToExistingContainer))
					{
						item.addFieldDefinitionVersions(missingFieldsFromTemplateToAddToExistingContainer);

						// The item is set back to draft status recursively and the container is
						// then published without validation, once for each item that gained
						// fields.
						DefaultContainerDefinitionBuilder.updateDefinitionVersionStatusToDraftRecursive(item);

						publish(containerDraft.getContainerDefinitionVersion().getId(), false /*performValidation*/);

					}
					// break stops at the first match, so a template item never feeds fields into
					// two draft items, even when several would match.
					break;
				}
			}
		}
	}

	@Transactional(propagation= Propagation.REQUIRES_NEW)
	public ContainerDefinitionVersion publish(final Long versionId, final boolean performValidation)
	{
		return _containerDefinitionService.publish(versionId, performValidation);
	}

	@Transactional(propagation= Propagation.REQUIRES_NEW)
	public void afterBusinessProcessContainersPersisted(final Iterable<ContainerDefinitionVersion> persistedContainers, final BusinessProcessInfo businessProcessInfo) 
	{
		final Map<String, String> guidsReplaceMap = businessProcessInfo.getGuidsReplaceMap(); 
		final Collection<ReportDO> reports = businessProcessInfo.getReports();
		final Collection<SearchQuery> searchQueries = businessProcessInfo.getSearchQueries();
		final Collection<Pair<String, String>> files = businessProcessInfo.getFiles();
		
		_templateHelper.afterContainersPersisted(searchQueries, reports, files, guidsReplaceMap, persistedContainers);
		// Clears queries, reports and files from the info once handled, so a repeated call would
		// pass empty collections.
		businessProcessInfo.clearAdditionalInfo();
	}
	
	@Transactional(propagation= Propagation.REQUIRES_NEW)
	public BusinessProcessTemplate getBusinessProcessTemplate(final BusinessProcessCreationInfo businessProcessCreationInfo)
	{
		String businessProcessName = businessProcessCreationInfo.getName();
    	Long templateId = businessProcessCreationInfo.getBusinessProcessTemplateId();
    	BusinessProcessTemplate businessProcessTemplate = _templatePackageDao.getBusinessProcessTemplateById(templateId);
    	// Checks run in order: entitlement and template version, then the process name, then each
    	// new container name; the first failure throws and skips the rest.
    	validateBusinessProcessTemplate(businessProcessTemplate);		
    	validateBusinessProcessNameUnique(businessProcessName);
    	
    	List<BusinessProcessContainerCreationInfo> proposedContainers = businessProcessCreationInfo.getContainers();
    	for(BusinessProcessContainerCreationInfo businessProcessContainerCreationInfo : proposedContainers)
    	{
    		// Containers that reuse an existing definition keep their name, so only containers to
    		// be created are checked for name clashes.
    		if (businessProcessContainerCreationInfo.getExistingContainerDefinitionId() == null)
    		{
    			String newContainerName = businessProcessContainerCreationInfo.getNewName();
    			_containerDefinitionService.validateContainerNameIsUnique(newContainerName,"");
    		}
    	}
    	return businessProcessTemplate;
	}
    
	void validateBusinessProcessTemplate(final BusinessProcessTemplate template)
	{
		// Checks the template's internal name against the BUSINESS_PROCESS_TEMPLATE license
		// entitlement, then validates its version.
		EntitlementHelper.validateEntitlementModification(LicenseItemType.BUSINESS_PROCESS_TEMPLATE, new String[]
		{ template.getInternalName() });
		_templateHelper.validateTemplateVersion(template);
	}

	private void validateBusinessProcessNameUnique(String businessProcessName)
	{
		List<BusinessProcessLight> duplicateBusinessProcesses = _businessProcessDao.findBusinessProcessByName(businessProcessName);
		// Any process the DAO returns for this name counts as a duplicate.
		if (duplicateBusinessProcesses.size() > 0)
		{
			throw new BusinessProcessServiceException(BusinessProcessServiceErrorCode.DUPLICATE_BUSINESS_PROCESS_NAME, businessProcessName);
		}
	}

	/**
	 * Match rules, tried in order: both containers hold exactly one item; the items' external
	 * names are non-null and equal; the definitions' template export GUIDs are non-null and equal.
	 * Example: one item in each container matches even when their names differ.
	 */
	private boolean isItemsMatch(final ContainerDefinitionVersion container,
								 final ItemDefinitionVersion item,
								 final ContainerDefinitionVersion containerWouldCreate,
								 final ItemDefinitionVersion itemWouldCreate)
	{
		//do we have only one item in each container??
		if (containerWouldCreate.findItemDefinitionVersions().size() == 1 &&
			container.findItemDefinitionVersions().size() == 1)
			return true;

		//try to find matching by external name of the Item ???
		if (item.getExternalName() != null && item.getExternalName().equals(itemWouldCreate.getExternalName()))
			return true;

		if (item.getDefinition().getTemplateExportGuid() != null &&
			item.getDefinition().getTemplateExportGuid().equals(itemWouldCreate.getDefinition().getTemplateExportGuid()))
			return true;


		return false;
	}
}
