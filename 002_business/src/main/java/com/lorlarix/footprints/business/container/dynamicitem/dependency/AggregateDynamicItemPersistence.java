package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.DynamicItemServiceErrorCode;
import com.lorlarix.footprints.business.container.dynamicitem.DynamicItemServiceException;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldCopyHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDao;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDaoFactory;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Supports retrieval, management, insert, update and delete of Dynamic Item through {@link AggregateDynamicItem}.
 */
@Component
@Transactional
public class AggregateDynamicItemPersistence {

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private DynamicItemDaoFactory _dynamicDaoFactory;
	
	@Autowired
	private AggregateDynamicItemLoader _dependenciesLoader;
	
	@Autowired
	private AggregateDynamicItemRemover _dependenciesRemover;
	
	@Autowired
	private AggregateDynamicItemUpdater _dependenciesUpdater;
	
	@Autowired
	private LinkProcessorHelper _linkProcessorHelper;
	
	@Autowired
	private LinkTypeHelper _linkTypeHelper;
	
	@Autowired
	private FieldMatcher _fieldMatcher;
	
	@Autowired
	private FieldCopyHelper _fieldCopyHelper;
	
	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;

	/**
	 * Set a {@link DynamicItemDaoFactory}
	 * 
	 * @param dynamicDaoFactory a {@link DynamicItemDaoFactory}
	 */
	public void setDynamicDaoFactory(DynamicItemDaoFactory dynamicDaoFactory) {
		// Replaces the injected factory for every later call on this bean.
		this._dynamicDaoFactory = dynamicDaoFactory;
	}
	
	/**
	 * Get Dynamic Item by given id using dependencies filter.
	 * 
	 * @param definitionVersion the related {@link ItemDefinitionVersion}
	 * @param dynamicItemId Dynamic Item ID
	 * @param filter {@link DependencyFilter}
	 * @return Aggregate Dynamic Item if exists, null otherwise
	 */
	public AggregateDynamicItem getById(ItemDefinitionVersion definitionVersion, long dynamicItemId, DependencyFilter filter) {
		
		Validate.notNull(definitionVersion, "ItemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("Get Dynamic Item by Definition Version Id = {0}, Dynamic Item Id = {1}, Filter = {2}",
				definitionVersion.getId(), dynamicItemId, filter);
		
		// Single-item lookup always goes through the internal DAO. Not-found returns null and
		// loads no dependencies.
		DynamicItemDao dao = _dynamicDaoFactory.getInternalDao();
		DynamicItem dynamicItem = dao.getById(definitionVersion, dynamicItemId);
		if (dynamicItem == null) {
			return null;
		}
		
		return _dependenciesLoader.perform(definitionVersion, filter, dynamicItem);
	}
	
	/**
	 * Load dependencies associated to given dynamic item and set them to persisted dynamic item bean using the given filter.
	 * 
	 * @param dynamicItem The {@link AggregateDynamicItem} to load dependencies for
	 * @param filter The {@link DependencyFilter} used for loading dependencies
	 * @return The persisted Aggregate Dynamic Item
	 */
	public AggregateDynamicItem loadDependencies(AggregateDynamicItem dynamicItem, DependencyFilter filter) {
		
		if (dynamicItem == null) {
			return null;
		}
		
		// The item must already be persisted, with both its id and definition id set. A null item
		// returns null without validation.
		Validate.notNull(dynamicItem.getId(), "Dynamic Item is not persisted");
		Validate.notNull(dynamicItem.getDefinitionId(), "Definition id not set for dynamic item");
		
		ItemDefinitionVersion definitionVersion = _dependenciesLoader.getItemDefinitionVersion(dynamicItem.getDefinitionId());
		if(LOG.isDebugEnabled()) LOG.debug("loadDependencies: loadDependencies by definitionId = {0}, dynamicItemId = {1}, filter = {2}",
											dynamicItem.getDefinitionId(), dynamicItem.getId(), filter);

		return _dependenciesLoader.perform(definitionVersion, filter, dynamicItem);
	}

	/**
	 * Remove Dynamic Item by given id.
	 * 
	 * @param definitionVersion the related {@link ItemDefinitionVersion}
	 * @param id Dynamic Item Id
	 * @param dependencyFilter the dependency filter
	 * @return removed Aggregate Dynamic Item
	 */
	public AggregateDynamicItem removeById(ItemDefinitionVersion definitionVersion, long id, DependencyFilter dependencyFilter) {
		
		Validate.notNull(definitionVersion, "definitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("removeById: remove by definitionId = {0}, dynamicItemId = {1}, filter = {2}",
											definitionVersion.getItemDefinitionId(), id, dependencyFilter);
		
		// The item is loaded with the given filter before removal, and that loaded bean is what is
		// returned.
		final AggregateDynamicItem bean = getById(definitionVersion, id, dependencyFilter);
		remove(bean);

		return bean;
	}

