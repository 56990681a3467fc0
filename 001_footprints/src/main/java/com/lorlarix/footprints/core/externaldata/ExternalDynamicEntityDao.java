/*
 * Serves the read side of DynamicItemDao for items whose definition is connected to an external
 * source. Each read resolves the definition's active external data source and hands the request to
 * ExternalDataService. Results come back as external objects keyed by field definition guid, and
 * toItems turns each one into a DynamicItem keyed by the field's internal name. A look-up by field
 * builds a one-condition equality search. findAll passes paging through, and countAll passes an
 * empty query. Deleted-item queries always report nothing, and every other method throws
 * UnsupportedOperationException.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.dataaccess.QueryFilterParameter;
import com.lorlarix.footprints.core.dataaccess.QueryOrderParameter;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Items of an item definition that is connected to an external source: read from the source
 * through ExternalDataService, with the values of the mapped fields under the fields' internal
 * names. The source is read-only and its rows have no item ids, so writes and look-ups by id are
 * not supported.
 */
@Repository("externalDynamicEntityDao")
public class ExternalDynamicEntityDao implements DynamicItemDao {

	@Autowired
	private ExternalDataService _externalDataService;

	@Override
	public List<DynamicItem> getByField(ItemDefinitionVersion itemDefn, String fieldName, Object value) {
		// Fails with INVALID_QUERY_PARAMETERS, naming the field, before any query is built when
		// the definition has no field with that internal name.
		FieldDefinitionVersion field = findField(itemDefn, fieldName);
		FieldQueryCondition condition = new FieldQueryCondition();
		condition.setFieldName(fieldName);
		// The query writers resolve the guid, not the name, to an external column by matching it
		// against the mapping's source field name or source guid.
		condition.setGuid(field.getDefinitionGuid());
		condition.setConstraintType(ConstraintType.EQUALS);
		// The value is sent in its string form, so an Integer 42 becomes "42". A null value gives
		// a null constraint value.
		condition.setConstraintValue(value == null ? null : value.toString());
		// One item query holding one condition. The condition writer reads only the first item
		// query, so this equality is the whole filter.
		SearchQuery searchQuery = SearchQuery.build().add(new ItemQuery().add(condition));
		return toItems(itemDefn, _externalDataService.executeQuery(getSource(itemDefn), searchQuery, null, false));
	}

	@Override
	public List<DynamicItem> findAll(ItemDefinitionVersion definitionVersion, int firstResult, int maxResults) {
		// firstResult and maxResults are handed to the service as given.
		return toItems(definitionVersion, _externalDataService.findAll(getSource(definitionVersion), firstResult, maxResults));
	}

	@Override
	public int countAll(ItemDefinitionVersion definitionVersion) {
		// A freshly built query with nothing added asks for the count of the whole source.
		return _externalDataService.countAllWithException(getSource(definitionVersion), SearchQuery.build());
	}

	/**
	 * An external source keeps no deleted items.
	 */
	@Override
	public int countAllDeleted(ItemDefinitionVersion definitionVersion) {
		return 0;
	}

	@Override
	public List<DynamicItem> findAllDeleted(ItemDefinitionVersion definitionVersion, int firstResult, int maxResults) {
		// A new empty list on each call, consistent with countAllDeleted returning zero.
		return new ArrayList<DynamicItem>();
	}

