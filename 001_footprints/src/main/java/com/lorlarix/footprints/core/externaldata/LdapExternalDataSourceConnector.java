/*
 * Reads entries from an LDAP server for the external-data layer. Each public method opens its own
 * context through openContext, runs one subtree search and disconnects in a finally block, so no
 * connection outlives a call. getSchema samples entries to list attribute names, and countAll
 * counts matching entries. executeQuery reads the mapped attributes into rows and hands them to
 * ResultMapper; it then sorts them in memory when the server did not, and cuts out the requested
 * page. The sort order comes from getOrder of the base class and must be set before executeQuery
 * runs.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionManager;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;
import com.lorlarix.footprints.infrastructure.utility.net.NetworkException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Searches an LDAP directory below the definition's base DN(s). Sorting is asked of the server
 * (RFC 2891) and done here when the server does not sort; paging is done on the answer.
 */
public class LdapExternalDataSourceConnector extends BaseExternalDataSourceConnector {

	private static final Log LOG = LogFactory.getLog();

	/**
	 * How many entries getSchema reads to collect attribute names.
	 */
	private static final long SCHEMA_SAMPLE_SIZE = 100;

	/**
	 * All three are set once by the constructor; the connector keeps no other state, so each call
	 * depends only on the definition and its arguments.
	 */
	private final LdapConnectionDefinitionVersion _definitionVersion;
	private final LdapConnectionManager _connectionManager;
	private final ExternalDataCertificateService _certificateService;

	public LdapExternalDataSourceConnector(LdapConnectionDefinitionVersion definitionVersion, LdapConnectionManager connectionManager,
			ExternalDataCertificateService certificateService) {
		_definitionVersion = definitionVersion;
		_connectionManager = connectionManager;
		_certificateService = certificateService;
	}