	/**
	 * Delete entire {@link AggregateDynamicItem} using dependencies remover.
	 * 
	 * @param bean Aggregate Dynamic Item to be removed
	 */
	public void remove(AggregateDynamicItem bean) {
		// The item row is removed first, then its dependencies, without cascading to further
		// related items.
		_dynamicDaoFactory.getInternalDao().remove(bean);
		_dependenciesRemover.perform(DynamicItemDependencies.NO.getFilter(), bean);
	}

	/**
	 * Update related {@link AggregateDynamicItem}.
	 * 
	 * @param newDynamicItem the new {@link AggregateDynamicItem}
	 * @param oldDynamicItem the old {@link AggregateDynamicItem}
	 * @param saveOnlyDependencies true if only the dependencies need to be saved, false otherwise
	 * @param dynamicItemsForUpdate a collection of {@link AggregateDynamicItem} that should be updated
	 * @return the updated {@link AggregateDynamicItem}
	 */
	private AggregateDynamicItem update(AggregateDynamicItem newDynamicItem, AggregateDynamicItem oldDynamicItem,
										Collection<AggregateDynamicItem> dynamicItemsForUpdate, boolean saveOnlyDependencies) {
		
		Validate.notNull(newDynamicItem, "newDynamicItem cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("update: update by id = {0}, saveOnlyDependencies = {1}", newDynamicItem.getId(), saveOnlyDependencies);

		// When only dependencies are saved, key validation, link processing, contact propagation
		// and the item row update are all skipped.
		if (!saveOnlyDependencies) {
			ItemDefinitionVersion itemVersion = _dependenciesLoader.getItemDefinitionVersion(newDynamicItem.getDefinitionId());
			
			// Validation runs first, so a duplicate key throws before any linked item or contact
			// is changed.
			validateContactPrimaryKey(newDynamicItem, itemVersion);

			// Link fields are applied before the DAO update, so values copied into this item are
			// written together with it.
			dynamicItemsForUpdate.addAll(processLinks(itemVersion, newDynamicItem));
			dynamicItemsForUpdate.addAll(updateAssociatedContact(itemVersion, newDynamicItem, oldDynamicItem));
		
			// The items gathered in dynamicItemsForUpdate are not written here. They are handed
			// back to the caller.
			_dynamicDaoFactory.getInternalDao().update(newDynamicItem);
		}

		return _dependenciesUpdater.perform(DynamicItemDependencies.NO.getFilter(), newDynamicItem);
	}

	/**
	 * Update related {@link AggregateDynamicItem}.
	 * 
	 * @param newDynamicItem the new {@link AggregateDynamicItem}
	 * @param oldDynamicItem the old {@link AggregateDynamicItem}
	 * @param filter filter to determine what saves should be cascaded
	 * @return the updated {@link AggregateDynamicItem}
	 */
	public Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> update(AggregateDynamicItem newDynamicItem,
					AggregateDynamicItem oldDynamicItem, DependencyFilter filter) {
		return updateItemDependencies(newDynamicItem, oldDynamicItem, filter, false);
	}

	/**
	 * Update related {@link AggregateDynamicItem}.
	 * 
	 * @param newDynamicItem the new {@link AggregateDynamicItem}
	 * @param oldDynamicItem the old {@link AggregateDynamicItem}
	 * @param filter filter to determine what saves should be cascaded
	 * @param saveOnlyDependencies true if only the dependencies need to be saved, false otherwise
	 * @return the updated {@link AggregateDynamicItem}
	 */
	private Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> updateItemDependencies(AggregateDynamicItem newDynamicItem,
			AggregateDynamicItem oldDynamicItem, DependencyFilter filter, boolean saveOnlyDependencies) {
		
		Collection<AggregateDynamicItem> dynamicItemsForUpdate = Lists.newArrayList();
		// The save itself cascades nothing (NO filter). The item is then reloaded with the
		// caller's filter for the result.
		AggregateDynamicItem updatedItem = update(newDynamicItem, oldDynamicItem, dynamicItemsForUpdate, saveOnlyDependencies);
		updatedItem = _dependenciesLoader.perform(filter, updatedItem);
		
		return new Pair<>(updatedItem, dynamicItemsForUpdate);
	}

	/**
	 * Update only the dependencies of the related {@link AggregateDynamicItem}.
	 * 
	 * @param newDynamicItem the new {@link AggregateDynamicItem}
	 * @param filter filter to determine what saves should be cascaded
	 * @return the updated {@link AggregateDynamicItem}
	 */
	public Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> updateDependencies(AggregateDynamicItem newDynamicItem,
			DependencyFilter filter) {
		return updateItemDependencies(newDynamicItem, null, filter, true);
	}

	/**
	 * Add Aggregate Dynamic Item with given definition version to the data store.
	 * 
	 * @param newDynamicItem the {@link AggregateDynamicItem} to be saved
	 * @param dynamicItemsForUpdate a collection of {@link AggregateDynamicItem} that should be updated
	 * @return added {@link AggregateDynamicItem}
	 */
	private AggregateDynamicItem add(AggregateDynamicItem newDynamicItem, Collection<AggregateDynamicItem> dynamicItemsForUpdate) {
		Validate.notNull(newDynamicItem, "newDynamicItem cannot be null");

		ItemDefinitionVersion itemVersion = _dependenciesLoader.getItemDefinitionVersion(newDynamicItem.getDefinitionId());
		
		// The item has no id yet, so any existing contact with the same key value makes this
		// throw.
		validateContactPrimaryKey(newDynamicItem, itemVersion);
		
		dynamicItemsForUpdate.addAll(processLinks(itemVersion, newDynamicItem));
		dynamicItemsForUpdate.addAll(updateAssociatedContact(itemVersion, newDynamicItem, newDynamicItem));

		// The DAO assigns the id on its returned object, so it is copied back onto the aggregate
		// before its dependencies are saved.
		DynamicItem dynamicItem = _dynamicDaoFactory.getInternalDao().add(newDynamicItem);
		
		newDynamicItem.setId(dynamicItem.getId());
		// The item is marked new before the dependency updater runs.
		newDynamicItem.setIsNew(true);
		
		return _dependenciesUpdater.perform(DynamicItemDependencies.NO.getFilter(), newDynamicItem);
	}
	/**
	 * Add {@link AggregateDynamicItem} with given definition version and persist it based on filter.
	 * 
	 * @param bean the {@link AggregateDynamicItem} to be saved
	 * @param dependencyFilter The filter to be used
	 * @return post persisted {@link AggregateDynamicItem}
	 */
	public Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> add(AggregateDynamicItem bean, DependencyFilter dependencyFilter) {
		Validate.notNull(bean, "newDynamicItem cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("add: add new dynamic item using filter = {0}", dependencyFilter);
		
		Collection<AggregateDynamicItem> dynamicItemsForUpdate = Lists.newArrayList();
		AggregateDynamicItem persistedItem = add(bean, dynamicItemsForUpdate);
		// The dependencies are persisted without cascade above, then the item is loaded according
		// to dependencyFilter for the result.
		persistedItem = _dependenciesLoader.perform(dependencyFilter, persistedItem);
		
		return new Pair<>(persistedItem, dynamicItemsForUpdate);
	}

	/**
	 * Remove all the given dynamic items.
	 *  
	 * @param customizableEntities a collection of {@link AggregateDynamicItem}
	 * @return removed list of {@link AggregateDynamicItem}
	 */
	public Collection<AggregateDynamicItem> removeAll(Collection<AggregateDynamicItem> customizableEntities) {
		for (AggregateDynamicItem entity : customizableEntities) {
			remove(entity);
		}
		return customizableEntities;
	}

	/**
	 * Check whether Dynamic Item is exists or not.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} related to search Item
	 * @param id Identifier of Item which is search for
	 * @return true if the item is found, false otherwise
	 */
	public boolean isExists(ItemDefinitionVersion itemDefinitionVersion, long id) {
		// The NO filter keeps the existence check from loading any dependencies.
		return getById(itemDefinitionVersion, id, DynamicItemDependencies.NO.getFilter()) != null;
	}

	/**
	 * Get list of {@link AggregateDynamicItem} by the given filter and version.
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} related to search Items
	 * @param dependencyFilter filter on properties to be loaded
	 * @param offset Start from the given offset
	 * @param limit max number
	 * @return List of {@link AggregateDynamicItem} which is found
	 */
	public List<AggregateDynamicItem> findAll(ItemDefinitionVersion itemDefinitionVersion, DependencyFilter dependencyFilter, int offset, int limit) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findAll: find all dynamic items using filter = {0}, itemDefinitionVersionId = {1}", dependencyFilter, itemDefinitionVersion.getId());
		
		// The DAO is chosen per definition version here, unlike getById and findByIds, which use
		// the internal DAO.
		List<DynamicItem> list = _dynamicDaoFactory.getDao(itemDefinitionVersion).findAll(itemDefinitionVersion, offset, limit);

		return _dependenciesLoader.doInBatch(itemDefinitionVersion, dependencyFilter, list);
	}
	
	/**
	 * Get count of {@link DynamicItem} which belongs to the given {@link ItemDefinitionVersion}.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} related to search Items
	 * @return number of dynamic items
	 */
	public int countAll(ItemDefinitionVersion itemDefinitionVersion) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findAll: find all dynamic items using itemDefinitionVersionId = {0}", itemDefinitionVersion.getId());
		return _dynamicDaoFactory.getDao(itemDefinitionVersion).countAll(itemDefinitionVersion);
	}
	
