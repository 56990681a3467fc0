/*
 * Looks up contact records through the search service, then loads each hit in full through the
 * item service. Every lookup goes through the private search method, which ORs one condition per
 * field and value pair into a single item query against the internal database. The primary-key
 * lookup tries contact definitions in the given order and stops at the first hit, while the role
 * lookup collects all hits. The ticket lookup finds the contact first, then gathers the source
 * definitions of TICKET_TO_CONTACT links targeting it, and searches the ticket-subtype ones for
 * items linked to that contact.
 */
package com.lorlarix.footprints.business.container.search;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.SearchingConstants;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds contact records (by primary key or by field roles) and the tickets linked to a contact.
 */
@Component
public class ContactSearchHelper {

	/**
	 * Caps the rows per item query for role searches and ticket queries; primary-key searches ask
	 * for one row.
	 */
	private static final int RECORDS_LIMIT = SearchingConstants.MAX_ITEMS_IN_SEARCH_RESULT.intValue();

	/**
	 * Compared with each linked definition's subtype name; only definitions with this name are
	 * searched.
	 */
	private static final String TICKET_SUBTYPE = "TICKET";

	@Autowired
	private SearchService _searchService;

	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private DynamicItemLinkDao _dynamicItemLinkDao;

	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	@Autowired
	private AdvancedQueryBuilder _advancedQueryBuilder;