	/**
	 * Opens a context on the definition's server, with its certificate when one is stored.
	 */
	public LdapContext openContext() {
		// The returned context belongs to the caller, which must hand it to
		// _connectionManager.disconnect; every method here does so in finally.
		LdapConnectionParameters parameters = _definitionVersion.buildLdapConnectionParameters();
		InputStream certificate = null;
		// A null flag counts as false, so the certificate service is asked only when the flag is
		// explicitly true; otherwise connect gets a null stream.
		if (Boolean.TRUE.equals(parameters.getUseExistingCertificate())) {
			certificate = _certificateService.getCertificateInputStreamById(parameters.getCertificate());
		}
		try {
			return _connectionManager.connect(parameters, certificate);
		} catch (NetworkException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.LDAP_CONNECTION_ATTEMPT_FAILED, e);
		}
	}

	@Override
	public List<String> getSchema() {
		// The TreeSet drops names seen on several entries and keeps them in natural string order,
		// so the schema comes back sorted and without duplicates.
		TreeSet<String> names = new TreeSet<String>();
		LdapContext context = openContext();
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// With more than 100 matches the search stops there, and the enumeration raises
			// SizeLimitExceededException while it is read instead of returning everything.
			controls.setCountLimit(SCHEMA_SAMPLE_SIZE);
			NamingEnumeration<SearchResult> results = context.search("", "(objectClass=*)", controls);
			try {
				while (results.hasMore()) {
					NamingEnumeration<String> ids = results.next().getAttributes().getIDs();
					while (ids.hasMore()) {
						names.add(ids.next());
					}
				}
			} catch (javax.naming.SizeLimitExceededException e) {
				// SizeLimitExceededException is a NamingException, so catching it here keeps the
				// outer handler from turning a full sample into an error; the names gathered so
				// far are kept.
				LOG.debug("Schema read from the first {0} entries", SCHEMA_SAMPLE_SIZE);
			}
		} catch (NamingException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, e);
		} finally {
			_connectionManager.disconnect(context);
		}
		return new ArrayList<String>(names);
	}

	@Override
	public List<ExternalObject> executeQuery(ExternalMappingDefinitionVersion mappingDefinitionVersion, String query, SearchQuery advancedSearchQuery) {
		// A null query matches every entry, the same filter the query builder uses when no
		// condition is set.
		String filter = query == null ? "(objectClass=*)" : query;
		// Only the mapped source attributes are requested, and readAttributes uses the same list,
		// so every row has the same keys in the same order.
		List<String> attributes = ExternalQueryConditionWriter.findSourceNames(mappingDefinitionVersion);
		LdapContext context = openContext();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		boolean isSortedByServer = false;
		try {
			// The server is asked to sort only when an order is set and the context could be
			// configured for it; this flag then gates the later check.
			boolean isSortRequested = CollectionUtils.isNotEmpty(getOrder())
					&& LdapSortUtils.configureLdapContextForSorting(context, getOrder(), mappingDefinitionVersion);
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(attributes.toArray(new String[attributes.size()]));
			NamingEnumeration<SearchResult> results = context.search("", filter, controls);
			while (results.hasMore()) {
				rows.add(readAttributes(results.next().getAttributes(), attributes));
			}
			// Checked only after the last result has been read, which is when a sort response
			// control can arrive; if the server did not sort, the objects are sorted below.
			isSortedByServer = isSortRequested && LdapSortUtils.isResultSortedByServer(context);
		} catch (NamingException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, e);
		} finally {
			_connectionManager.disconnect(context);
		}

		// Rows become objects only after the context is released, so a failure in mapping cannot
		// leave a connection open.
		List<ExternalObject> objects = new ResultMapper().buildObjects(mappingDefinitionVersion, rows);
		if (CollectionUtils.isNotEmpty(getOrder()) && !isSortedByServer) {
			LdapSortUtils.sortResult(objects, getOrder());
		}
		// Paging is done in memory: the start is clamped to the list size, and the end to both the
		// size and the start plus maxRows. With 25 objects, first row 20 and max rows 10, this
		// keeps indexes 20 to 24; a first row of 30 clamps to 25 and gives an empty list. Both
		// bounds stay within the list size, so the int casts cannot overflow.
		long firstRow = Math.min(getFirstRow(advancedSearchQuery), objects.size());
		long lastRow = Math.min(objects.size(), firstRow + Math.min(getMaxRows(advancedSearchQuery), Integer.MAX_VALUE));
		// Copying the sub list gives callers an independent list rather than a view over objects.
		return new ArrayList<ExternalObject>(objects.subList((int) firstRow, (int) lastRow));
	}

	/**
	 * Single values as they are, several values as a list.
	 */
	private static Map<String, Object> readAttributes(Attributes attributes, List<String> names) throws NamingException {
		// A LinkedHashMap keeps the keys in the order of names, whatever order the server sent the
		// attributes in.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String name : names) {
			Attribute attribute = attributes.get(name);
			// Attributes the entry lacks still get a key with a null value, so all rows have the
			// same keys.
			if (attribute == null) {
				row.put(name, null);
			} else if (attribute.size() == 1) {
				row.put(name, attribute.get());
			} else {
				// Several values, and also an attribute with no values, become a list; an
				// attribute with no values gives an empty list.
				List<Object> values = new ArrayList<Object>();
				NamingEnumeration<?> all = attribute.getAll();
				while (all.hasMore()) {
					values.add(all.next());
				}
				row.put(name, values);
			}
		}
		return row;
	}

	@Override
	public int countAll(ExternalMappingDefinitionVersion mappingDefinitionVersion, String selectString) {
		LdapContext context = openContext();
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// An empty attribute list makes the server send the entries without attributes, which
			// is enough for counting.
			controls.setReturningAttributes(new String[0]);
			// selectString is used as the filter just as given, unlike executeQuery, which
			// replaces null with a match-all filter.
			NamingEnumeration<SearchResult> results = context.search("", selectString, controls);
			int count = 0;
			while (results.hasMore()) {
				results.next();
				count++;
			}
			return count;
		} catch (NamingException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, e);
		} finally {
			_connectionManager.disconnect(context);
		}
	}
}
