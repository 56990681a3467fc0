/*
 * Reads history records of dynamic table scripts, either all of those for an item definition or
 * those for one script within a definition.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.DynamicTableScriptHistory;

import java.util.List;

public interface DynamicTableScriptHistoryDao extends BaseDao<DynamicTableScriptHistory> {

	List<DynamicTableScriptHistory> findByItemDefinitionId(Long itemDefinitionId);
	
	List<DynamicTableScriptHistory> findByDynamicTableScriptId(Long dynamicTableScriptId, Long itemDefinitionId);

}