	/**
	 * The first contact, in the order of the given contact items, whose primary key equals the
	 * value; null when there is none.
	 */
	public AggregateDynamicItem findContactByPrimaryKey(Collection<ItemDefinitionVersion> contactItems, String primaryKeyValue,
			DependencyFilter filter) {
		// The order of the collection decides which contact is returned when several definitions
		// hold the same key value.
		for (ItemDefinitionVersion contactItem : contactItems) {
			FieldDefinitionVersion primaryKey = contactItem.getPrimaryKeyField();
			// A definition without a primary key field is skipped and does not fail the lookup.
			if (primaryKey == null) {
				continue;
			}
			// EQUALS with limit 1 fetches at most one row per definition.
			List<AggregateDynamicItem> found = search(contactItem, Collections.singletonList(primaryKey),
					Collections.singletonList(primaryKeyValue), ConstraintType.EQUALS, 1, filter);
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	/**
	 * The contact of the org-unit contact item whose primary key is the user's login; null when
	 * there is none.
	 */
	public AggregateDynamicItem findOrgUnitContactByPrimaryKey(ItemDefinitionVersion contactItem, FieldDefinitionVersion orgUnitField,
			String login, DependencyFilter filter, boolean isImpersonationSession) {
		// Gives the same result as findContactByPrimaryKey on a one-element list, with the login
		// as the key value.
		return findContactByPrimaryKey(Collections.singletonList(contactItem), login, filter);
	}

	/**
	 * Contacts whose field of one of the given roles matches one of the values.
	 */
	public List<AggregateDynamicItem> searchContactByFieldRoles(Collection<ItemDefinitionVersion> contactItems, List<FieldRole> fieldRoles,
			List<String> values, DependencyFilter filter, ConstraintType constraintType) {
		// Hits from all definitions are appended in the order of the given collection.
		List<AggregateDynamicItem> result = Lists.newArrayList();
		for (ItemDefinitionVersion contactItem : contactItems) {
			List<FieldDefinitionVersion> fields = Lists.newArrayList();
			for (FieldRole fieldRole : fieldRoles) {
				// Roles the definition lacks are skipped, so a definition with none of the roles
				// runs no search.
				FieldDefinitionVersion field = contactItem.findFieldByFieldRole(fieldRole);
				if (field != null) {
					fields.add(field);
				}
			}
			if (!fields.isEmpty()) {
				// Every field is tried against every value: for example, 2 fields found and 3
				// values give 6 OR'd conditions, returning up to RECORDS_LIMIT rows.
				result.addAll(search(contactItem, fields, values, constraintType, RECORDS_LIMIT, filter));
			}
		}
		return result;
	}

	/**
	 * The tickets that TICKET_TO_CONTACT links join to the contact whose primary key is given; an
	 * empty result when there is no such contact.
	 */
	public SearchResult findContactAssociatedTickets(Long contactItemDefinitionVersionId, String primaryKeyValue, GridParameters gridParameters) {
		ItemDefinitionVersion contactItem = _containerDefinitionService.getItemDefinitionVersionById(contactItemDefinitionVersionId);
		AggregateDynamicItem contact = findContactByPrimaryKey(Collections.singletonList(contactItem), primaryKeyValue,
				DynamicItemDependencies.NO.getFilter());
		if (contact == null) {
			return new SearchResult();
		}
		// A one-entry map from the contact's definition id to its id, the shape the linked-with
		// condition takes.
		Map<Long, Set<Long>> linkedContact = Collections.singletonMap(contact.getDefinitionId(), Collections.singleton(contact.getId()));
		Long linkTypeId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
		Set<Long> ticketDefinitionIds = Sets.newLinkedHashSet();
		// Each link's source definition is kept once, in first-seen order, because the set drops
		// repeats.
		for (DynamicItemLink link : _dynamicItemLinkDao.findAllByTargetDefinitionAndDynamicItemAndLinkType(contact.getDefinitionId(),
				contact.getId(), linkTypeId, -1, -1)) {
			ticketDefinitionIds.add(link.getFromItemDefinitionId());
		}
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		// Definitions with no active version, or with another subtype, add no item query.
		for (Long ticketDefinitionId : ticketDefinitionIds) {
			ItemDefinitionVersion item = _containerDefinitionService.findActiveVersionByDefinitionId(ticketDefinitionId);
			if (item != null && TICKET_SUBTYPE.equals(item.getDefinition().getDefinitionSubtype().getName())) {
				ItemQuery itemQuery = ItemQuery.build(item, RECORDS_LIMIT);
				// Limits each ticket query to items linked to this contact by the same link type.
				itemQuery.add(_advancedQueryBuilder.buildLinkedWithCondition(linkTypeId, Directionality.UNDIRECTED, linkedContact,
						item.getDefinition().getId()));
				searchQuery.add(itemQuery);
			}
		}
		// When no definition qualified, an empty result is returned instead of running a query
		// with no item queries.
		if (searchQuery.getItemQueries().isEmpty()) {
			return new SearchResult();
		}
		// Without grid parameters, the query keeps its default limit and start.
		if (gridParameters != null) {
			searchQuery.setLimit(gridParameters.getLimit());
			searchQuery.setStartFrom(gridParameters.getOffset());
		}
		return _searchService.execute(searchQuery);
	}

	private List<AggregateDynamicItem> search(ItemDefinitionVersion item, List<FieldDefinitionVersion> fields, List<String> values,
			ConstraintType constraintType, int limit, DependencyFilter filter) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		// Searches only the given item definition.
		searchQuery.setSearchInAllItems(false);
		ItemQuery itemQuery = ItemQuery.build(item, limit);
		OrQueryCondition condition = new OrQueryCondition();
		for (FieldDefinitionVersion field : fields) {
			for (String value : values) {
				condition.add(FieldQueryCondition.build(field, constraintType, value));
			}
		}
		itemQuery.add(condition);
		searchQuery.add(itemQuery);
		List<AggregateDynamicItem> result = Lists.newArrayList();
		// Rows are fetched without a total count.
		for (RowData rowData : _searchService.executeWithoutTotal(searchQuery).getRowsData()) {
			// The row's meta id is passed as the definition version id and its first value as the
			// item id. The cast throws ClassCastException if that value is not a Long, and each
			// hit costs one getById call.
			result.add(_containerDynamicItemService.getById(rowData.getMetaId(), (Long) rowData.getRowValues().get(0), filter));
		}
		return result;
	}

}
