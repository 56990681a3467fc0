/*
 * Links tickets, work targets (WT) and service level targets (SLT) by working with item definition
 * versions and dynamic items through the injected container, search and link services. Definitions
 * are classified by their subtype name. Field values are copied between items by matching field
 * role or external name. A ticket is matched to SLT items with a search built from its string
 * fields. The ticket that links back to a work target is loaded, and a start date is chosen. WT
 * definitions are paired with SLT definitions either through a direct relationship or through one
 * container-level any-to-any relationship. The class keeps no mutable state of its own beyond the
 * injected services.
 */
package com.lorlarix.footprints.business.rule;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.BackwardLinkedDynamicItemsHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.business.container.search.SearchHelper;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchQueryType;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServicePortfolioHelper {

	/**
	 * Version name of the link type that findLinkedTicket resolves through findLinkTypeIdByName
	 * and then follows backwards from a work target to its ticket.
	 */
	public static final String LINK_TIKET_WORK_TARGET_NAME = "ticketWorkTarget";
	public static final String LINK_WORK_TARGET_SERVICE_LEVEL_TARGET_NAME = "workTargetSLT";

	/**
	 * This and the next constant are compared with a relationship's owner role name in
	 * isWorkTargetToServiceLevelTargetRelationshipExist, and are also used as the item type label
	 * in findWtToSltRelations log messages.
	 */
	public static final String ROLE_NAME_WORK_TARGET = "Work Target";
	public static final String ROLE_NAME_SERVICE_LEVEL_TARGET = "Service Level Target";
	private static final Log LOG = LogFactory.getLog();

	/**
	 * When the work target's trigger-date field holds exactly this text, getStartDate takes the
	 * ticket's created-on value.
	 */
	public static final String TRIGGER_ON_CREATE_DATE = "createDate";
	/**
	 * Roles skipped when building SLT match conditions; a ticket field with a null role is not in
	 * this list, so it still takes part in matching.
	 */
	private static final Collection<FieldRole> FIELDS_TO_IGNORE_FOR_MATCHING = Arrays.asList(FieldRole.ICON_NAME, FieldRole.ATTRIBUTE_CREATED_BY, FieldRole.ATTRIBUTE_UPDATED_BY, FieldRole.COLOR);
	/**
	 * Subtype id that findWtToSltRelations compares each relationship definition's subtype id
	 * against to find the direct WT/SLT relationship.
	 */
	private static final Long WORK_TARGET_SERVICE_LEVEL_TARGET_RELATIONSHIP_ID = 32L;

	@Autowired
	private ContainerSearchService _searchService;

	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;
	
	@Autowired
	private SearchHelper _searchHelper;
	
	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private BackwardLinkedDynamicItemsHelper _backwardLinkedDynamicItemsHelper;
	
	/**
	 * Scans every active link-type definition version and returns the id of the first whose
	 * version name equals the argument; logs a warning and returns null if none matches, and a
	 * null name fails Validate before any lookup.
	 */
	public Long findLinkTypeIdByName(String linkTypeName) {
		Validate.notNull(linkTypeName);

		List<LinkTypeDefinitionVersion> linkTypeVersions = _containerDefinitionService.findByTypeAndStatus(DefinitionType.LINK_TYPE, DefinitionVersionStatus.ACTIVE, -1, -1);
		for (LinkTypeDefinitionVersion version : linkTypeVersions) {
			if (linkTypeName.equals(version.getVersionName())) {
				return version.getId();
			}
		}
		LOG.warn("Did not find link type ID by name: " + linkTypeName);
		return null;
	}

	public boolean checkIsWorkTarget(ItemDefinitionVersion idv) {
		// True only when the subtype name is exactly "WORK_TARGET"; findWtToSltRelations validates
		// the other end of a relationship against the same literal.
		return "WORK_TARGET".equals(idv.getDefinition().getDefinitionSubtype().getName());
	}

	public boolean checkIsServiceLevelTarget(ItemDefinitionVersion idv) {
		return "SERVICE_LEVEL_TARGET".equals(idv.getDefinition().getDefinitionSubtype().getName());
	}

	/**
	 * Returns the internal name of the first field with the given role, or null when none has it;
	 * a null role matches the first field that has no role.
	 */
	public String findInternalNameByFieldRole(Iterable<FieldDefinitionVersion> fieldDVs, FieldRole fieldRole) {
		for (FieldDefinitionVersion fieldDV : fieldDVs) {
			if (fieldRole == fieldDV.getFieldRole()) {
				return fieldDV.getInternalName();
			}
		}
		return null;
	}

	/**
	 * Returns the internal name of the first field whose external name equals the argument, or
	 * null; a null externalName throws NullPointerException as soon as the loop reaches a field.
	 */
	public String findInternalNameByExternalName(Iterable<FieldDefinitionVersion> fieldDVs, String externalName) {
		for (FieldDefinitionVersion fieldDV : fieldDVs) {
			if (externalName.equals(fieldDV.getExternalName())) {
				return fieldDV.getInternalName();
			}
		}
		return null;
	}

	/**
	 * Copies each source field's value into the target field found by role, or by external name
	 * when the source field has no role; the target must describe its fields in toFieldDVs.
	 */
	public void copyAllFieldsValues(AggregateDynamicItem from, AggregateDynamicItem to, Iterable<FieldDefinitionVersion> fromFieldDVs,
			Iterable<FieldDefinitionVersion> toFieldDVs) {
		for (FieldDefinitionVersion fieldDV : fromFieldDVs) {
			String toInternalName;
			FieldRole fieldRole = fieldDV.getFieldRole();
			if (fieldRole != null) {
				// Created/updated audit fields are skipped so the target keeps its own audit
				// values.
				if (fieldRole == FieldRole.ATTRIBUTE_CREATED_BY || fieldRole == FieldRole.ATTRIBUTE_UPDATED_BY || fieldRole == FieldRole.ATTRIBUTE_CREATED_ON || fieldRole == FieldRole.ATTRIBUTE_UPDATED_ON) {
					continue;
				}
				toInternalName = findInternalNameByFieldRole(toFieldDVs, fieldRole);
			} else {
				toInternalName = findInternalNameByExternalName(toFieldDVs, fieldDV.getExternalName());
			}
			// Source fields with no counterpart in the target definition are skipped rather than
			// failing.
			if (toInternalName != null) {
				to.setDynamicFieldValue(toInternalName, from.getDynamicFieldValue(fieldDV.getInternalName()));
			}
		}
	}

	/**
	 * Finds SLT item ids for a ticket by ANDing one OR group per matching string field: the SLT
	 * field equals the ticket's value, or the SLT field is empty. For ticket fields
	 * Priority="High" and Category=null the filter is (Priority = "High" OR Priority empty) AND
	 * (Category = "" OR Category empty). If no field qualifies, every SLT item's id is returned.
	 */
	public Set<Long> findMatchedSlt(ItemDefinitionVersion ticketDV, AggregateDynamicItem ticketItem, ItemDefinitionVersion sltDV) {
		Set<FieldDefinitionVersion> fieldDefinitionVersions = sltDV.findFieldDefinitionVersions();

		Map<String, LogicalDataType> sltFieldDataTypes = new HashMap<>();
		Map<String, FieldType> sltFieldUITypes = new HashMap<>();
		Map<String, Boolean> sltJournalingFlags = new HashMap<>();
		Map<String, String> sltFieldNames = new HashMap<>();
		Map<String, Definition> sltDefinitions = new HashMap<>();

		// Lookup tables are keyed by external name, so if two SLT fields share an external name,
		// the later one in iteration wins.
		for (FieldDefinitionVersion fieldDV : fieldDefinitionVersions) {
			String externalName = fieldDV.getExternalName();
			sltFieldDataTypes.put(externalName, fieldDV.getLogicalDataType());
			sltFieldNames.put(externalName, fieldDV.getInternalName());
			sltJournalingFlags.put(externalName, fieldDV.getIsJournalingField());
			sltDefinitions.put(externalName, fieldDV.getDefinition());
			sltFieldUITypes.put(externalName, fieldDV.getFieldType());
		}

		Set<Long> result = new HashSet<Long>();

		PersistableQueryCondition selectCondition = new AndQueryCondition();
		boolean isConditionCreated = false;

		SearchQuery searchQuery;
		ItemQuery itemQuery = ItemQuery.build(sltDV);
		_searchHelper.setCategoryTreeIds(sltDV, itemQuery);

		for (FieldDefinitionVersion fieldDV : ticketDV.findFieldDefinitionVersions()) {
			// Only STRING fields shown as combo or text field are matched, minus the ignored
			// roles.
			if (fieldDV.getLogicalDataType() == LogicalDataType.STRING && (fieldDV.getFieldType() == FieldType.COMBO || fieldDV.getFieldType() == FieldType.TEXTFIELD)
					&& !FIELDS_TO_IGNORE_FOR_MATCHING.contains(fieldDV.getFieldRole())) {
				String externalName = fieldDV.getExternalName();
				// Requires an SLT field with the same external name and logical type; a missing
				// name yields null here and never equals STRING, so that ticket field is skipped.
				if (fieldDV.getLogicalDataType() == sltFieldDataTypes.get(externalName)) {
					PersistableQueryCondition orCondition = new OrQueryCondition();

					LogicalDataType logicalDataType = sltFieldDataTypes.get(externalName);
					FieldType fieldType = sltFieldUITypes.get(externalName);
					String sltName = sltFieldNames.get(externalName);
					Boolean isJournalingField = sltJournalingFlags.get(externalName);
					Definition definition = sltDefinitions.get(externalName);

					String ticketItemFieldValue = ticketItem.getTextValueByName(fieldDV.getName());
					// A missing ticket value becomes the empty string, so the equality test looks
					// for an empty SLT value instead of passing null.
					ticketItemFieldValue = (ticketItemFieldValue != null) ? ticketItemFieldValue : "";

					FieldQueryCondition equalsCondition = FieldQueryCondition.build(sltName, logicalDataType, fieldType, isJournalingField, ConstraintType.EQUALS, ticketItemFieldValue, definition);
					// Both conditions reuse the category tree ids that setCategoryTreeIds put on
					// itemQuery above.
					equalsCondition.setCategoryTreeDefnIds(itemQuery.getCategoryTreeDefnIds());
					((QueryCondition) orCondition).add(equalsCondition);

					FieldQueryCondition emptyCondition = FieldQueryCondition.build(sltName, logicalDataType, fieldType, isJournalingField, ConstraintType.IS_EMPTY, "", definition);
					emptyCondition.setCategoryTreeDefnIds(itemQuery.getCategoryTreeDefnIds());
					((QueryCondition) orCondition).add(emptyCondition);

					((QueryCondition) selectCondition).add(orCondition);
					isConditionCreated = true;
				}
			}
		}
		// isConditionCreated tells the two paths apart: with at least one condition the filtered
		// search runs, otherwise all SLT items are taken unfiltered.
		if (isConditionCreated) {
			searchQuery = new SearchQuery();
			searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
			searchQuery.setQueryType(SearchQueryType.GLOBAL.name().toLowerCase());

			_searchHelper.setCategoryTreeIds(sltDV, itemQuery);

			itemQuery.add(selectCondition);
			searchQuery.add(itemQuery);

			SearchResult searchResult = _searchService.executeRaw(searchQuery);

			for (RowData rowData : searchResult.getRowsData()) {
				// The first column of each raw row is read as the item id; a first column that is
				// not a Long would throw ClassCastException.
				Long id = (Long) rowData.getRowValues().get(0);
				result.add(id);
				LOG.debug("Found Ticket/SLT match: " + ticketItem.getDefinitionId() + "/" + id);
			}
		} else {
			// Fallback with no field conditions: every item of the SLT definition is loaded with
			// no dependencies and its id collected.
			List<AggregateDynamicItem> foundItems = _containerDynamicItemService.findAll(sltDV.getId(), DynamicItemDependencies.NO.getFilter(), -1, -1);
			for (AggregateDynamicItem item : foundItems) {
				Long id = item.getId();
				result.add(id);
				LOG.debug("Found Ticket/SLT match: " + ticketItem.getDefinitionId() + "/" + id);
			}
		}
		return result;
	}

	/**
	 * Resolves the ticketWorkTarget link type, finds links that point back to this work target
	 * and, when there is exactly one, loads the source item through the active version of its
	 * definition. Returns null if the link type is unknown or there are no links; more than one
	 * link is logged as an error and also gives null.
	 */
	public AggregateDynamicItem findLinkedTicket(AggregateDynamicItem workTarget, DependencyFilter filter) {
		Long linkTypeId = findLinkTypeIdByName(LINK_TIKET_WORK_TARGET_NAME);
		if (linkTypeId != null) {
			List<DynamicItemLink> links = _backwardLinkedDynamicItemsHelper.findLinks(workTarget.getDefinitionId(), workTarget.getId(), linkTypeId, -1, -1);
			if (!links.isEmpty()) {
				if (links.size() == 1) {
					DynamicItemLink link = links.iterator().next();
					// The link carries the source definition id, and the item is fetched with the
					// id of that definition's active version.
					DefinitionVersion defVersion = _containerDefinitionService.findActiveVersionByDefinitionId(link.getFromItemDefinitionId());
					return _containerDynamicItemService.getById(defVersion.getId(), link.getFromDynamicItemId(), filter);
				} else {
					LOG.error("Incorrect Ticket/WorkTarget configuration. More than one linked ticket found. Work Target ID={0}  Definition ID={1}", workTarget.getId(),
							workTarget.getDefinitionId());
				}
			}
		}
		return null;
	}

	/**
	 * Chooses the start date from three cases. If the work target's trigger-date field says
	 * "createDate", the ticket's created-on is used. Otherwise a work target with a null id, not
	 * yet stored, gives the ticket's updated-on, and a stored one gives its own created-on.
	 */
	public DateTime getStartDate(Iterable<FieldDefinitionVersion> ticketFieldDVs, AggregateDynamicItem ticket, Iterable<FieldDefinitionVersion> wtFieldDVs, AggregateDynamicItem workTarget) {
		String triggerDateFieldName = findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_TRIGGER_DATE);
		DateTime startDate;
		if (TRIGGER_ON_CREATE_DATE.equals(workTarget.getTextValueByName(triggerDateFieldName))) {
			startDate = ticket.getDateTimeValueByName(findInternalNameByFieldRole(ticketFieldDVs, FieldRole.ATTRIBUTE_CREATED_ON));
		} else {
			if (workTarget.getId() == null) {
				startDate = ticket.getDateTimeValueByName(findInternalNameByFieldRole(ticketFieldDVs, FieldRole.ATTRIBUTE_UPDATED_ON));
			} else {
				startDate = workTarget.getDateTimeValueByName(findInternalNameByFieldRole(wtFieldDVs, FieldRole.ATTRIBUTE_CREATED_ON));
			}
		}
		return startDate;
	}

	/**
	 * Returns true only when the container has exactly one relationship of the WT-to-SLT link
	 * type, its owner role is one of the two role names, and neither end names a specific item
	 * definition version; zero or several relationships give false.
	 */
	public boolean isWorkTargetToServiceLevelTargetRelationshipExist(Long containerId) {
		Long wtSltLinkTypeId = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.WORK_TARGET_TO_SERVICE_LEVEL_TARGET.getName()).getId();
		List<RelationshipInfo> infos = _containerDefinitionService.getRelatedItemDefinitions(containerId, wtSltLinkTypeId);
		if (infos.isEmpty()) {
			return false;
		}
		if (infos.size() > 1) {
			return false;
		}
		RelationshipInfo info = infos.iterator().next();
		if (ROLE_NAME_WORK_TARGET.equals(info.getOwnerRoleName()) || ROLE_NAME_SERVICE_LEVEL_TARGET.equals(info.getOwnerRoleName())) { // Any-to-Any relationship found
			if (info.getOwnerItemDefinitionVersion() == null && info.getRelatedItemDefinitionVersion() == null) { // doesn't point to a specific Work Target or Service Level Target
				return true;
			}
		}
		return false;
	}

	/**
	 * In 'Any-to-Any' WT/SLT configuration we should have at most one Item definition of each type: Work Target and Service Level Target
	 */
	public Pair<ItemDefinitionVersion, ItemDefinitionVersion> findWorkTargetServiceLevelTargetPair(ContainerDefinitionVersion container) {
		// Collects the container's item definitions by subtype; items of neither subtype are
		// ignored.
		Collection<ItemDefinitionVersion> workTargets = new HashSet<ItemDefinitionVersion>();
		Collection<ItemDefinitionVersion> serviceLevelTargets = new HashSet<ItemDefinitionVersion>();

		for (ItemDefinitionVersion itemDefinitionVersion : container.findItemDefinitionVersions()) {
			if (checkIsWorkTarget(itemDefinitionVersion)) {
				workTargets.add(itemDefinitionVersion);
			} else if (checkIsServiceLevelTarget(itemDefinitionVersion)) {
				serviceLevelTargets.add(itemDefinitionVersion);
			}
		}
		// The warnings only report the problem; the pair is returned only when there is exactly
		// one of each kind, otherwise null.
		if (workTargets.isEmpty()) {
			LOG.warn("'Any-to-any' WT/SLT configuration: no Work Target found in container {0}  ID={1}", container.getExternalName(), container.getId());
		} else if (workTargets.size() > 1) {
			LOG.warn("'Any-to-any' WT/SLT configuration: more than one Work Target found in container {0}  ID={1}", container.getExternalName(), container.getId());
		}
		if (serviceLevelTargets.isEmpty()) {
			LOG.warn("'Any-to-any' WT/SLT configuration: no Service Level Target found in container {0}  ID={1}", container.getExternalName(), container.getId());
		} else if (serviceLevelTargets.size() > 1) {
			LOG.warn("'Any-to-any' WT/SLT configuration: more than one Service Level Target found in container {0}  ID={1}", container.getExternalName(), container.getId());
		}
		if (workTargets.size() == 1 && serviceLevelTargets.size() == 1) {
			return new Pair<ItemDefinitionVersion, ItemDefinitionVersion>(workTargets.iterator().next(), serviceLevelTargets.iterator().next());
		} else {
			return null;
		}

	}

	/**
	 * Returns a map of Work Targets and matching Service Level Targets in the specified definitions.
	 * 
	 * @param itemDVs
	 *            - list of Work Targets and Service Level Targets definitions versions
	 * @return - a map of matching Work Targets/Service Level Targets
	 */
	public Map<ItemDefinitionVersion, ItemDefinitionVersion> findWtToSltRelations(Iterable<ItemDefinitionVersion> itemDVs) {

		// Keyed by work target, so a pair found from both its WT side and its SLT side lands in
		// the same entry, and a work target matched more than once keeps the last SLT put.
		Map<ItemDefinitionVersion, ItemDefinitionVersion> result = new HashMap<ItemDefinitionVersion, ItemDefinitionVersion>();

		for (ItemDefinitionVersion itemDV : itemDVs) {
			boolean isWorkTarget;
			String itemType;

			// Items that are neither kind are logged and skipped, leaving the rest of the input to
			// be processed.
			if (checkIsWorkTarget(itemDV)) {
				isWorkTarget = true;
				itemType = ROLE_NAME_WORK_TARGET;
			} else if (checkIsServiceLevelTarget(itemDV)) {
				isWorkTarget = false;
				itemType = ROLE_NAME_SERVICE_LEVEL_TARGET;
			} else {
				LOG.error("Incorrect item type found: {0}. Expected either Work Target or Service Level Target type for Item ID={1}", itemDV.getDefinition().getDefinitionSubtype().getName(),
						itemDV.getId());
				continue;
			}
			LOG.debug("Processing item type " + itemType + " with ID=" + itemDV.getId());

			Collection<RelationshipDefinitionVersion> relationshipDefinitionVersions = itemDV.findRelationshipDefinitionVersions();

			//Type: 32 'work Target to Service Level Target relationship' marks the link to target item (Work Target or Service Level Target) in WT/SLT relationship
			relationshipDefinitionVersions = Collections2.filter(relationshipDefinitionVersions, new Predicate<RelationshipDefinitionVersion>() {
				public boolean apply(RelationshipDefinitionVersion relationshipDefinitionVersion) {
					if (relationshipDefinitionVersion != null) {
						return WORK_TARGET_SERVICE_LEVEL_TARGET_RELATIONSHIP_ID.equals(relationshipDefinitionVersion.getDefinition().getDefinitionSubtype().getId());
					}
					return false;
				}
			});

			// With no direct relationship, the any-to-any setup of the item's container is tried;
			// each item from the same container puts the same pair again.
			if (relationshipDefinitionVersions.isEmpty()) {
				ContainerDefinitionVersion containerDefinitionVersion = itemDV.getContainerDefinitionVersion();
				if (isWorkTargetToServiceLevelTargetRelationshipExist(containerDefinitionVersion.getId())) {
					Pair<ItemDefinitionVersion, ItemDefinitionVersion> pair = findWorkTargetServiceLevelTargetPair(containerDefinitionVersion);
					if (pair != null) {
						result.put(pair.getFirstElement(), pair.getSecondElement());
						LOG.debug("Found 'Any-to-Any' WT/SLT relation:" + pair.getFirstElement().getId() + "/" + pair.getSecondElement().getId());
					}
				} else {
					LOG.error("Missing WT/SLT configuration for " + itemType + " ID=" + itemDV.getId() + ". No relationshipDefinitionVersion found and no 'Any-to-Any' WT/SLT configuration found.");
				}
			} else if (relationshipDefinitionVersions.size() > 1) {
				LOG.error("Incorrect WT/SLT configuration for " + itemType + " ID=" + itemDV.getId() + ". More than one relationshipDefinitionVersion found.");
			} else {
				RelationshipDefinitionVersion relationshipDefinitionVersion = relationshipDefinitionVersions.iterator().next();
				// Resolves the item definition at the other end of the single relationship through
				// its item-level link association; exactly one is required.
				Collection<ItemDefinitionVersion> relatedItemDefinitionVersions = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationshipDefinitionVersion,
						AssociationType.ITEM_LEVEL_LINK);
				if (relatedItemDefinitionVersions.isEmpty()) {
					LOG.error("Missing WT/SLT configuration for " + itemType + " ID=" + itemDV.getId() + ". No relatedItemDefinitionVersions found");
				} else if (relatedItemDefinitionVersions.size() > 1) {
					LOG.error("Incorrect WT/SLT configuration for " + itemType + " ID=" + itemDV.getId() + ". More than one relatedItemDefinitionVersions found");
				} else {
					if (isWorkTarget) {
						ItemDefinitionVersion serviceLevelTargetIDV = relatedItemDefinitionVersions.iterator().next();
						// A far end of the wrong subtype makes Validate throw
						// IllegalArgumentException, which ends the whole method rather than
						// skipping this item.
						Validate.isTrue("SERVICE_LEVEL_TARGET".equals(serviceLevelTargetIDV.getDefinition().getDefinitionSubtype().getName()));
						result.put(itemDV, serviceLevelTargetIDV);
						LOG.debug("Found WT/SLT relation:" + itemDV.getId() + "/" + serviceLevelTargetIDV.getId());
					} else {
						ItemDefinitionVersion workTargetIDV = relatedItemDefinitionVersions.iterator().next();
						Validate.isTrue("WORK_TARGET".equals(workTargetIDV.getDefinition().getDefinitionSubtype().getName()));
						// When an SLT is processed, the entry is still keyed by its work target,
						// so both directions fill the map the same way.
						result.put(workTargetIDV, itemDV);
						LOG.debug("Found WT/SLT relation:" + workTargetIDV.getId() + "/" + itemDV.getId());
					}
				}
			}
		}
		return result;
	}
}
