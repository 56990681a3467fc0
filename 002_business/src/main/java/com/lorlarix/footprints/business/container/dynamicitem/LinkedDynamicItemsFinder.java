/*
 * Spring component that finds, counts and deletes links between dynamic items, resolving the item
 * at the other end of each link. Links store item definition ids, so most methods first turn a
 * definition version id into its definition id. The methods find and findByLinks split links by
 * which end holds the source item. Links with the source on the FROM end go to the helper
 * registered for NODE1_TO_NODE2, and links with the source on the TO end go to the helper for
 * NODE2_TO_NODE1. The two results are then combined. The helper map is filled once after
 * injection, and these two methods fail with NullPointerException unless both directions are
 * registered.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.dependency.DynamicItemLinkDaoHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkedDynamicItemsFinder {

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private Collection<LinkedDynamicItemsHelper> _linkedDynamicItemsHelpers;

	@Autowired
	private DynamicItemLinkDao _dynamicItemLinkDao;

	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;

	@Autowired
	private DynamicItemLinkDaoHelper _linkDaoHelper;

	/**
	 * Filled only by indexLinkedDynamicItemsHelpers and read-only afterwards; a direction no
	 * helper supports maps to null.
	 */
	private final Map<Directionality, LinkedDynamicItemsHelper> _linkedDynamicItemsHelperByDirection = Maps
			.newEnumMap(Directionality.class);

	/**
	 * Runs after field injection and before the bean is handed out, so the direction map is
	 * complete before any finder method runs.
	 */
	@PostConstruct
	protected void indexLinkedDynamicItemsHelpers() {
		for (LinkedDynamicItemsHelper linkedDynamicItemsHelper : _linkedDynamicItemsHelpers) {
			for (Directionality direction : linkedDynamicItemsHelper.getSupportedDirections()) {
				// Map.put returns the helper it replaced, so a non-null result means two helpers
				// claim the same direction.
				LinkedDynamicItemsHelper result = _linkedDynamicItemsHelperByDirection.put(direction,
						linkedDynamicItemsHelper);
				// Throws IllegalArgumentException, which makes bean creation and therefore
				// application startup fail rather than silently keeping the last helper.
				Validate.isTrue(result == null,
						"There is not unique key " + direction + " in some of "
								+ LinkedDynamicItemsHelper.class.getSimpleName() + " implementations");
			}
		}
	}

	/**
	 * Counts stored links that belong to the link control and touch the source item.
	 */
	public int count(long linkControlId, long sourceItemDefinitionVersionId, long sourceDynamicItemId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"count: count by linkControlId = {0}, sourceItemDefinitionVersionId = {1}, sourceDynamicItemId = {2}",
					linkControlId, sourceItemDefinitionVersionId, sourceDynamicItemId);
		}

		LinkControlDefinitionVersion lcdv = _containerDefinitionService.getById(linkControlId,
				LinkControlDefinitionVersion.class);

		ItemDefinitionVersion sourceItemDefinitionVersion = _containerDefinitionService
				.getById(sourceItemDefinitionVersionId, ItemDefinitionVersion.class);
		// Links are stored against the item definition, not its version, so the version id is
		// translated to its definition id before querying.
		Long sourceItemDefinitionId = sourceItemDefinitionVersion.getDefinition().getId();

		long result = _dynamicItemLinkDao.countAllRelatedToLinkControl(lcdv, sourceItemDefinitionId, sourceDynamicItemId);
		// Ints.checkedCast throws IllegalArgumentException when the long count does not fit in an
		// int, instead of wrapping.
		return Ints.checkedCast(result);
	}

	public int count(Directionality direction, Long linkTypeId, long sourceItemDefinitionVersionId,
			long sourceDynamicItemId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"count: count by direction = {0}, linkTypeId = {1}, sourceDynamicItemId = {2}, sourceItemDefinitionVersionId = {3}",
					direction, linkTypeId, sourceDynamicItemId, sourceItemDefinitionVersionId);
		}

		ItemDefinitionVersion sourceItemDefinitionVersion = _containerDefinitionService
				.getById(sourceItemDefinitionVersionId, ItemDefinitionVersion.class);
		// Validate.notNull throws NullPointerException with this message when no version exists
		// for the id.
		Validate.notNull(sourceItemDefinitionVersion, "Source Definition Version was not found");
		Long sourceItemDefinitionId = sourceItemDefinitionVersion.getDefinition().getId();

		// Picks the helper registered for the requested direction; for a direction no helper
		// supports this is null and the next line throws NullPointerException.
		LinkedDynamicItemsHelper helper = _linkedDynamicItemsHelperByDirection.get(direction);
		long result = helper.countLinks(sourceItemDefinitionId, sourceDynamicItemId, linkTypeId);
		// A plain narrowing cast: a count above Integer.MAX_VALUE wraps to a wrong value rather
		// than throwing.
		return (int) result;
	}

	/**
	 * Returns linked items grouped first by their item version and then by item, each item
	 * carrying the links that reach it. The offset and limit page the raw links, not the grouped
	 * items.
	 */
	public Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> find(long linkControlVersionId,
			long itemVersionId, long dynamicItemId, DependencyFilter filter, int offset, int limit) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"find: find by linkControlVersionId = {0}, itemVersionId = {1}, dynamicItemId = {2}, filter = {3}",
					linkControlVersionId, itemVersionId, dynamicItemId, filter);
		}

		LinkControlDefinitionVersion linkControlVersion = _containerDefinitionService
				.getById(linkControlVersionId, LinkControlDefinitionVersion.class);

		ItemDefinitionVersion targetItemVersion = _containerDefinitionService.getById(itemVersionId,
				ItemDefinitionVersion.class);
		Long itemDefinitionId = targetItemVersion.getDefinition().getId();

		// Only this DAO call is paged; everything after it works on the loaded page alone.
		List<DynamicItemLink> dynamicItemLinks = _dynamicItemLinkDao.findAllRelatedToLinkControl(linkControlVersion,
				itemDefinitionId, dynamicItemId, offset, limit);

		// A link whose FROM end and TO end both equal the source item lands in both lists; a link
		// matching neither end is dropped.
		List<DynamicItemLink> forward = findDynamicItemLinkWithForwardDirection(dynamicItemLinks, itemDefinitionId,
				dynamicItemId);
		List<DynamicItemLink> backward = findDynamicItemLinkWithBackwardDirection(dynamicItemLinks, itemDefinitionId,
				dynamicItemId);

		LinkedDynamicItemsHelper forwardHelper = _linkedDynamicItemsHelperByDirection
				.get(Directionality.NODE1_TO_NODE2);
		Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> forwardResult = forwardHelper
				.prepareMapOfDynamicItemsByItemVersions(itemDefinitionId, dynamicItemId, forward, filter);

		LinkedDynamicItemsHelper backwardHelper = _linkedDynamicItemsHelperByDirection
				.get(Directionality.NODE2_TO_NODE1);
		Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> backwardResult = backwardHelper
				.prepareMapOfDynamicItemsByItemVersions(itemDefinitionId, dynamicItemId, backward, filter);

		// Backward results are folded into the forward map, which is then returned, so the forward
		// map is modified in place.
		mergeMap(forwardResult, backwardResult);

		return forwardResult;
	}

	/**
	 * Merge source into target; on shared keys, sets are united and nested maps
	 * are merged recursively, other values of target are kept.
	 */
	private <K, V> void mergeMap(Map<K, V> target, Map<K, V> source) {
		for (Entry<K, V> entry : source.entrySet()) {
			K key = entry.getKey();
			if (target.containsKey(key)) {
				if (entry.getValue() instanceof Set<?>) {
					((Set) target.get(key)).addAll((Set) entry.getValue());
				} else if (entry.getValue() instanceof Map<?, ?>) {
					mergeMap((Map) target.get(key), (Map) entry.getValue());
				}
			} else {
				target.put(key, entry.getValue());
			}
		}
	}

	private List<DynamicItemLink> findDynamicItemLinkWithForwardDirection(List<DynamicItemLink> dynamicItemLinks,
			long itemDefinitionId, long dynamicItemId) {
		List<DynamicItemLink> result = new ArrayList<DynamicItemLink>();
		for (DynamicItemLink dynamicItemLink : dynamicItemLinks) {
			// The source dynamic item id is a Long and is compared by unboxing, so a link with a
			// null FROM dynamic item id throws NullPointerException here.
			if ((dynamicItemLink.getFromItemDefinitionId() == itemDefinitionId)
					&& (dynamicItemLink.getFromDynamicItemId() == dynamicItemId)) {
				result.add(dynamicItemLink);
			}
		}
		return result;
	}

	private List<DynamicItemLink> findDynamicItemLinkWithBackwardDirection(List<DynamicItemLink> dynamicItemLinks,
			long itemDefinitionId, long dynamicItemId) {
		List<DynamicItemLink> result = new ArrayList<DynamicItemLink>();
		for (DynamicItemLink dynamicItemLink : dynamicItemLinks) {
			// Same matching as the forward case but on the TO end; a null TO dynamic item id also
			// throws NullPointerException on unboxing.
			if ((dynamicItemLink.getToItemDefinitionId() == itemDefinitionId)
					&& (dynamicItemLink.getToDynamicItemId() == dynamicItemId)) {
				result.add(dynamicItemLink);
			}
		}
		return result;
	}

	/**
	 * Find dynamic items linked to the given dynamic item by the given links.
	 * 
	 * @param definitionId
	 *            definitionId - definition id of the source dynamic item
	 * @param dynamicItemId
	 *            dynamicItemId - id of the source dynamic item
	 * @param dynamicItemLinks
	 *            dynamicItemLinks - links to follow from the source dynamic
	 *            item in either direction
	 * @param filter
	 *            filter - filter applied when loading the linked dynamic items
	 * @return List<AggregateDynamicItem> linked dynamic items
	 */
	public List<AggregateDynamicItem> findByLinks(long definitionId, Long dynamicItemId,
			Set<DynamicItemLink> dynamicItemLinks, DependencyFilter filter) {

		// Unlike find, this method does no DB lookup of the links; it works purely on the given
		// set and returns flat items without their links.
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"findByLinks: find by links definitionId = {0}, dynamicItemId = {1}, filter = {2}",
					definitionId, dynamicItemId, filter);
		}

		// split dynamic item links
		List<DynamicItemLink> forwardLinks = Lists.newArrayList(Collections2
				.filter(dynamicItemLinks, new Predicate<DynamicItemLink>() {
					@Override
					public boolean apply(DynamicItemLink input) {
						if (input != null) {
							// A null dynamic item id on the link end acts as a wildcard for the
							// whole definition. Example with definitionId 7 and dynamicItemId 42:
							// a link from (7, null) matches, from (7, 42) matches, and from (7,
							// 43) does not. If dynamicItemId is null, only wildcard links match,
							// because equals(null) is false. Null set entries are skipped.
							return input.getFromItemDefinitionId() == definitionId
									&& (input.getFromDynamicItemId() == null || input.getFromDynamicItemId().equals(
											dynamicItemId));

						}
						return false;
					}
				}));

		List<DynamicItemLink> backwardLinks = Lists.newArrayList(Collections2
				.filter(dynamicItemLinks, new Predicate<DynamicItemLink>() {
					@Override
					public boolean apply(DynamicItemLink input) {
						if (input != null) {
							// Mirror of the forward predicate on the TO end, with the same
							// wildcard rule for a null dynamic item id.
							return input.getToItemDefinitionId() == definitionId
									&& (input.getToDynamicItemId() == null || input.getToDynamicItemId().equals(
											dynamicItemId));

						}
						return false;
					}
				}));

		LinkedDynamicItemsHelper forwardHelper = _linkedDynamicItemsHelperByDirection
				.get(Directionality.NODE1_TO_NODE2);

		LinkedDynamicItemsHelper backwardHelper = _linkedDynamicItemsHelperByDirection
				.get(Directionality.NODE2_TO_NODE1);

		// Keys come from the helpers' indexing of each link's far end; values are the dynamic item
		// ids to load under that key.
		Multimap<Long, Long> itemVersionIdsToDynamicItemIds = groupItemVersionIdsByDynamicItemIds(forwardHelper,
				forwardLinks, backwardHelper, backwardLinks);

		// load active item versions of the linked definitions
		Map<Long, DefinitionVersion> itemVersionsByIds = fetchItemVersionsForLinkedDynamicItems(forwardHelper,
				forwardLinks, backwardHelper, backwardLinks);

		// load dynamic item entities
		List<AggregateDynamicItem> result = Lists.newArrayList();
		// Iteration order is that of a HashMultimap, so the order of the returned items is not
		// tied to the order of the links.
		for (Entry<Long, Collection<Long>> entry : itemVersionIdsToDynamicItemIds.asMap().entrySet()) {
			Long linkedItemVersionId = entry.getKey();
			// Copied into a HashSet because findByIds takes a Set, while asMap exposes the values
			// as a plain Collection view.
			Set<Long> linkedDynamicItemIds = Sets.newHashSet(entry.getValue());
			// The key is looked up in the map of active versions; the cast throws
			// ClassCastException if a value there is some other kind of DefinitionVersion.
			ItemDefinitionVersion linkedItemVersion = (ItemDefinitionVersion) itemVersionsByIds.get(linkedItemVersionId);
			// Keys with no entry in the version map are skipped, so their linked items are
			// silently left out of the result.
			if (linkedItemVersion != null) {
				// One findByIds call per item version, loading every linked item of that version
				// at once instead of one call per link.
				List<AggregateDynamicItem> linkedDynamicItems = _containerDynamicItemService.findByIds(
						linkedItemVersion, filter, linkedDynamicItemIds, false);
				result.addAll(linkedDynamicItems);
			}
		}

		return result;
	}

	/**
	 * Resolve links that should be created. Links that already exist with the
	 * same ends and link type are not created again.
	 * 
	 * @param itemDefinitionId
	 *            itemDefinitionId - it is definition id of master dynamic item
	 * @param dynamicItemId
	 *            dynamicItemId - it is id of dynamic item
	 * @param linksToEvaluate
	 *            linksToEvaluate - links wanted to be created
	 * @return List<DynamicItemLink> links to create
	 */
	public List<DynamicItemLink> resolveNewLinksToCreate(final Long itemDefinitionId, final Long dynamicItemId,
			Collection<DynamicItemLink> linksToEvaluate) {
		// Validate.notNull throws NullPointerException for a null definition id; Validate.notEmpty
		// then throws NullPointerException for a null collection and IllegalArgumentException for
		// an empty one.
		Validate.notNull(itemDefinitionId);
		Validate.notEmpty(linksToEvaluate);
		// With no dynamic item id, existing links cannot be looked up per item, so a copy of every
		// candidate is returned without touching the DAO.
		if (dynamicItemId == null) {
			// no particular dynamic item, so every link is created
			return Lists.newArrayList(linksToEvaluate);
		}
		List<DynamicItemLink> newLinksToCreate = Lists.newArrayList();
		// Loaded once before the loop so that each candidate is compared in memory rather than
		// with its own query; the cost grows as candidates times related links.
		List<DynamicItemLink> allRelatedLinks = _dynamicItemLinkDao.findAllRelatedByDefinitionAndDynamicItem(
				itemDefinitionId, dynamicItemId);
		for (DynamicItemLink linkToEvaluate : linksToEvaluate) {

			// These locals are final so the anonymous predicate below can capture them.
			final Long fromItemDefinitionId = linkToEvaluate.getFromItemDefinitionId();
			final Long fromDynamicItemId = linkToEvaluate.getFromDynamicItemId();
			final Long toItemDefinitionId = linkToEvaluate.getToItemDefinitionId();
			final Long toDynamicItemId = linkToEvaluate.getToDynamicItemId();
			final Long linkTypeId = linkToEvaluate.getLinkTypeId();

			List<DynamicItemLink> alreadyExistingLinks = Lists.newArrayList(Collections2.filter(allRelatedLinks,
					new Predicate<DynamicItemLink>() {
						@Override
						public boolean apply(DynamicItemLink input) {
							if (input != null) {
								// Definition ids and link type use equals on the candidate's
								// values, so a null in any of them throws NullPointerException.
								// Dynamic item ids go through Objects.equal, where null equals
								// null, so two wildcard ends count as the same.
								boolean isEqualFromItemDefinitionId = fromItemDefinitionId.equals(input
										.getFromItemDefinitionId());
								boolean isEqualFromDynamicItemId = Objects.equal(fromDynamicItemId,
										input.getFromDynamicItemId());
								boolean isEqualToItemDefinitionId = toItemDefinitionId.equals(input
										.getToItemDefinitionId());
								boolean isEqualToDynamicItemId = Objects.equal(toDynamicItemId, input.getToDynamicItemId());
								boolean isEqualLinkTypeId = linkTypeId.equals(input.getLinkTypeId());

								// A stored link counts as a duplicate only when all five fields
								// match. Example: candidate (1,10)->(2,20) with type 5 is skipped
								// if (1,10)->(2,20) with type 5 exists, but kept if only type 6
								// exists.
								return isEqualFromItemDefinitionId && isEqualFromDynamicItemId
										&& isEqualToItemDefinitionId && isEqualToDynamicItemId && isEqualLinkTypeId;
							}
							return false;
						}
					}));

			// Candidates are checked only against stored links, not against each other, so two
			// equal candidates are both returned.
			if (alreadyExistingLinks.isEmpty()) {
				newLinksToCreate.add(linkToEvaluate);
			}

		}
		return newLinksToCreate;
	}

	/**
	 * Fetch active item definition versions. We traverse via given
	 * {@link DynamicItemLink}'s and remember that linked item definition id.
	 * Then we fetch item versions for these item definitions.
	 */
	private Map<Long, DefinitionVersion> fetchItemVersionsForLinkedDynamicItems(
			LinkedDynamicItemsHelper forwardHelper, List<DynamicItemLink> forwardLinks,
			LinkedDynamicItemsHelper backwardHelper, List<DynamicItemLink> backwardLinks) {
		Set<Long> forwardDefinitionIds = forwardHelper.extractDefinitionIds(forwardLinks);
		Set<Long> backwardDefinitionIds = backwardHelper.extractDefinitionIds(backwardLinks);
		Set<Long> definitionIds = Sets.newHashSet(forwardDefinitionIds);
		definitionIds.addAll(backwardDefinitionIds);
		// The union of both directions' definition ids is resolved through the forward helper
		// alone, in a single call.
		return forwardHelper.getActiveDefinitionVersionsByDefinitionId(definitionIds);
	}

	/**
	 * Group dynamic items ids by its item version. Firstly, fill a map with
	 * links in forward direction. Then, perform the same operation but in
	 * backward direction. And finally put values from each of these maps into
	 * the third.
	 */
	private Multimap<Long, Long> groupItemVersionIdsByDynamicItemIds(LinkedDynamicItemsHelper forwardHelper,
			List<DynamicItemLink> forwardLinks, LinkedDynamicItemsHelper backwardHelper,
			List<DynamicItemLink> backwardLinks) {

		Multimap<Long, Long> itemVersionIdsToDynamicItemIdsForward = forwardHelper
				.indexDynamicItemsIdsByItemsVersion(forwardLinks);

		Multimap<Long, Long> itemVersionIdsToDynamicItemIdsBackward = backwardHelper
				.indexDynamicItemsIdsByItemsVersion(backwardLinks);

		// HashMultimap keeps one copy of each key and value pair, so an item reached in both
		// directions is loaded once. Example: forward {v3: [11, 12]} plus backward {v3: [12], v4:
		// [20]} gives {v3: [11, 12], v4: [20]}.
		Multimap<Long, Long> itemVersionIdsToDynamicItemIds = HashMultimap.create(itemVersionIdsToDynamicItemIdsForward);
		itemVersionIdsToDynamicItemIds.putAll(itemVersionIdsToDynamicItemIdsBackward);

		return itemVersionIdsToDynamicItemIds;
	}

	/**
	 * Find dynamic items linked by given <tt>linkTypeDefinition</tt> to the
	 * source dynamic item. The linked items are on the 2 (TO) side of
	 * <tt>linkTypeDefinition</tt>.
	 * 
	 * @return List<AggregateDynamicItem> linked dynamic items by link definition
	 *         type
	 */
	public List<AggregateDynamicItem> findLinkedDynamicItemsByLinkTypeDefinitionId(long linkTypeDefinitionId,
			long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"findLinkedDynamicItemsByLinkTypeDefinitionId: by linkTypeDefinitionId = {0}, sourceItemDefinitionVersionId = {1}, sourceDynamicItemId = {2}, filter = {3}",
					linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId, filter);
		}

		// Items are appended in the DAO's link order; two links to the same item add it twice.
		List<AggregateDynamicItem> linkedItems = Lists.newArrayList();

		List<DynamicItemLink> links = loadDynamicItemLinksNoPagination(sourceItemDefinitionVersionId,
				sourceDynamicItemId, linkTypeDefinitionId);

		// Each link costs two lookups: the active version of the TO definition, then the item
		// under that version.
		for (DynamicItemLink link : links) {
			DefinitionVersion defVersion = _containerDefinitionService.findActiveVersionByDefinitionId(link
					.getToItemDefinitionId());
			AggregateDynamicItem linkedItem = _containerDynamicItemService.getById(defVersion.getId(),
					link.getToDynamicItemId(), filter);
			linkedItems.add(linkedItem);
		}

		return linkedItems;
	}

	/**
	 * Find dynamic items linked by given <tt>linkTypeDefinition</tt> to the
	 * source dynamic item, one page at a time. The linked items are on the 2
	 * (TO) side of <tt>linkTypeDefinition</tt>.
	 * 
	 * @return Map<DynamicItemLink, AggregateDynamicItem> linked dynamic items
	 *         by their links
	 */
	public Map<DynamicItemLink, AggregateDynamicItem> findLinkedDynamicItemsWithLinkDataByLinkTypeDefinitionId(
			long linkTypeDefinitionId, long sourceItemDefinitionVersionId, long sourceDynamicItemId,
			DependencyFilter filter, int offset, int limit) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"findLinkedDynamicItemsWithLinkDataByLinkTypeDefinitionId: by linkTypeDefinitionId = {0}, sourceItemDefinitionVersionId = {1}, sourceDynamicItemId = {2}, filter = {3}",
					linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId, filter);
		}

		// A LinkedHashMap keeps insertion order, so the order of the loaded page is kept in the
		// result.
		Map<DynamicItemLink, AggregateDynamicItem> linkedDynamicItemMap = new LinkedHashMap<DynamicItemLink, AggregateDynamicItem>();
		// Unlike the variants without paging, offset and limit are applied to the links before any
		// item is loaded.
		List<DynamicItemLink> links = loadDynamicItemLinks(sourceItemDefinitionVersionId, sourceDynamicItemId,
				linkTypeDefinitionId, offset, limit);
		for (DynamicItemLink link : links) {
			// The active version is requested by status and type together, so only an item
			// definition version is asked for.
			DefinitionVersion toItemDefinitionVersion = _containerDefinitionService
					.findDefinitionVersionByDefinitionIdAndStatus(link.getToItemDefinitionId(),
							ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
			AggregateDynamicItem linkedItem = _containerDynamicItemService.getById(toItemDefinitionVersion.getId(),
					link.getToDynamicItemId(), filter);
			linkedDynamicItemMap.put(link, linkedItem);
		}

		return linkedDynamicItemMap;
	}

	/**
	 * Find dynamic items linked by given <tt>linkTypeDefinition</tt> to the
	 * source dynamic item. The linked items are on the 2 (TO) side of
	 * <tt>linkTypeDefinition</tt>.
	 * 
	 * @return Map<Long, AggregateDynamicItem> linked dynamic items by link id
	 */
	public Map<Long, AggregateDynamicItem> findLinkedDynamicItems(long linkTypeDefinitionId,
			long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"findLinkedDynamicItems: by linkTypeDefinitionId = {0}, sourceItemDefinitionVersionId = {1}, sourceDynamicItemId = {2}, filter = {3}",
					linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId, filter);
		}

		// Keyed by link id, so iteration order is lost; links sharing an id would overwrite each
		// other.
		Map<Long, AggregateDynamicItem> linkedItems = new HashMap<Long, AggregateDynamicItem>();

		List<DynamicItemLink> links = loadDynamicItemLinksNoPagination(sourceItemDefinitionVersionId,
				sourceDynamicItemId, linkTypeDefinitionId);

		for (DynamicItemLink link : links) {
			DefinitionVersion defVersion = _containerDefinitionService.findActiveVersionByDefinitionId(link
					.getToItemDefinitionId());
			AggregateDynamicItem linkedItem = _containerDynamicItemService.getById(defVersion.getId(),
					link.getToDynamicItemId(), filter);
			// Several links pointing at one item store the same item under different link ids.
			linkedItems.put(link.getId(), linkedItem);
		}

		return linkedItems;
	}

	/**
	 * Translates the version id to its definition id, because the DAO queries links by definition,
	 * and then loads every matching link without paging.
	 */
	private List<DynamicItemLink> loadDynamicItemLinksNoPagination(long sourceItemDefinitionVersionId,
			long sourceDynamicItemId, long linkTypeDefinitionId) {
		ItemDefinitionVersion sourceItemDefinitionVersion = _containerDefinitionService.getById(
				sourceItemDefinitionVersionId, ItemDefinitionVersion.class);
		long sourceItemDefinitionId = sourceItemDefinitionVersion.getDefinition().getId();
		return _dynamicItemLinkDao.findAllBySourceDefinitionAndDynamicItemAndLinkTypeNoPagination(
				sourceItemDefinitionId, sourceDynamicItemId, linkTypeDefinitionId);
	}

	/**
	 * Same translation as the unpaged loader, with offset and limit passed through to the DAO.
	 */
	private List<DynamicItemLink> loadDynamicItemLinks(long sourceItemDefinitionVersionId, long sourceDynamicItemId,
			long linkTypeDefinitionId, int offset, int limit) {
		ItemDefinitionVersion sourceItemDefinitionVersion = _containerDefinitionService.getById(
				sourceItemDefinitionVersionId, ItemDefinitionVersion.class);
		long sourceItemDefinitionId = sourceItemDefinitionVersion.getDefinition().getId();
		return _dynamicItemLinkDao.findAllBySourceDefinitionAndDynamicItemAndLinkType(
				sourceItemDefinitionId, sourceDynamicItemId, linkTypeDefinitionId, offset, limit);
	}

	/**
	 * Count related dynamic item links of specific definition subtype to source
	 * item version and dynamic item.
	 */
	public int countRelatedDynamicItemLinks(DefinitionSubtype definitionSubtype, long sourceItemDefinitionVersionId,
			long sourceDynamicItemId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"countRelatedDynamicItemLinks: by definitionSubtype = {0}, sourceItemDefinitionVersionId = {1}, sourceDynamicItemId = {2}",
					definitionSubtype, sourceItemDefinitionVersionId, sourceDynamicItemId);
		}

		ItemDefinitionVersion sourceDefinitionVersion = _containerDefinitionService.getById(
				sourceItemDefinitionVersionId, ItemDefinitionVersion.class);

		// Counts links of the given definition subtype that touch the source item, using the
		// definition id derived from the version.
		long result = _dynamicItemLinkDao.countAllRelatedLinks(definitionSubtype, sourceDefinitionVersion
				.getDefinition().getId(), sourceDynamicItemId);
		// Plain narrowing cast, so a count above Integer.MAX_VALUE wraps.
		return (int) result;
	}

	public List<AggregateDynamicItem> findRelatedDynamicItemsByLinkTypeDefinitionId(long linkTypeDefinitionId,
			long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter) {
		NopUtils.unused(sourceItemDefinitionVersionId);
		if (LOG.isDebugEnabled()) {
			LOG.debug(
					"findRelatedDynamicItemsByLinkTypeDefinitionId: by linkTypeDefinitionId = {0}, sourceItemDefinitionVersionId = {1}, sourceDynamicItemId = {2}, filter = {3}",
					linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId, filter);
		}

		List<AggregateDynamicItem> linkedItems = Lists.newArrayList();

		// The query is scoped only by this subtype, the dynamic item id and the link type; no
		// source definition id is passed to it.
		DefinitionSubtype ticketSubtype = new DefinitionSubtype("TICKET");
		List<DynamicItemLink> links = _dynamicItemLinkDao.findAllRelatedLinks(ticketSubtype, sourceDynamicItemId,
				linkTypeDefinitionId, -1, -1);

		// Each link's TO end is resolved to its active version and item, one lookup pair per link,
		// in link order.
		for (DynamicItemLink link : links) {
			DefinitionVersion defVersion = _containerDefinitionService.findActiveVersionByDefinitionId(link
					.getToItemDefinitionId());
			AggregateDynamicItem linkedItem = _containerDynamicItemService.getById(defVersion.getId(),
					link.getToDynamicItemId(), filter);
			linkedItems.add(linkedItem);
		}

		return linkedItems;
	}

	public void deleteAllRelatedLinks(long definitionId, long dynamicItemId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("deleteAllRelatedLinks: by definitionId = {0}, dynamicItemId = {1}", definitionId, dynamicItemId);
		}

		// The links must be loaded before the bulk delete below, because once it runs this query
		// would return nothing for the helper to inspect.
		List<DynamicItemLink> allLinks = _dynamicItemLinkDao.findAllBySourceDefinitionAndSourceDynamicItem(definitionId,
				dynamicItemId);
		for (DynamicItemLink link : allLinks) {
			// Each link where the item is the source goes to the helper, which decides from that
			// link whether anything dependent is deleted as well.
			_linkDaoHelper.deleteIfChildDependent(link);
		}
		// In any case all dynamic item links must be deleted
		_dynamicItemLinkDao.deleteAllRelatedLinks(definitionId, dynamicItemId);

	}
}
