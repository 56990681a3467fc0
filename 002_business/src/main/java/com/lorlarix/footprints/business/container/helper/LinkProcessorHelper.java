/*
 * Checks dynamic item links before they are stored and copies field values between two linked
 * items. A link sent as a map of ids becomes a DynamicItemLink, with its item definition version
 * ids swapped for definition ids through the container definition service. It is then passed to
 * the injected LinkValidators, which are sorted by order once at startup. For copying, a link
 * control on one item definition version lists the connected field guids for a link type. Those
 * fields are matched against the other item's fields, and FieldCopyHelper copies the values. Copy
 * and update differ only in which side's link control picks the fields.
 */
package com.lorlarix.footprints.business.container.helper;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldCopyHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.business.container.link.DynamicItemLinkBuilder;
import com.lorlarix.footprints.business.container.link.LinkValidator;
import com.lorlarix.footprints.business.container.link.ValidationErrorCode;
import com.lorlarix.footprints.business.container.link.ValidationException;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkProcessorHelper {
	/**
	 * Sorts validators by ascending getOrder; for orders 2 and 5 it returns -3, so the order-2
	 * validator runs first.
	 */
	private static final Comparator<LinkValidator> LINK_VALIDATOR_COMPARATOR = new Comparator<LinkValidator>() {
		@Override
		public int compare(LinkValidator o1, LinkValidator o2) {
			return o1.getOrder() - o2.getOrder();
		}
	};
	private static final Function<DefinitionVersion, Long> DEFINITION_TO_DEFINITION_ID = DefinitionVersion.DEFINITION_TO_DEFINITION_ID;
	
	@Autowired
	private DynamicItemLinkDao _dynamicItemLinkDao;
	@Autowired
	private List<LinkValidator> _linkValidators;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	@Autowired
	private FieldMatcher _fieldMatcher;
	@Autowired
	private FieldCopyHelper _fieldCopyHelper;
	
	/**
	 * Sorts the injected list in place once, after injection, so every validation loop below calls
	 * the validators in order.
	 */
	@PostConstruct
	protected void orderValidators(){
		Collections.sort(_linkValidators, LINK_VALIDATOR_COMPARATOR);
	}
	
	public void validateLink(Map<String, Long> linkAsMap) {
		validateSingleLink(buildSingleLinkFromMap(linkAsMap));
	}
	
	/**
	 * A link whose id is found through the DAO returns at once without validation. A link with no
	 * id, or with an id the DAO does not find, goes to each validator in sorted order.
	 */
	public void validateSingleLink(DynamicItemLink link) {
		Validate.notNull(link);
		if (link.getId() != null) {
			DynamicItemLink dynamicItemLink = _dynamicItemLinkDao.findById(link.getId());
			if (dynamicItemLink != null) {
				/*there's no need to re-validate an existing link*/
				return;
			}
		}
		for (LinkValidator validator : _linkValidators) {
			validator.validate(link);
		}
	}
	
	/**
	 * Builds the mirror link, with from and to swapped for both items and definitions and the same
	 * link type. It fails with CARDINALITY if the set already holds that mirror, as judged by
	 * DynamicItemLink equality. A null link or an empty set skips the check.
	 */
	public void validateReverseLink(DynamicItemLink link, Set<DynamicItemLink> uniqueLinks) {
		if (link == null || uniqueLinks.isEmpty()) {
			return;
		}
		DynamicItemLink reverseLink = new DynamicItemLink(link.getToDynamicItemId(), link.getFromDynamicItemId(),
				link.getToItemDefinitionId(), link.getFromItemDefinitionId(), link.getLinkTypeId());
		if (uniqueLinks.contains(reverseLink)) {
			throw new ValidationException(ValidationErrorCode.CARDINALITY);
		}
	}
	
	/**
	 * Builds the link the same way as validateLink, but only validators flagged as
	 * definitions-only are run, so checks that need item data are skipped.
	 */
	public void validateDefinitionsInLink(Map<String, Long> linkAsMap) {
		DynamicItemLink link = buildSingleLinkFromMap(linkAsMap);
		for (LinkValidator validator : _linkValidators) {
			if (validator.isForDefinitionsOnly())
				validator.validate(link);
		}
	}
	
	/**
	 * Only keys present in the map add their version id to ids. For fromItemDefinitionId 10 and
	 * toItemDefinitionId 20, ids is [10, 20], which may resolve to {10:3, 20:7}. The builder made
	 * from the map then gets definition ids 3 and 7. A missing key leaves that side null.
	 */
	private DynamicItemLink buildSingleLinkFromMap(Map<String, Long> linkAsMap) {
		List<Long> ids = Lists.newArrayList();
		
		Long fromItemDefinitionVersionId = getValueByKey(ids, linkAsMap, "fromItemDefinitionId");
		Long toItemDefinitionVersionId = getValueByKey(ids, linkAsMap, "toItemDefinitionId");
		
		//definition version ids
		Map<Long, Long> versionIdsToDefinitionIds = resolveDefinitionIdsByDefinitionVersionIds(Sets.newHashSet(ids));
		
		Long toItemDefinitionId = versionIdsToDefinitionIds.get(toItemDefinitionVersionId);
		
		return instantiateDynamicItemLinkBuilder(linkAsMap)
				.setFromItemDefinitionId(versionIdsToDefinitionIds.get(fromItemDefinitionVersionId))
				.setToItemDefinitionId(toItemDefinitionId)
				.build();
	}
	
	/**
	 * An empty set gives an empty immutable map. Otherwise each id is loaded as an
	 * ItemDefinitionVersion and indexed by its version id. Guava's uniqueIndex rejects duplicate
	 * keys. The result is a transformValues view, so DEFINITION_TO_DEFINITION_ID is applied each
	 * time a value is read, not just once.
	 */
	public Map<Long, Long> resolveDefinitionIdsByDefinitionVersionIds(Set<Long> ids) {
		if (ids.isEmpty()){
			return Collections.emptyMap();
		}
		
		List<DefinitionVersion> definitionVersions = new ArrayList<DefinitionVersion>(ids.size());
		for (Long definitinVersionId : ids){
			definitionVersions.add(_containerDefinitionService.getById(definitinVersionId, ItemDefinitionVersion.class));
		}
		Map<Long, DefinitionVersion> idsToDefinitions = Maps.uniqueIndex(definitionVersions, DefinitionVersion.DEFINITION_VERSION_TO_ID);
		
		return Maps.transformValues(idsToDefinitions, DEFINITION_TO_DEFINITION_ID);
	}
	
	/**
	 * Records the value in receivedIds only when the key is present, so absent keys never reach
	 * definition resolution.
	 */
	private Long getValueByKey(List<Long> receivedIds, Map<String, Long> linkAsMap, String key) {
		if (linkAsMap.containsKey(key)){
			Long value = linkAsMap.get(key);
			receivedIds.add(value);
			return value;
		}
		return null;
	}

	/**
	 * Protected factory, so the builder creation can be overridden.
	 */
	protected DynamicItemLinkBuilder instantiateDynamicItemLinkBuilder(Map<String, Long> linkAsMap) {
		return new DynamicItemLinkBuilder(linkAsMap);
	}
	
	/**
	 * Copy direction: the target version's link control chooses the linked fields. Those fields
	 * are matched against all of the source's fields, and values flow from source to target.
	 */
	public void copyLinkedFields(ItemDefinitionVersion sourceVersion, ItemDefinitionVersion targetVersion, 
			AggregateDynamicItem sourceDynamicItem, AggregateDynamicItem targetDynamicItem, 
			LinkTypeDefinitionVersion linkTypeVersion){
		Set<FieldDefinitionVersion> linkedFields = findLinkedFields(targetVersion, linkTypeVersion);
		copyLinkedFields(sourceVersion, sourceDynamicItem, targetDynamicItem, linkedFields);
	}
	
	public void copyLinkedFields(ItemDefinitionVersion sourceVersion, ItemDefinitionVersion targetVersion, 
			AggregateDynamicItem sourceDynamicItem, AggregateDynamicItem targetDynamicItem, 
			LinkTypeDefinitionVersion linkTypeVersion, LinkControlDefinitionVersion linkControlDefinitionVersion){
		Set<FieldDefinitionVersion> linkedFields = findLinkedFields(targetVersion, linkTypeVersion,
				linkControlDefinitionVersion);
		copyLinkedFields(sourceVersion, sourceDynamicItem, targetDynamicItem, linkedFields);
	}

	/**
	 * The first element of the matcher result holds the field pairs handed to copyValues.
	 */
	private void copyLinkedFields(ItemDefinitionVersion sourceVersion, AggregateDynamicItem sourceDynamicItem, 
			AggregateDynamicItem targetDynamicItem, Set<FieldDefinitionVersion> linkedFields) {
		Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFields = _fieldMatcher.match(
			sourceVersion.findFieldDefinitionVersions(), linkedFields).getFirstElement();
		_fieldCopyHelper.copyValues(sourceDynamicItem, targetDynamicItem, matchedFields);
	}
	
	/**
	 * Update direction: the source version's link control chooses the linked fields. They are then
	 * matched against all of the target's fields.
	 */
	public void updateLinkedFields(ItemDefinitionVersion sourceVersion, ItemDefinitionVersion targetVersion, 
			AggregateDynamicItem sourceDynamicItem, AggregateDynamicItem targetDynamicItem, 
			LinkTypeDefinitionVersion linkTypeVersion){
		Set<FieldDefinitionVersion> linkedFields = findLinkedFields(sourceVersion, linkTypeVersion);
		// The private overload takes the target arguments first. Here source and target items are
		// passed in that order and are not swapped.
		updateLinkedFields(targetVersion, targetDynamicItem, sourceDynamicItem, linkedFields);
	}
	
	public void updateLinkedFields(ItemDefinitionVersion sourceVersion, ItemDefinitionVersion targetVersion, 
			AggregateDynamicItem sourceDynamicItem, AggregateDynamicItem targetDynamicItem, 
			LinkTypeDefinitionVersion linkTypeVersion, LinkControlDefinitionVersion linkControlDefinitionVersion){
		Set<FieldDefinitionVersion> linkedFields = findLinkedFields(sourceVersion, linkTypeVersion,
				linkControlDefinitionVersion);
		updateLinkedFields(targetVersion, targetDynamicItem, sourceDynamicItem, linkedFields);
	}

	private void updateLinkedFields(ItemDefinitionVersion targetVersion,
			AggregateDynamicItem targetDynamicItem, AggregateDynamicItem sourceDynamicItem,
			Set<FieldDefinitionVersion> linkedFields) {
		// The matcher's argument order is reversed compared with copyLinkedFields: linked fields
		// come first and the item's full field set second.
		Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFields = _fieldMatcher.match(
				linkedFields, targetVersion.findFieldDefinitionVersions()).getFirstElement();
		_fieldCopyHelper.copyValues(sourceDynamicItem, targetDynamicItem, matchedFields);
	}
	
	/**
	 * Looks up the item's link control for this link type. When there is none, the overload below
	 * returns an empty set.
	 */
	private Set<FieldDefinitionVersion> findLinkedFields(ItemDefinitionVersion itemVersion, LinkTypeDefinitionVersion linkTypeVersion){
		LinkControlDefinitionVersion linkControlVersion = itemVersion.findLinkControlDefinitionVersionByLinkType(linkTypeVersion);
		return findLinkedFields(itemVersion,linkTypeVersion,linkControlVersion);
	}

	/**
	 * Returns a live Sets.filter view of the item's field versions, keeping each field whose
	 * definition guid is listed for this link type. Null fields are never kept.
	 */
	private Set<FieldDefinitionVersion> findLinkedFields(final ItemDefinitionVersion itemVersion,
			LinkTypeDefinitionVersion linkTypeVersion, LinkControlDefinitionVersion linkControlVersion) {
		
		//definitions in link are disconnected
		if (linkControlVersion == null){
			return Sets.newHashSet();
		}
		
		Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControlVersion.getLinkTypeHolderDefinitionVersions();
		final Set<String> linkedFieldDefinitionGuids = getLinkedFieldsDefinitionGuids(linkTypeHolderDefinitionVersions, linkTypeVersion.getId());
		
		return Sets.filter(itemVersion.findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {
			@Override
			public boolean apply(FieldDefinitionVersion field) {
				if (field != null) {
					return linkedFieldDefinitionGuids.contains(field.getDefinitionGuid());
				}
				return false;
			}
		});
	}

	/**
	 * The first holder whose link type definition version id equals linkTypeId wins, so later
	 * holders for the same type are ignored. Its connected fields are split on commas, and
	 * StringUtils.split drops empty tokens: "a,b,,c" gives {a, b, c}. No match gives an empty set.
	 */
	private Set<String> getLinkedFieldsDefinitionGuids(Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions,
			Long linkTypeId) {
		Set<String> linkedFieldDefinitionGuids = new HashSet<String>();
		for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
			Long linkTypeDefinitionVersionId = linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId();
			// Calling equals on linkTypeId means the link type version's id must be non-null.
			if (linkTypeId.equals(linkTypeDefinitionVersionId)) {
				String connectedFields = linkTypeHolderDefinitionVersion.getConnectedFields();
				linkedFieldDefinitionGuids = Sets.newHashSet(StringUtils.split(connectedFields, ','));
				return linkedFieldDefinitionGuids;
			}
		}
		return linkedFieldDefinitionGuids;
	}
}
