/*
 * Pages through an LDAP subtree search and turns each returned entry into an ImportSourceRegister
 * that keeps only the attributes the mapping definition names. A caller calls executeQuery with
 * the same query while hasMoreResults is true. The instance keeps the open LdapContext and the
 * server's paging cookie between calls, so the first call asks without a cookie and each later
 * call sends back the previous page's cookie. doesServerSupportPagedSearchControl probes the
 * server beforehand, and close releases the connection and clears the state; the prototype scope
 * gives each query run its own instance.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.externaldata.ExternalDataCertificateService;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceErrorCode;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionManager;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/*
 * Runs an LDAP query page by page, each page holding at most PAGED_QUERY_BATCH_SIZE records.
 */
@Component(LdapPagedQueryHelper.BEAN_NAME)
@Scope("prototype")
public class LdapPagedQueryHelper implements DisposableBean {
	
	private static final Log LOG = LogFactory.getLog();

	/**
	 * Page size requested in every PagedResultsControl this class builds.
	 */
	public static final int PAGED_QUERY_BATCH_SIZE = 50;

	public static final String BEAN_NAME = "ldapPagedQueryHelper";
	
	private static final String SUPPORTED_CONTROL = "supportedcontrol";
	private static final String SIMPLE_PAGED_RESULTS_CONTROL_EXTENSION_OID = "1.2.840.113556.1.4.319";
	
	@Autowired
	private LdapConnectionManager _connectionManager;
	
	@Autowired
	private ExternalDataCertificateService _externalDataCertificateService;
	
	/**
	 * Shared with doesServerSupportPagedSearchControl, which blanks its base DN for a while and
	 * restores it afterwards.
	 */
	private LdapConnectionParameters _connectionParameters;
	
	/**
	 * Cookie from the last page's PagedResultsResponseControl; null after a page ends paging in
	 * hasMoreResults.
	 */
	private byte[] _pagingCookie;
	
	protected void setConnectionParameters(LdapConnectionParameters connectionParameters) {
		this._connectionParameters = connectionParameters;
	}

	/**
	 * Stays true until the first executeQuery, so the first page is requested without a cookie and
	 * hasMoreResults is true before any query runs.
	 */
	private boolean _isFirstExecution = true;
	
	/**
	 * Opened lazily and reused for every page, so all pages of one query go through one
	 * connection.
	 */
	private LdapContext _context;
	
	protected void setLdapContext(LdapContext ldapContext) {
		this._context = ldapContext;
	}

    public LdapPagedQueryHelper(LdapConnectionParameters connectionParameters) {
    	_connectionParameters = connectionParameters;
    }
    
