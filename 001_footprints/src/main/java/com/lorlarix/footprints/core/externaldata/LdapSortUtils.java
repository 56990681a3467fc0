package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;
import javax.naming.ldap.SortResponseControl;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Provides various methods for LDAP external objects sorting realization.
 */
public final class LdapSortUtils {
	private static final Log LOG = LogFactory.getLog();

	/**
	 * Constructor.
	 */
	private LdapSortUtils() {
	}

	/**
	 * Gets order fields for sorting such as column name and order type.
	 * 
	 * @param searchQuery The search query.
	 * 
	 * @return The list of order fields for sorting.
	 */
	public static List<OrderField> getOrderFieldsForSorting(final SearchQuery searchQuery) {
		// This stays null, not an empty list, when there are no group or sort columns or no item
		// queries, so callers must check for null.
		List<OrderField> orderFields = null;

		// searchQuery must not be null.
		Map<String, OrderType> groupColumns = searchQuery.getGroupColumns();
		Map<String, OrderType> sortColumns = searchQuery.getSortColumns();

		// Group columns come first, then sort columns. A column present in both keeps its group
		// position but takes the sort column's order type, because putAll on a LinkedHashMap
		// replaces the value without moving the key.
		Map<String, OrderType> sortColumnsByPriority = new LinkedHashMap<String, OrderType>();
		if (MapUtils.isNotEmpty(groupColumns)) {
			sortColumnsByPriority.putAll(groupColumns);
		}
		if (MapUtils.isNotEmpty(sortColumns)) {
			sortColumnsByPriority.putAll(sortColumns);
		}

		List<ItemQuery> itemQueries = searchQuery.getItemQueries();
		if (MapUtils.isNotEmpty(sortColumnsByPriority) && CollectionUtils.isNotEmpty(itemQueries)) {
			// Only the first item query's field names are used.
			ItemQuery itemQuery = itemQueries.get(0);

			Map<String, String> itemFieldNames = itemQuery.getItemFieldNames();

			orderFields = new ArrayList<OrderField>();
			for (Map.Entry<String, OrderType> stringOrderTypeEntry : sortColumnsByPriority.entrySet()) {
				// Columns unknown to the item query are skipped, so the result can be an empty
				// list.
				if (itemFieldNames.containsKey(stringOrderTypeEntry.getKey())) {
					OrderType orderType = stringOrderTypeEntry.getValue();
					String fieldInternalName = itemFieldNames.get(stringOrderTypeEntry.getKey());
					// This is a two-step lookup in the same map: column name to internal name,
					// then internal name to GUID. For example, {"Title" -> "title_i", "title_i" ->
					// "g1"} gives "g1". If the internal name is not itself a key, the GUID is
					// null.
					String fieldGuid = itemFieldNames.get(fieldInternalName);
					OrderField orderField = new OrderField(fieldGuid, orderType.getStrValue());
					orderFields.add(orderField);
				}
			}
		}
		return orderFields;
	}

	/**
	 * Checks is result sorted by external LDAP server or not.
	 * 
	 * @param ldapContext LDAP context.
	 * 
	 * @return <code>true</code> if result sorted by external LDAP server.
	 */
	public static boolean isResultSortedByServer(final LdapContext ldapContext) {
		// The result stays false when there are no response controls or none of them is a
		// SortResponseControl.
		boolean isResultSortedByServer = false;
		try {
			Control[] controls = ldapContext.getResponseControls();

			if (controls != null) {
				for (Control control : controls) {
					if (control instanceof SortResponseControl) {
						SortResponseControl src = (SortResponseControl) control;
						// Only the first SortResponseControl found is considered.
						isResultSortedByServer = src.isSorted();
						break;
					}
				}
			}
		} catch (NamingException e) {
			isResultSortedByServer = false;
			LOG.warn(e, "LDAP server does not support Server-Side Sort Request Control (RFC 2891), client-side sorting will be used instead");
		}
		return isResultSortedByServer;
	}

