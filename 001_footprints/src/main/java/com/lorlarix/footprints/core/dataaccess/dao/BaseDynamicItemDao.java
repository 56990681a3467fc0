/*
 * Data access for dynamic items, where most calls take the definition version to act on. The calls
 * cover fetch, paging, count, existence check and removal, with the same for deleted items. They
 * also cover contact search by value or by primary key, and the values of a named field in items
 * linked to a given one.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface BaseDynamicItemDao<T extends DefinitionVersion> extends BaseDao<DynamicItem> {

    DynamicItem getById(T definitionVersion, long id);

    List<DynamicItem> findAll(T definitionVersion, int firstResult, int maxResults);

    List<AggregateDynamicItem> findContactsBySearchValue(T definitionVersion, int firstResult, int maxResults, String searchValue);

    int countAll(T definitionVersion);

    boolean isExists(T definitionVersion, long id);

    DynamicItem removeById(T definitionVersion, long id);

    Collection<DynamicItem> removeAll(Collection<DynamicItem> dynamicItemsToRemove);

    int countAllDeleted(T definitionVersion);

    List<DynamicItem> findAllDeleted(T definitionVersion, int firstResult, int maxResults);

    List<BigInteger> findContactByPrimaryKey(T definitionVersion,
                                             String primaryKeyName, String primaryKeyValue);

    /**
     * Batch form of findContactByPrimaryKey: it resolves many primary key values of one key name
     * in a single call and returns a map from key value to internal identifier.
     */
    Map<String, BigInteger> findInternalContactIdentifiersByPrimaryKeyValues(T definitionVersion,
                                                                             String primaryKeyName, Collection<String> primaryKeyValues);
    <M> List<M> findValuesByFieldNameAndLinkedToDynamicItem(
            Long dynamicItemId,
            T definitionVersion,
            T linkedDefinitionVersion,
            String fieldName);
}
