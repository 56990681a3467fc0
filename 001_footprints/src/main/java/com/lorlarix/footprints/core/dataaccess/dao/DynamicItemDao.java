package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item DAO typed on ItemDefinitionVersion; DynamicItemDaoFactory returns either an internal or an
 * external implementation of it, chosen per definition.
 */
public interface DynamicItemDao extends BaseDynamicItemDao<ItemDefinitionVersion> {

	List<DynamicItem> getByField(ItemDefinitionVersion itemDefn, String fieldName, Object value);

	/**
	 * Find rows with matching item ids and definition
	 * @param itemDefn
	 * @param ids
	 */
	List<DynamicItem> findByIds(ItemDefinitionVersion itemDefn, Set<Long> ids);

	/**
	 * Find rows on several item definitions and item ids at once
	 * @param idsByDefinition
	 */
	List<DynamicItem> findByItemDefnsAndIds(Map<ItemDefinitionVersion, Set<Long>> idsByDefinition);
	
	/**
	 * Deletes by definition version as a whole, not by item ids.
	 */
	void deleteAllByDefinitionVersion(ItemDefinitionVersion itemDefinition);
	
}