    /**
     * Fetches the next page for query. currentQueryRowNumber numbers the page's first entry, and
     * callers advance it by the previous page's size: pages of 50 starting at 1 give rows 1 to 50,
     * then 51 to 100. Any failure, including search errors, is logged and rethrown as
     * ExternalDataServiceException with the invalid connection parameters code.
     */
    public List<ImportSourceRegister> executeQuery(ExternalMappingDefinitionVersion mappingDefinitionVersion, String query,
    		int currentQueryRowNumber) {
    	Validate.notNull(mappingDefinitionVersion);
    	Validate.notEmpty(query);
    	try {
    		if (_context == null) {
    			_context = openLdapConnection(_connectionParameters);
    		}
    		
    		//ensure to return results from all levels of the tree
    		SearchControls constraints = new SearchControls();
    		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
    		
    		// Later pages resend the previous cookie with the same page size; criticality true
    		// makes the server reject the search rather than ignore paging.
    		if (_isFirstExecution) {
    			_context.setRequestControls(new Control[] { new PagedResultsControl(PAGED_QUERY_BATCH_SIZE, true)});
    			_isFirstExecution = false;
	    	} else {
	    		_context.setRequestControls(new Control[] { new PagedResultsControl(PAGED_QUERY_BATCH_SIZE, _pagingCookie, true)});
	    	}
    		
    		NamingEnumeration<SearchResult> resultQuery = _context.search("", query, constraints);
    		// The results are read fully before the response controls are fetched, because the
    		// paged response control comes with the end of the results.
    		List<ImportSourceRegister> importDataRecordList = convertToImportSourceRegisterList(mappingDefinitionVersion.getExternalMappingFieldDefinitionVersions(),
    				resultQuery, currentQueryRowNumber);
    		
    		// Cleared first, so a response without a PagedResultsResponseControl ends paging
    		// instead of reusing the old cookie.
    		_pagingCookie = null;
    		Control[] controls = _context.getResponseControls();
    		if (controls != null) {
    			for (Control control : controls) {
    				if (control instanceof PagedResultsResponseControl) {
    					PagedResultsResponseControl prrc = (PagedResultsResponseControl) control;
    					_pagingCookie = prrc.getCookie();
    					break;
    				}
    			}
    		}
    		return importDataRecordList;
		} catch (Throwable ex) {
			LOG.error(ex, "Error executing LDAP query");
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS,
					ex);
		}
    }

	/**
	 * When the parameters ask for an existing certificate, the stored certificate with the
	 * configured id is passed to the connection manager as a stream; otherwise null is passed.
	 * Errors are wrapped but not logged here.
	 */
	protected LdapContext openLdapConnection(final LdapConnectionParameters ldapConnectionParameters) {
		InputStream certificateInputStream = null;
		try {
			if (Boolean.TRUE.equals(ldapConnectionParameters.getUseExistingCertificate())) {
				certificateInputStream = _externalDataCertificateService.getCertificateInputStreamById(
						ldapConnectionParameters.getCertificate());
			}
			return _connectionManager.connect(ldapConnectionParameters, certificateInputStream);
		} catch (Throwable ex) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS,
					ex);
		}
	}

    /**
     * One register per result in enumeration order, numbered on from currentQueryRowNumber; a null
     * enumeration gives an empty list.
     */
    private List<ImportSourceRegister> convertToImportSourceRegisterList(Set<ExternalMappingFieldDefinitionVersion> mappingFields,
            NamingEnumeration<SearchResult> addressAttributes, int currentQueryRowNumber) throws NamingException {
    	int currentInPageRowNumber = currentQueryRowNumber;
    	Validate.notNull(mappingFields, "mappingFields attribute is null.");
        List<ImportSourceRegister> result = new ArrayList<>();
        
        if (addressAttributes == null) {
        	return result;
        }
        Map<String, List<Object>> mappingValues = LdapPagedQueryUtils.getMappingValues(mappingFields);
        while (addressAttributes.hasMoreElements()) {
            SearchResult resultRow = addressAttributes.next();
            createAndAddImportSourceRegister(resultRow, result, mappingValues, currentInPageRowNumber);
            currentInPageRowNumber++;
        }
        return result;
    }
    
    /**
     * Keeps, in server order, only attributes whose ID has a non-empty entry in mappingValues.
     * Attribute.get returns one value, so a multi-valued attribute contributes a single value.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void createAndAddImportSourceRegister(SearchResult resultRow, List<ImportSourceRegister> result,
    		Map<String, List<Object>> mappingValues, int currentQueryRowNumber) throws NamingException {
    	NamingEnumeration attributes = resultRow.getAttributes().getAll();
        ImportSourceRegister importSourceRegister = new ImportSourceRegister();
        Map<String, Object> values = new LinkedHashMap<>();
        while (attributes.hasMoreElements()) {
            Attribute attribute = (Attribute) attributes.next();
            List<Object> fieldNames = mappingValues.get(attribute.getID());
            if (CollectionUtils.isEmpty(fieldNames)) {
            	continue;
            }
            values.put(attribute.getID(), attribute.get());
        }
        importSourceRegister.setValuesByColumnName(values);
        importSourceRegister.setRowNumber(currentQueryRowNumber);
        result.add(importSourceRegister);
	}
    
    /**
     * True before the first page, then while the last response carried a cookie.
     */
    public boolean hasMoreResults() {
    	return _isFirstExecution || _pagingCookie != null;
    }

	public void disconnectLdap() {
		_connectionManager.disconnect(_context);
	}
	
	/**
	 * Opens a second connection with an empty base DN and reads the root DSE's supported controls.
	 * Only if the paged results OID is listed does it run a real paged probe through
	 * checkPagedResultsControl. Read or connect failures return false, and finally restores the
	 * base DN and closes this connection whatever the outcome.
	 */
	@SuppressWarnings("deprecation")
	public boolean doesServerSupportPagedSearchControl()
	{
		String baseDnToRestore = _connectionParameters.getBaseDn();
		LdapContext context = null;
		try {
			_connectionParameters.setBaseDn("");
			context = openLdapConnection(this._connectionParameters);
			Attribute attribute = null;
			try {
				Attributes attributes = context.getAttributes("", new String[] { SUPPORTED_CONTROL });
				attribute = attributes.get(SUPPORTED_CONTROL);
			} catch (NamingException namingException) {
				LOG.debug("Error retrieving supportedControls from rootDSE in LDAP authority - unable to determine if the Simple Paged Results Control Extension (RFC2696) "
						+ "is supported. NamingException: =" + namingException.getMessage());
				return false;
			}
			if (attribute == null) {
				LOG.debug("Error retrieving supportedControls from rootDSE in LDAP authority ["
						+ this._connectionParameters.getServerAddress()
						+ "] - unable to determine if the Simple Paged Results Control Extension (RFC2696) is supported. Attribute is null.");
				return false;
			}
			NamingEnumeration<?> namingEnumeration = attribute.getAll();
			while (namingEnumeration.hasMore()) {
				Object object = namingEnumeration.next();
				if (object instanceof String) {
					String supportedControlOid = (String) object;
					if (supportedControlOid.equals(SIMPLE_PAGED_RESULTS_CONTROL_EXTENSION_OID)) {
						namingEnumeration.close();
						return checkPagedResultsControl(baseDnToRestore);
					}
				}
			}
			return false;
		} catch (Throwable ex) {
			LOG.error("Error retrieving supportedControls from rootDSE in LDAP authority ["
					+ this._connectionParameters.getServerAddress()
					+ "] - unable to determine if the Simple Paged Results Control Extension (RFC2696) is supported. Error: "
					+ ex.getMessage());
			return false;
		} finally { 
			this._connectionParameters.setBaseDn(baseDnToRestore);
			_connectionManager.disconnect(context);
		}
	}
	
	/**
	 * The original base DN is restored before opening the query connection, since the caller has
	 * it blanked at this point. OperationNotSupportedException gives false; any other error is
	 * logged and leaves true. The connection is then closed and cleared, so the next executeQuery
	 * opens a fresh one.
	 */
	private boolean checkPagedResultsControl(final String baseDnToRestore) {
		boolean check = true;
		try {
			if (_context == null) {
				this._connectionParameters.setBaseDn(baseDnToRestore);
				_context = openLdapConnection(_connectionParameters);
			}
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			_context.setRequestControls(new Control[] { new PagedResultsControl(PAGED_QUERY_BATCH_SIZE, true) });
			NamingEnumeration<SearchResult> probeResults = _context.search("", "sn=*", constraints);
			probeResults.close();
		} catch (OperationNotSupportedException ex) {
			check = false;
		} catch (Throwable th) {
			LOG.error("Failed to check that LDAP server supports paging or not. Error reason: {0}", StackUtils.getStackTraceSummary(th));
		}
		_connectionManager.disconnect(_context);
		_context = null;
		return check;
	}

	/**
	 * Only drops references; close disconnects first.
	 */
	@Override
	public void destroy() {
		_connectionManager = null;
		_externalDataCertificateService = null;
		_pagingCookie = null;
		_context = null;
		_connectionParameters = null;
	}

	/**
	 * Errors from disconnecting or clearing are logged at debug level and not propagated.
	 */
	public void close() {
		try {
			disconnectLdap();
			destroy();
		} catch (Throwable t) {
			LOG.debug(t, "Exception Closing the LdapPagedQueryHelper.");
		}
	}
}