	/**
	 * Sorts LDAP objects results based on order fields list.
	 * 
	 * @param results Fetched external objects from LDAP server.
	 * @param orderFields Order fields list.
	 */
	public static void sortResult(List<ExternalObject> results, final List<OrderField> orderFields) {
		// Sorts in place, so results must be mutable, and orderFields must not be null. Ties
		// return 0, and List.sort is stable, so tied objects keep their fetched order.
		results.sort((m1, m2) -> {
			int result = 0;

			Map<String, Object> externalFieldValuesByDefinitionGuid1 = m1.getExternalFieldValuesByDefinitionGuid();
			Map<String, Object> externalFieldValuesByDefinitionGuid2 = m2.getExternalFieldValuesByDefinitionGuid();

			for (OrderField orderField : orderFields) {
				Object objectValue1 = externalFieldValuesByDefinitionGuid1.get(orderField.getColumnName());
				Object objectValue2 = externalFieldValuesByDefinitionGuid2.get(orderField.getColumnName());

				if ((objectValue1 != null) && (objectValue2 != null)) {
					String value1 = objectValue1.toString();
					String value2 = objectValue2.toString();

					// Values are compared as strings, so "10" sorts before "9".
					result = value1.compareTo(value2);
				} else if ((objectValue1 == null) && (objectValue2 != null)) {
					// In ascending order a missing value sorts before a present one. When both are
					// missing, the next order field decides.
					result = -1;
				} else if (objectValue1 != null) {
					result = 1;
				}

				if (result != 0) {
					// Any sort order other than the ascending string, including null, reverses the
					// result.
					if (!OrderType.ASCENDING.getStrValue().equals(orderField.getSortOrder())) {
						result *= -1;
					}
					break;
				}
			}

			return result;
		});
	}

	/**
	 * Configures LDAP context to perform Server-Side Sort Request Control.
	 * 
	 * @param ldapContext LDAP context.
	 * @param orderFields Order fields for sorting.
	 * @param mappingDefinitionVersion Mapping definition version.
	 * 
	 * @return <code>true</code> if configuration for LDAP context ends with success.
	 */
	public static boolean configureLdapContextForSorting(final LdapContext ldapContext, final List<OrderField> orderFields,
			final ExternalMappingDefinitionVersion mappingDefinitionVersion) {
		boolean isConfigurationSucceed = false;

		List<SortKey> sortKeys = convertOrderFieldsToSortKeys(mappingDefinitionVersion, orderFields);
		try {
			// With no usable sort keys, no controls are set and false is returned, so the caller
			// sorts on the client side.
			if (CollectionUtils.isNotEmpty(sortKeys)) {
				SortKey[] sortBy = sortKeys.toArray(new SortKey[sortKeys.size()]);
				// The control is marked non-critical, so a server without sort support still
				// answers the search unsorted instead of failing it. isResultSortedByServer then
				// reports whether sorting happened.
				Control[] controls = new Control[] {new SortControl(sortBy, false)};
				// This replaces any request controls already set on the context.
				ldapContext.setRequestControls(controls);
				isConfigurationSucceed = true;
			}
		} catch (Throwable e) {
			isConfigurationSucceed = false;
			LOG.warn(e, "Cannot configure LDAP context for Server-Side Sort Request Control (RFC 2891), client-side sorting will be used instead");
		}

		return isConfigurationSucceed;
	}

	/**
	 * Converts order fields to Sorting Keys(adapt for encapsulate fields with the same value name but different definition guid).
	 * 
	 * @param mappingDefinitionVersion Mapping definition version.
	 * @param orderFields The order fields holds sorting key.
	 * 
	 * @return The list of sort keys.
	 */
	private static List<SortKey> convertOrderFieldsToSortKeys(final ExternalMappingDefinitionVersion mappingDefinitionVersion,
			final List<OrderField> orderFields) {
		List<SortKey> sortKeys = new ArrayList<SortKey>();

		Map<String, String> mapping = new HashMap<String, String>();
		Set<ExternalMappingFieldDefinitionVersion> fields = mappingDefinitionVersion.getExternalMappingFieldDefinitionVersions();
		for (ExternalMappingFieldDefinitionVersion field : fields) {
			// The keys are source field names matched against order-field GUIDs. If a source name
			// repeats, the last field's target name wins.
			mapping.put(field.getSourceFieldName(), field.getTargetFieldName());
		}

		for (OrderField orderField : orderFields) {
			String fieldGuid = orderField.getColumnName();

			// Order fields with no mapping are dropped, so the server may sort on fewer keys than
			// were requested.
			if (mapping.containsKey(fieldGuid)) {
				String fieldTargetName = mapping.get(fieldGuid);
				boolean isAscending = OrderType.ASCENDING.getStrValue().equals(orderField.getSortOrder());

				// A null matching rule leaves the comparison to the server's default for that
				// attribute.
				SortKey sortKey = new SortKey(fieldTargetName, isAscending, null);
				sortKeys.add(sortKey);
			}
		}

		return sortKeys;
	}
}