	/**
	 * Get count of deleted {@link DynamicItem} which belongs to the given {@link ItemDefinitionVersion}.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} related to search Items
	 * @return the number of deleted dynamic items
	 */
	public int countAllDeleted(ItemDefinitionVersion itemDefinitionVersion) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("countAllDeleted: count all deleted dynamic items using itemDefinitionVersionId = {0}", itemDefinitionVersion.getId());
		return _dynamicDaoFactory.getDao(itemDefinitionVersion).countAllDeleted(itemDefinitionVersion);
	}
	
	/**
	 * Get list of the deleted {@link DynamicItem}s by the given filter and version.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} related to search Items
	 * @param dependencyFilter {@link DependencyFilter}
	 * @param offset Start from the given offset
	 * @param limit max number
	 * @return The list of {@link AggregateDynamicItem}
	 */
	public List<AggregateDynamicItem> findAllDeleted(ItemDefinitionVersion itemDefinitionVersion, DependencyFilter dependencyFilter, int offset, int limit) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findAllDeleted: find all deleted dynamic items using itemDefinitionVersionId = {0}, filter = {1}",
																							itemDefinitionVersion.getId(), dependencyFilter);
		List<DynamicItem> list = _dynamicDaoFactory.getDao(itemDefinitionVersion).findAllDeleted(itemDefinitionVersion, offset, limit);
		return _dependenciesLoader.doInBatch(itemDefinitionVersion, dependencyFilter, list);
	}

	/**
	 * Get contacts containing the specified String in the first name, last name or email fields.
	 * 
	 * @param contactVersion the {@link ItemDefinitionVersion} related to search Items
	 * @param offset zero-based offset
	 * @param limit limit result set
	 * @param searchForValue The String to match against the contact's first name, last name or email.
	 * @return a list of matching {@link AggregateDynamicItem} containing the string in their contact names or emails
	 */
	public List<AggregateDynamicItem>  findContactsBySearchValue(final ItemDefinitionVersion contactVersion, final int offset,
			final int limit, final String searchForValue) {
		Validate.notNull(contactVersion, "contactVersion cannot be null");
		LOG.debug("findContactBySearchValue: find contacts by searching for value {0} in first name, display name, and email fields.", searchForValue);
		return _dynamicDaoFactory.getDao(contactVersion).findContactsBySearchValue(contactVersion, offset, limit, searchForValue);
	}

	/**
	 * Find contact by the specified primary value for the given definition.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} to which the value belongs
	 * @param primaryKeyFieldName internal name of primary key field for the given definition
	 * @param value the primary key field value
	 * @return return the list of matched contact via their dynamic item IDs
	 */
	public List<BigInteger> findContactByPrimaryKey(ItemDefinitionVersion itemDefinitionVersion, String primaryKeyFieldName, String value) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findContactByPrimaryKey: find contact by primary key using itemDefinitionVersionId = {0}, primaryKeyFieldName = {1}, value = {2}",
																			 itemDefinitionVersion.getId(), primaryKeyFieldName, value);
		// Returns the ids of every item whose key field holds this value.
		// validateContactPrimaryKey relies on this to detect duplicates.
		return _dynamicDaoFactory.getInternalDao().findContactByPrimaryKey(itemDefinitionVersion, primaryKeyFieldName, value);
	}
	
	/**
	 * Find internal contacts by the specified primary values for the given definition.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} to which the values belongs
	 * @param primaryKeyFieldName internal name of primary key field for the given definition
	 * @param primaryKeyFieldValues collection of primary key field values
	 * @return return map of matched internal contacts, mapped by their primary key
	 */
	public Map<String, BigInteger> findInternalContactIdentifiersByPrimaryKeyValues(
			ItemDefinitionVersion itemDefinitionVersion, String primaryKeyFieldName,
			Collection<String> primaryKeyFieldValues) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findInternalContactIdentifiersByPrimaryKeyValues: find contact by primary key using itemDefinitionVersionId = {0}, primaryKeyFieldName = {1}, value = {2}",
																			 itemDefinitionVersion.getId(), primaryKeyFieldName, primaryKeyFieldValues);
		// The result maps each primary key value found to its item id. Values with no match do not
		// appear.
		return _dynamicDaoFactory.getInternalDao().findInternalContactIdentifiersByPrimaryKeyValues(itemDefinitionVersion,
																	primaryKeyFieldName, primaryKeyFieldValues);
	}

	/**
	 * Finds a list of values for the field identified by the field name in the {@link ItemDefinitionVersion} with the provided Dynamic Item id reference in a linked definition.
	 * In other words, this method looks up the value from the "sourceDefinitionVersion" side of the link definition link.
	 * 
	 * @param dynamicItemId - Dynamic Item ID whose field has the Dynamic Item ID referece. Can be null.
	 * @param sourceDefinitionVersion - The mandatory source {@link ItemDefinitionVersion}
	 * @param targetDefinitionVersion - The mandatory target {@link ItemDefinitionVersion}
	 * @param fieldInternalName The {@link ItemDefinitionVersion} field to be loaded
	 * @return the list of values for the field for which the linked DynamicItem ID reference to the Dynamic Item is set
	 */
	public <M> List<M> findValuesByFieldNameAndLinkedToDynamicItem(Long dynamicItemId,
			ItemDefinitionVersion sourceDefinitionVersion, ItemDefinitionVersion targetDefinitionVersion,
			String fieldInternalName) {
		Validate.notNull(sourceDefinitionVersion, "sourceDefinitionVersion cannot be null");
		Validate.notNull(targetDefinitionVersion, "targetDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findValuesByFieldNameAndLinkedToDynamicItem: dynamicItemId = {0}, sourceDefinitionVersionId = {1}, targetDefinitionVersion = {2}, fieldInternalName = {3}",
				dynamicItemId, sourceDefinitionVersion.getId(), targetDefinitionVersion.getId(), fieldInternalName);
		// The DAO is chosen by the source version, since the values are read from the source side
		// of the link.
		return _dynamicDaoFactory.getDao(sourceDefinitionVersion).
				findValuesByFieldNameAndLinkedToDynamicItem(dynamicItemId,
						sourceDefinitionVersion, targetDefinitionVersion, fieldInternalName);
	}

	/**
	 * Get list of {@link AggregateDynamicItem} by the given filter and version.
	 * 
	 * @param itemDefinitionVersion the {@link ItemDefinitionVersion} related to search Items
	 * @param filter {@link DependencyFilter}
	 * @param fieldInternalName the field ininternal name
	 * @param value the field value
	 * @return List of {@link AggregateDynamicItem} of the given definition which satisfies the field is found
	 */
	public List<AggregateDynamicItem> getByField(ItemDefinitionVersion itemDefinitionVersion,
			DependencyFilter filter, String fieldInternalName, Object value) {

		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if (LOG.isDebugEnabled()) LOG.debug("getByField: itemDefinitionVersionId = {0}, filter = {1}, fieldInternalName = {2}, value = {3}",
								itemDefinitionVersion.getId(), filter, fieldInternalName, value);
		List<DynamicItem> dynamicItems = _dynamicDaoFactory.getDao(itemDefinitionVersion).getByField(itemDefinitionVersion, fieldInternalName, value);
		
		return _dependenciesLoader.doInBatch(itemDefinitionVersion, filter, dynamicItems);
	}
	
	/**
	 * Find all dynamic items for the given Ids using given filter.
	 * 
	 * @param itemDefinitionVersion the item definition version
	 * @param filter the property filter
	 * @param dynamicItemIds set of dynamic item Ids
	 * @return list of found dynamic items
	 */
	public List<AggregateDynamicItem> findByIds(ItemDefinitionVersion itemDefinitionVersion, DependencyFilter filter, Set<Long> dynamicItemIds) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("findByIds: itemDefinitionVersionId = {0}, filter = {1}, dynamicItemIds = {2}",
																			 itemDefinitionVersion.getId(), filter, dynamicItemIds);
		// Items are fetched in one query by id set, then all their dependencies are loaded in one
		// batch.
		List<DynamicItem> dynamicItems = _dynamicDaoFactory.getInternalDao().findByIds(itemDefinitionVersion, dynamicItemIds);
		return _dependenciesLoader.doInBatch(itemDefinitionVersion, filter, dynamicItems);
	}
	
	/**
	 * Delete all dynamic items of a given item definition version.
	 * 
	 * @param itemDefinitionVersion the ItemDefinitionVersion record
	 */
	public void deleteAllByDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion) {
		Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
		if(LOG.isDebugEnabled()) LOG.debug("deleteAllByDefinitionVersion: itemDefinitionVersionId = {0}", itemDefinitionVersion.getId());

		// This only logs. Deletion below goes through the internal DAO whether or not the version
		// is connected to an external source.
		if (LOG.isDebugEnabled() && itemDefinitionVersion.getIsConnectedToExternalSource()) LOG.debug("Deleting private copies of: itemDefinitionVersionId = {0}", itemDefinitionVersion.getId());
		_dynamicDaoFactory.getInternalDao().deleteAllByDefinitionVersion(itemDefinitionVersion);
	}
	/**
	 * Queries for a set of Aggregate Dynamic Items using the definition id and corresponding Dynamic Item id Sets.
	 * 
	 * @param mapItemDefnsDynItemIds A map, keyed by {@link ItemDefinitionVersion} and whose values are the corresponding Dynamic Item id sets.
	 * @param filter the property filter
	 * @return list of {@link AggregateDynamicItem}s for the specified {@link ItemDefinitionVersion}s
	 */
	public List<AggregateDynamicItem> findByItemDefnsAndIds(Map<ItemDefinitionVersion, Set<Long>> mapItemDefnsDynItemIds, DependencyFilter filter) {
		if(LOG.isDebugEnabled()) LOG.debug("findByItemDefnsAndIds: filter = {0}", filter);
		
		List<AggregateDynamicItem> dynamicItems = Lists.newArrayList();
		Set<Long> dynamicItemIds = null;
		
		for(Map.Entry<ItemDefinitionVersion, Set<Long>> entry: mapItemDefnsDynItemIds.entrySet()) {
			dynamicItemIds = entry.getValue();
			// Definitions with a null or empty id set are skipped, so no query runs for them.
			if(CollectionUtils.isEmpty(dynamicItemIds)) {
				continue;
			}
			dynamicItems.addAll(findByIds(entry.getKey(), filter, dynamicItemIds));
		}
		
		return dynamicItems;
		
	}

	/**
	 * Queries for a set of Aggregate Dynamic Items using the definition Id and corresponding Dynamic Item id Sets.
	 * 
	 * @param defnAndItemIdMap A map, keyed by item definition id and whose values are the corresponding Dynamic Item id sets.
	 * @param filter the property filter
	 * @return list of {@link AggregateDynamicItem}s for the active {@code ItemDefinitionVersion}s of the specified definitions
	 */
	public List<AggregateDynamicItem> findByDefnIdsAndItemIds(Map<Long,Set<Long>> defnAndItemIdMap, DependencyFilter filter) {
		if(LOG.isDebugEnabled()) LOG.debug("findByDefnIdsAndItemIds: filter = {0}", filter);
		// Only ACTIVE versions are used. A definition id without an active version contributes
		// nothing, and its item ids are ignored.
		final List<ItemDefinitionVersion> definitionVersions = _containerDefinitionService.findDefinitionVersionsByDefinitionIdsAndStatus(defnAndItemIdMap.keySet(), DefinitionVersionStatus.ACTIVE);
		// The id set is looked up by the version's item definition id, which is the key type of
		// defnAndItemIdMap.
		return definitionVersions.stream().map(i -> findByIds(i, filter, defnAndItemIdMap.get(i.getItemDefinitionId()))).flatMap(Collection::stream).collect(Collectors.toList());
	}

	/**
	 * Validates that the primary key value of the dynamic item being persisted is unique if the Definition is subtype of 'CONTACT' or 'MASTER_CONTACT'.
	 * 
	 * @param dynamicItem The {@link DynamicItem} to have its primary key checked.
	 * @param itemVersion the {@link ItemDefinitionVersion} to check
	 * @throws DefinitionServiceException if the primary key value is not a unique value across {@link DynamicItem}s of the specified {@link ItemDefinitionVersion}
	 */
	public void validateContactPrimaryKey(DynamicItem dynamicItem, ItemDefinitionVersion itemVersion) {
		// Validation can be switched off through the current processing context. When it is off,
		// no lookup runs and duplicate keys are accepted.
		if (!_containerDynamicItemService.getProcessingContext().getDoValidateContactPrimaryKey()) {
			LOG.debug("Contact Primaky Key validation is disabled in the current Processing Context for Dynamic Item={0}, Definition ID = {1}.",
					dynamicItem.getId(), itemVersion.getDefinition().getId());
			return; // exit if validation should not be done
		}

		// Only CONTACT and MASTER_CONTACT subtypes that are not connected to an external source
		// are checked. Every other subtype returns without a query.
		String definitionSubtype = itemVersion.getDefinition().getDefinitionSubtype().getName();
		// Do not perform primary key validation for definitions connected to external source.
		if (((definitionSubtype.equals("CONTACT")) || (definitionSubtype.equals("MASTER_CONTACT")))
				&& (!Boolean.TRUE.equals(itemVersion.getIsConnectedToExternalSource()))) {

			// Checks for primary key field on CONTACT and MASTER_CONTACT.
			FieldDefinitionVersion primaryKeyField = itemVersion.getPrimaryKeyField();
			// A definition with no primary key field has nothing to check.
			if (primaryKeyField != null) {
				Object rawValue = dynamicItem.getDynamicFieldValue(primaryKeyField.getInternalName());
				if (rawValue != null) {
					// The primary key value must be a String here, or the cast throws
					// ClassCastException. A null value skips the check, so items without a key are
					// never rejected.
					String value = (String) rawValue;
					List<BigInteger> contacts = _dynamicDaoFactory.getInternalDao().findContactByPrimaryKey(itemVersion, primaryKeyField.getInternalName(), value);
					if (CollectionUtils.isNotEmpty(contacts)) {
						// Check if the contact is the customizable entity this Dynamic Item
						boolean throwException = false;
						for (BigInteger contactId : contacts) {
							// Only a match on this item's own id is ignored. For example, if the
							// lookup returns [42] and the item's id is 42, it passes; [42, 57]
							// throws because of 57. A new item has a null id, so any match at all
							// throws.
							if ( (dynamicItem.getId() != null) && (contactId.longValue() == dynamicItem.getId().longValue()) ) continue;
							throwException = true;
							break;
						}
						if (throwException) {
							throw new DefinitionServiceException(DefinitionServiceErrorCode.PRIMARY_KEY_DUPLICATED_DURING_INSERT, primaryKeyField.getExternalName(), itemVersion.getExternalName(), value);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the linked items changed through updated links. Created links add nothing to the
	 * result.
	 */
	private List<AggregateDynamicItem> processLinks(ItemDefinitionVersion itemVersion, AggregateDynamicItem dynamicItem) {
		List<AggregateDynamicItem> updatedItems = Lists.newArrayList();
		
		// When links are unchanged, no linked item is loaded and the result is empty.
		if (!dynamicItem.areLinksModified()) {
			return updatedItems;
		}
		
		for (DynamicItemLink link : dynamicItem.getLinks().getCreatedLinks()) {
			processLinkedFields(updatedItems, itemVersion, dynamicItem, link, false);
		}
		
		for (DynamicItemLink link : dynamicItem.getLinks().getUpdatedLinks()) {
			processLinkedFields(updatedItems, itemVersion, dynamicItem, link, true);
		}
		
		return updatedItems;
	}
	
	private void processLinkedFields(List<AggregateDynamicItem> updatedItems, ItemDefinitionVersion currentItemVersion,
						AggregateDynamicItem currentDynamicItem, DynamicItemLink link, boolean isReverse) {
	
		// The flag is set at the end of this method, so a link already handled is not applied a
		// second time.
		if (link.getIsProcessed()) {
			return;
		}
		
		ItemDefinitionVersion linkedItemVersion = null;
		AggregateDynamicItem linkedDynamicItem = null;
		
		// An unsaved current item has no id, so the side of the link whose id is null is taken to
		// be the current item, and the other side is loaded. If both ids are null, the "to" side
		// is treated as the linked item. If both are set, no branch matches and the exception
		// below is thrown.
		if (currentDynamicItem.getId() == null) {
			if (link.getFromDynamicItemId() == null) {
				linkedItemVersion = _dependenciesLoader.getItemDefinitionVersion(link.getToItemDefinitionId());
				linkedDynamicItem = getToLinkedDynamicItem(link, linkedItemVersion);
			}
			else if (link.getToDynamicItemId() == null) {
				linkedItemVersion = _dependenciesLoader.getItemDefinitionVersion(link.getFromItemDefinitionId());
				linkedDynamicItem = getFromLinkedDynamicItem(link, linkedItemVersion);
			}
		}
		else if (currentDynamicItem.getId().equals(link.getFromDynamicItemId())
				&& currentItemVersion.getDefinition().getId().equals(link.getFromItemDefinitionId())) {
			linkedItemVersion = _dependenciesLoader.getItemDefinitionVersion(link.getToItemDefinitionId());
			linkedDynamicItem = getToLinkedDynamicItem(link, linkedItemVersion);
		}
		else if (currentDynamicItem.getId().equals(link.getToDynamicItemId())
				&& currentItemVersion.getDefinition().getId().equals(link.getToItemDefinitionId())) {
			linkedItemVersion = _dependenciesLoader.getItemDefinitionVersion(link.getFromItemDefinitionId());
			linkedDynamicItem = getFromLinkedDynamicItem(link, linkedItemVersion);
		}
		
		// Reached when neither end of the link refers to the current item, or the linked item
		// could not be found.
		if (linkedItemVersion == null || linkedDynamicItem == null) {
			throw new DynamicItemServiceException(DynamicItemServiceErrorCode.LINK_WRONGLY_CONFIGURED);
		}
		
		LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeVersionByVersionId(link.getLinkTypeId());

		// For updated links, the current item's fields are pushed into the linked item, and that
		// item is collected for the caller to save. For created links, the linked item's fields
		// are copied into the current item instead, and nothing is collected.
		if (isReverse) {
			_linkProcessorHelper.updateLinkedFields(currentItemVersion, linkedItemVersion, currentDynamicItem, linkedDynamicItem, linkType);
			updatedItems.add(linkedDynamicItem);
		}
		else {
			_linkProcessorHelper.copyLinkedFields(linkedItemVersion, currentItemVersion, linkedDynamicItem, currentDynamicItem, linkType);
		}
		
		link.setIsProcessed(true);
	}

	private AggregateDynamicItem getToLinkedDynamicItem(DynamicItemLink link, ItemDefinitionVersion linkedItemVersion) {
		AggregateDynamicItem linkedDynamicItem;
		// A null id means the target exists only in memory on the link. Otherwise it is loaded
		// with the CONSTRUCT filter.
		if (link.getToDynamicItemId() == null) {
			linkedDynamicItem = link.getToDynamicItem();
		}
		else {
			linkedDynamicItem = getById(linkedItemVersion, link.getToDynamicItemId(), DynamicItemDependencies.CONSTRUCT.getFilter());
		}
		return linkedDynamicItem;
	}
	
	private AggregateDynamicItem getFromLinkedDynamicItem(DynamicItemLink link, ItemDefinitionVersion linkedItemVersion) {
		AggregateDynamicItem linkedDynamicItem;
		// A null id means the source exists only in memory on the link. Otherwise it is loaded
		// with the COPY filter.
		if (link.getFromDynamicItemId() == null) {
			linkedDynamicItem = link.getFromDynamicItem();
		}
		else {
			linkedDynamicItem = getById(linkedItemVersion, link.getFromDynamicItemId(), DynamicItemDependencies.COPY.getFilter());
		}
		return linkedDynamicItem;
	}
	
	/**
	 * The parameter named masterContactVersion is the definition version of newDynamicItem. It
	 * must be a MASTER_CONTACT definition for anything to be updated.
	 */
	private Collection<AggregateDynamicItem> updateAssociatedContact(ItemDefinitionVersion masterContactVersion, AggregateDynamicItem newDynamicItem, AggregateDynamicItem oldDynamicItem) {
		Collection<AggregateDynamicItem> updatedContacts = Lists.newArrayList();
		String itemSubtypeName = masterContactVersion.getDefinition().getDefinitionSubtype().getName();
		// Only a MASTER_CONTACT item that asks for it updates its associated contacts. Everything
		// else returns an empty list.
		if (newDynamicItem.updateAssociatedContacts() && ("MASTER_CONTACT".equals(itemSubtypeName))) {
			FieldDefinitionVersion primaryKeyField = masterContactVersion.getPrimaryKeyField();
			List<ItemDefinitionVersion> unfilteredContactVersions = _containerDefinitionService.findFromAssociatedDefinitionVersionsByAssociationType(masterContactVersion, AssociationType.MASTER_CONTACT, ItemDefinitionVersion.class);
			for (ItemDefinitionVersion contactVersion : unfilteredContactVersions) {
				// Contacts are tied to the master through a field whose external name equals the
				// master's primary key field. Contact definitions without such a field are
				// skipped.
				FieldDefinitionVersion associationField = contactVersion.findFieldByExternalName(primaryKeyField.getExternalName());
				if (associationField != null) {
					// Contacts are looked up by the old item's key value. If the key changes, the
					// contacts that still hold the previous value are the ones updated. On add,
					// old and new are the same item.
					List<DynamicItem> contacts = _dynamicDaoFactory.getInternalDao().getByField(contactVersion,
							associationField.getInternalName(), oldDynamicItem.getDynamicFieldValue(primaryKeyField.getInternalName()));
					for ( DynamicItem contact : contacts ) {
						Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFields = Maps.newHashMap();
						matchedFields.putAll(_fieldMatcher.match(masterContactVersion.findFieldDefinitionVersions(), contactVersion.findFieldDefinitionVersions()).getFirstElement());
						AggregateDynamicItem extendedContact = loadExtendedVersionForDynamicItem(contactVersion, contact);
						// Values are copied only into the loaded copies. These are returned and
						// not saved here, so the caller must persist them.
						_fieldCopyHelper.copyValues(newDynamicItem, extendedContact, matchedFields);
						updatedContacts.add(extendedContact);
					}
				}
			}
		}
		return updatedContacts;
	}
	
	/**
	 * The contact is loaded with the COPY filter so it carries what the field copy needs.
	 */
	private AggregateDynamicItem loadExtendedVersionForDynamicItem(ItemDefinitionVersion itemVersion, DynamicItem dynamicItem) {
		return _dependenciesLoader.perform(itemVersion, DynamicItemDependencies.COPY.getFilter(), dynamicItem);
	}
}