	private ExternalDataSourceDefinitionVersion getSource(ItemDefinitionVersion itemDefinitionVersion) {
		// Only the definition's active source version is used. Without one, every read fails as
		// invalid connection parameters instead of returning an empty result.
		ExternalDataSourceDefinitionVersion source = itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion();
		if (source == null) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS);
		}
		return source;
	}

	private static FieldDefinitionVersion findField(ItemDefinitionVersion itemDefinitionVersion, String fieldName) {
		for (FieldDefinitionVersion field : itemDefinitionVersion.findFieldDefinitionVersions()) {
			// Exact, case-sensitive match on internal name. The first match wins if names repeat.
			if (fieldName.equals(field.getInternalName())) {
				return field;
			}
		}
		throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, new Object[] {fieldName});
	}

	/**
	 * External objects hold values by field definition guid; items hold them by internal name.
	 */
	private static List<DynamicItem> toItems(ItemDefinitionVersion itemDefinitionVersion, List<ExternalObject> objects) {
		// Fetched once and reused for every object in the loop.
		Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
		List<DynamicItem> items = new ArrayList<DynamicItem>();
		for (ExternalObject object : objects) {
			// Each item gets the definition's id and no item id of its own.
			DynamicItem item = new DynamicItem(itemDefinitionVersion.getDefinition().getId());
			for (FieldDefinitionVersion field : fields) {
				// Only keys present in the object's value map are copied, so a field the source
				// did not return stays unset rather than set to null. A present key with a null
				// value is still copied. Example: values {g1: "Ann"} with fields g1 (name) and g2
				// (email) give an item with name "Ann" and no email entry.
				if (object.getExternalFieldValuesByDefinitionGuid().containsKey(field.getDefinitionGuid())) {
					item.setDynamicFieldValue(field.getInternalName(), object.getExternalFieldValue(field.getDefinitionGuid()));
				}
			}
			items.add(item);
		}
		return items;
	}

	@Override
	public List<DynamicItem> findByIds(ItemDefinitionVersion itemDefn, Set<Long> ids) {
		// The remaining methods all throw at call time, not at wiring. A caller that picks this
		// DAO for an externally connected definition fails here on any write, id look-up or named
		// query.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DynamicItem> findByItemDefnsAndIds(Map<ItemDefinitionVersion, Set<Long>> idsByDefinition) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAllByDefinitionVersion(ItemDefinitionVersion itemDefinition) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DynamicItem getById(ItemDefinitionVersion definitionVersion, long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<AggregateDynamicItem> findContactsBySearchValue(ItemDefinitionVersion definitionVersion, int firstResult, int maxResults, String searchValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isExists(ItemDefinitionVersion definitionVersion, long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DynamicItem removeById(ItemDefinitionVersion definitionVersion, long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<DynamicItem> removeAll(Collection<DynamicItem> dynamicItemsToRemove) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BigInteger> findContactByPrimaryKey(ItemDefinitionVersion definitionVersion, String primaryKeyName, String primaryKeyValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, BigInteger> findInternalContactIdentifiersByPrimaryKeyValues(ItemDefinitionVersion definitionVersion, String primaryKeyName,
			Collection<String> primaryKeyValues) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <M> List<M> findValuesByFieldNameAndLinkedToDynamicItem(Long dynamicItemId, ItemDefinitionVersion definitionVersion,
			ItemDefinitionVersion linkedDefinitionVersion, String fieldName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DynamicItem update(DynamicItem domainObject) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DynamicItem updateInNewTransaction(DynamicItem domainObject) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DynamicItem add(DynamicItem domainObject) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(DynamicItem domainObject) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DynamicItem findById(long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isExists(Long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <D> List<D> executeNamedQuery(String queryName, List<QueryParameter> queryParameters) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DynamicItem> executeNamedQueryWithLimits(String queryName, List<QueryParameter> queryParameters, int firstResult, int maxResults) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <C> List<C> executeNamedQueryForObjectWithLimits(String queryName, List<QueryParameter> queryParameters, int firstResult, int maxResults) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <C> List<C> executeNamedQueryForObjectWithLimitsAndResultTransformer(String queryName, String resultTransformerName,
			List<QueryParameter> queryParameters, int firstResult, int maxResults, Class<C> resultType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <C> List<C> executeNamedQueryForObjectWithLimitsAndSortingAndResultTransformer(String queryName, String resultTransformerName,
			List<QueryParameter> queryParameters, List<QueryOrderParameter> orderParameters, List<QueryFilterParameter> filterParameters, int firstResult,
			int maxResults, Class<C> resultType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer executeNamedQueryForObjectCountWithParams(String queryName, List<QueryParameter> queryParameters,
			List<QueryFilterParameter> filterParameters) {
		throw new UnsupportedOperationException();
	}
}
