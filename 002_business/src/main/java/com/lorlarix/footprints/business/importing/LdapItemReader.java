/*
 * Reads records from an LDAP directory as ImportSourceRegister items for a Spring Batch import
 * step. open loads the active connection and mapping definitions in a new transaction, asks the
 * server whether paged search is supported, and if so creates one LdapPagedQueryHelper per base
 * DN. doRead then either walks the base DNs in order, fetching pages through those helpers, or
 * runs a single non-paged query through ExternalDataService and hands out its results one by one.
 * Each query may add a temporary mapping field for the attribute filter and removes it afterwards.
 * Row numbers come from one shared counter, so they keep rising across pages and base DNs.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.externaldata.ExternalDataService;
import com.lorlarix.footprints.core.externaldata.QueryBuilderContext;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.support.AbstractItemCountingItemStreamItemReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * This class represents an implementation of ItemReader for Ldap connections.
 */
public class LdapItemReader extends AbstractItemCountingItemStreamItemReader<ImportSourceRegister> {

    @Autowired
    private ExternalDataService _externalDataService;
    /**
     * Base DNs taken from the connection's base DN text, one per line; only filled when paged
     * search is supported.
     */
    private String[] _baseDnArray;
    /**
     * Position in _baseDnArray of the base DN being read; it moves on only when that base DN
     * yields no further register.
     */
    private int _baseDnArrayIndex;
    /**
     * One paged-query helper per base DN, created in open and closed in doClose.
     */
    private Map<String, LdapPagedQueryHelper> _ldapPagedQueryHelperByBaseDn = new ConcurrentHashMap<>();

    /**
     * Setters like this one let dependencies and state be set directly instead of through open and
     * autowiring.
     */
    protected void setExternalDataService(ExternalDataService externalDataService) {
        _externalDataService = externalDataService;
    }

    protected void setBaseDnArray(String[] baseDnArray) {
        _baseDnArray = baseDnArray;
    }

    protected void addLdapPagedQueryHelper(String baseDn, LdapPagedQueryHelper helper) {
        _ldapPagedQueryHelperByBaseDn.put(baseDn, helper);
    }

    /**
     * Page of registers most recently fetched for each base DN; open seeds it with an empty list
     * so the size check in hasPagedSearchMoreResults works before the first fetch.
     */
    private Map<String, List<ImportSourceRegister>> _currentRegistersListByBaseDn = new ConcurrentHashMap<>();

    /**
     * Count of registers handed out from the current page of each base DN; reset to 0 on each
     * fetch and then incremented, so after n reads from a page it holds n.
     */
    private Map<String, Integer> _currentPageIndexByBaseDn = new ConcurrentHashMap<>();

    protected void addCurrentPageIndex(String baseDn, int index) {
        _currentPageIndexByBaseDn.put(baseDn, index);
    }

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private QueryBuilderContext _queryBuilderContext;
    /**
     * Active LDAP connection definition, replaced in open by the version loaded from the import
     * operation's external source definition.
     */
    private LdapConnectionDefinitionVersion _dataSource;
    /**
     * Full result of the non-paged query, read sequentially through _unpagedRegistersListIndex.
     */
    private List<ImportSourceRegister> _unpagedRegistersList;
    private int _unpagedRegistersListIndex;
    /**
     * Cached total from countAll; null until getTotalAmountOfRecordsWithoutPaging first runs.
     */
    private Integer _totalAmountOfRecords;
    private ImportOperation _importOperation;

    protected void setContainerDefinitionService(ContainerDefinitionService containerDefinitionService) {
        _containerDefinitionService = containerDefinitionService;
    }

    protected void setQueryBuilderContext(QueryBuilderContext queryBuilderContext) {
        _queryBuilderContext = queryBuilderContext;
    }

    /**
     * @param dataSource the dataSource to set
     */
    public void setDataSource(LdapConnectionDefinitionVersion dataSource) {
        this._dataSource = dataSource;
    }

    /**
     * Next row number to assign; starts at 1 and is shared by the paged and non-paged paths.
     */
    private int _queryRowNumber = 1;
    /**
     * Chosen in open and read by doRead; both accesses synchronize on this instance.
     */
    private boolean _isPagedSearchControlSupported;

    protected synchronized void setIsPagedSearchControlSupported(boolean isPagedSearchControlSupported) {
        _isPagedSearchControlSupported = isPagedSearchControlSupported;
    }

    public LdapItemReader(ImportOperation importOperation) {
        _importOperation = importOperation;

        // Inject this instance.
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

    /**
     * Synchronized so concurrent callers never share a page position or list index; returns null
     * once all records are exhausted, which ends the batch step.
     */
    @Override
    public synchronized ImportSourceRegister doRead() {
        if (_isPagedSearchControlSupported) {
            return doReadWithPagedResults();
        } else {
            return doReadWithoutPagedResults();
        }
    }

    /**
     * Tries the current base DN and moves to the next one each time it returns null, so base DNs
     * are read fully one after another; returns null after the last.
     */
    private ImportSourceRegister doReadWithPagedResults() {
        ImportSourceRegister result = null;
        while ((result == null) && (_baseDnArrayIndex < _baseDnArray.length)) {
            result = doReadWithPagedResults(_baseDnArray[_baseDnArrayIndex]);
            if (result == null) {
                _baseDnArrayIndex++;
            }
        }

        return result;
    }

    /**
     * The modulo assumes pages of up to 50 registers: with 50 items read the count is 50, 50 % 50
     * = 0, and the next call fetches a new page. On the very first call the count is 0, so the
     * first page is fetched at once and register 0 is returned. When a page holds fewer than 50
     * registers, later calls on that base DN reach the size check and return null.
     */
    private ImportSourceRegister doReadWithPagedResults(String baseDn) {
        // Position of the next register within the current page of 50 registers.
        int indexToReadOnList = _currentPageIndexByBaseDn.get(baseDn) % 50;
        if (!hasPagedSearchMoreResults(baseDn)) {
            return null;
        }

        // Fetch only at a page boundary, then restart the per-page count before incrementing it
        // below.
        if (indexToReadOnList == 0) {
            _currentRegistersListByBaseDn.put(baseDn, executePagedLdapQuery(baseDn));
            _currentPageIndexByBaseDn.put(baseDn, 0);
        }

        _currentPageIndexByBaseDn.put(baseDn, _currentPageIndexByBaseDn.get(baseDn) + 1);
        // Return the next element of the current pagination.
        if (_currentRegistersListByBaseDn.get(baseDn).size() > indexToReadOnList) {
            return _currentRegistersListByBaseDn.get(baseDn).get(indexToReadOnList);
        } else {
            return null;
        }
    }

    /**
     * The query runs when the index is 0, which after the first returned register is never true
     * again. If the result is empty the index stays at 0, so each call runs the query again and
     * returns null.
     */
    private ImportSourceRegister doReadWithoutPagedResults() {
        // The query must be executed only in the first call to this method.
        if (_unpagedRegistersListIndex == 0) {
            _unpagedRegistersList = executeNonPagedLdapQuery();
        }

        if (_unpagedRegistersListIndex >= _unpagedRegistersList.size()) {
            return null;
        }

        return _unpagedRegistersList.get(_unpagedRegistersListIndex++);
    }

    /**
     * @return true in case there are more results to query in the LDAP servers.
     */
    private boolean hasPagedSearchMoreResults(String baseDn) {
        return (_ldapPagedQueryHelperByBaseDn.get(baseDn).hasMoreResults())
                || _currentRegistersListByBaseDn.get(baseDn).size() > _currentPageIndexByBaseDn.get(baseDn);
    }

    /**
     * Executes the given LDAP external directory query.
     *
     * @return List of records from the import source.
     */
    private List<ImportSourceRegister> executeNonPagedLdapQuery() {
        ExternalMappingFieldDefinitionVersion fieldMappingForFilter = createMappingForFilterToQueryIfRequired();

        // Build the query
        SearchQuery searchQuery = buildLdapQuery();

        List<ExternalObject> externalObjectList = _externalDataService.executeQuery(_dataSource, searchQuery, Collections.emptyList(), true);

        if (fieldMappingForFilter != null) {
            removeMappingForFilterFromDefinition(fieldMappingForFilter);
        }

        return transformExternalObjectToImportSourceRegister(externalObjectList,
                _dataSource.findExternalMappingDefinitionVersion());
    }

    /**
     * Executes the given LDAP external directory query.
     *
     * @return List of records from the import source.
     */
    private List<ImportSourceRegister> executePagedLdapQuery(String baseDn) {
        ExternalMappingFieldDefinitionVersion fieldMappingForFilter = createMappingForFilterToQueryIfRequired();

        // Build the query
        SearchQuery searchQuery = buildLdapQuery();

        String ldapQuery = _queryBuilderContext.buildQuery(_dataSource, searchQuery);

        List<ImportSourceRegister> importDataRecordList = _ldapPagedQueryHelperByBaseDn.get(baseDn).executeQuery(_dataSource.findExternalMappingDefinitionVersion(), ldapQuery, _queryRowNumber);

        // Advances the shared row counter past this page, so the next page or base DN continues
        // numbering; e.g. starting at 1 with a page of 50, the next page starts at 51.
        _queryRowNumber += importDataRecordList.size();

        if (fieldMappingForFilter != null) {
            removeMappingForFilterFromDefinition(fieldMappingForFilter);
        }

        return importDataRecordList;
    }

    /**
     * Matches by identity, so only the exact object returned by
     * createMappingForFilterToQueryIfRequired is removed; break stops iterating right after the
     * removal from the collection being looped over.
     */
    private void removeMappingForFilterFromDefinition(ExternalMappingFieldDefinitionVersion fieldMappingForFilter) {
        ExternalMappingDefinitionVersion externalMappingDefinitionVersion = this._dataSource.findExternalMappingDefinitionVersion();
        for (DefinitionRelation definitionRelation : externalMappingDefinitionVersion.getToDefinitionRelations()) {
            if (definitionRelation.getToDefinitionVersion() == fieldMappingForFilter) {
                externalMappingDefinitionVersion.getToDefinitionRelations().remove(definitionRelation);
                break;
            }
        }
    }

    /**
     * Returns the field mapping it added, or null when no filter attribute is set or a mapping
     * already targets it, so callers remove only what was added here. The added mapping uses the
     * filter attribute as source GUID, source name and target name.
     */
    private ExternalMappingFieldDefinitionVersion createMappingForFilterToQueryIfRequired() {
        // If it exist filter condition, then we should add the query but we need that there are a source field mapped to the destination one.
        if (StringUtils.isNotEmpty(_dataSource.getAttributeFilter())) {
            ExternalMappingDefinitionVersion mapping = this._dataSource.findExternalMappingDefinitionVersion();
            Set<ExternalMappingFieldDefinitionVersion> fieldDefinitionsForFilter = mapping.findMappingFieldByTargetFieldName(_dataSource.getAttributeFilter());

            if (CollectionUtils.isEmpty(fieldDefinitionsForFilter)) {
                ExternalMappingFieldDefinitionVersion newFieldMapping = new ExternalMappingFieldDefinitionVersion();
                newFieldMapping.setSourceFieldGuid(_dataSource.getAttributeFilter());
                newFieldMapping.setSourceFieldName(_dataSource.getAttributeFilter());
                newFieldMapping.setTargetFieldName(_dataSource.getAttributeFilter());

                this._dataSource.findExternalMappingDefinitionVersion().addExternalMappingFieldDefinitionVersion(newFieldMapping);
                return newFieldMapping;
            }
        }

        return null;
    }

    /**
     * Transform list of external object mapper object to list of ImportSourceRegister.
     *
     * @param externalObjectList List.
     * @return List.
     */

    private List<ImportSourceRegister> transformExternalObjectToImportSourceRegister(List<ExternalObject> externalObjectList, ExternalMappingDefinitionVersion externalMappingDefinitionVersion) {
        List<ImportSourceRegister> importSourceRegisterList = new ArrayList<>();

        // Column name to the list of source identifiers mapped to it, as derived by
        // LdapPagedQueryUtils.
        Map<String, List<Object>> mappingValues = LdapPagedQueryUtils.getMappingValues(externalMappingDefinitionVersion.getExternalMappingFieldDefinitionVersions());


        for (ExternalObject externalObject : externalObjectList) {
            ImportSourceRegister importSourceRegister = new ImportSourceRegister();
            Map<String, Object> values = new LinkedHashMap<>();
            if ((externalObject != null) && (externalObject.getExternalFieldValuesByDefinitionGuid() != null) && (externalObject.getExternalFieldValuesByDefinitionGuid().entrySet() != null)) {
                for (Map.Entry<String, Object> externalObjectEntry : externalObject.getExternalFieldValuesByDefinitionGuid().entrySet()) {
                    for (Map.Entry<String, List<Object>> entry : mappingValues.entrySet()) {
                        if ((entry != null) && (entry.getValue() != null) && entry.getValue().contains(externalObjectEntry.getKey())) {
                            values.put(entry.getKey(), externalObjectEntry.getValue());
                        }
                    }
                }
            }
            importSourceRegister.setValuesByColumnName(values);
            importSourceRegister.setRowNumber(_queryRowNumber++);
            importSourceRegisterList.add(importSourceRegister);
        }

        return importSourceRegisterList;
    }

    /**
     * Build the query using SearchQuery
     *
     * @return SearchQuery
     */
    private SearchQuery buildLdapQuery() {
        SearchQuery searchQuery = SearchQuery.build();
        searchQuery.setSearchSource(SearchSource.LDAP);
        ItemQuery itemQuery = new ItemQuery();

        // If it exist filter condition, then we should add the query.
        if (StringUtils.isNotEmpty(_dataSource.getAttributeFilter())) {
            String sourceFieldName = getMappingFieldByTarget(_dataSource.getAttributeFilter()).getSourceFieldName();
            String filterValue = _dataSource.getFilterValue();

            OrQueryCondition orQueryCondition = new OrQueryCondition();

            FieldQueryCondition equalsCondition = new FieldQueryCondition();
            equalsCondition.setGuid(sourceFieldName);
            equalsCondition.setConstraintValue(filterValue);
            equalsCondition.setConstraintType(ConstraintType.EQUALS);
            orQueryCondition.add(equalsCondition);

            FieldQueryCondition containsCondition = new FieldQueryCondition();
            containsCondition.setGuid(sourceFieldName);
            containsCondition.setConstraintValue(filterValue);
            containsCondition.setConstraintType(ConstraintType.CONTAINS);
            orQueryCondition.add(containsCondition);

            itemQuery.add(orQueryCondition);
        }

        searchQuery.add(itemQuery);

        return searchQuery;
    }

    /**
     * When several mappings target the attribute, the set's iteration order decides which one is
     * used.
     */
    private ExternalMappingFieldDefinitionVersion getMappingFieldByTarget(String attributeFilter) {

        Set<ExternalMappingFieldDefinitionVersion> fields = _dataSource.findExternalMappingDefinitionVersion().findMappingFieldByTargetFieldName(attributeFilter);
        if (CollectionUtils.isNotEmpty(fields)) {
            return fields.iterator().next();
        } else {
            throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR);
        }
    }

    /**
     * Replaces the superclass open entirely, so no item count is restored from the execution
     * context and doOpen is not reached through it.
     */
    @Override
    public void open(ExecutionContext executionContext) throws ItemStreamException {
        NopUtils.unused(executionContext);

        // Definitions are loaded inside a new transaction, and the mapping version is attached to
        // the data source so later queries can reach it without further loading.
        TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<Object>() {
            @Override
            public Object execute() {
                LdapItemReader.this._dataSource = _containerDefinitionService.findActiveVersionByDefinitionId(_importOperation.getExternalSourceDefinition().getId());
                ExternalMappingDefinitionVersion externalMappingDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(_importOperation.getExternalMappingDefinition().getId());
                LdapItemReader.this._dataSource.setExternalMappingDefinitionVersion(externalMappingDefinitionVersion);

                return null;
            }
        });

        // It's necessary to know if paged controls are supported by the server before setting this reader as initialized.
        boolean isPagedSearchControlSupported = isPagedSearchControlSupported(_dataSource);
        // In case pagination is supported, we need to create one LdapPagedQueryHelper for each base DN.
        if (isPagedSearchControlSupported) {
            _baseDnArray = resolveBaseDnArray(_dataSource.buildLdapConnectionParameters());
            for (String baseDn : _baseDnArray) {
                LdapConnectionParameters parameters = this._dataSource.buildLdapConnectionParameters();
                parameters.setBaseDn(baseDn);
                LdapPagedQueryHelper helper = (LdapPagedQueryHelper) BusinessSpringContext.getApplicationContext().getBean("ldapPagedQueryHelper", parameters);

                addLdapPagedQueryHelper(baseDn, helper);
                _currentRegistersListByBaseDn.put(baseDn, Collections.<ImportSourceRegister>emptyList());
                _currentPageIndexByBaseDn.put(baseDn, 0);
            }
        }

        // The flag is set last, after the helpers and per-base-DN state exist, so a synchronized
        // doRead that sees paging enabled also finds its helpers in place.
        synchronized(this) {
            _isPagedSearchControlSupported = isPagedSearchControlSupported;
        }
    }

    /**
     * The probe helper is closed in finally, so its connection is released even when the support
     * check throws.
     */
    private boolean isPagedSearchControlSupported(LdapConnectionDefinitionVersion dataSource) {
        // Create a helper to retrieve if the server supports the paged control, then we will close it.
        LdapPagedQueryHelper ldapHelper = (LdapPagedQueryHelper) BusinessSpringContext.getApplicationContext().getBean("ldapPagedQueryHelper", dataSource.buildLdapConnectionParameters());
        try {
            return ldapHelper.doesServerSupportPagedSearchControl();
        } finally {
            ldapHelper.close();
        }
    }

    /**
     * Splits on LF or CRLF, so base DN text with two lines such as "ou=a" and "ou=b" yields two
     * base DNs; text without line breaks yields one.
     */
    private String[] resolveBaseDnArray(LdapConnectionParameters parameters) {
        return parameters.getBaseDn().split("\\r?\\n");
    }

    /**
     * Nothing is written to the execution context, so no read position is saved for a restart.
     */
    @Override
    public void update(ExecutionContext executionContext) throws ItemStreamException {
        NopUtils.unused(executionContext);
    }

    /**
     * Closes every per-base-DN helper and clears the paging maps; _baseDnArray, its index and the
     * non-paged list are left as they are.
     */
    @Override
    protected void doClose() throws Exception {
        for (Map.Entry<String, LdapPagedQueryHelper> entry : _ldapPagedQueryHelperByBaseDn.entrySet()) {
            entry.getValue().close();
        }
        _ldapPagedQueryHelperByBaseDn.clear();
        _currentRegistersListByBaseDn.clear();
        _currentPageIndexByBaseDn.clear();
    }

    @Override
    protected void doOpen() throws Exception {

    }

    /**
     * Counts with a non-paged count query once and caches the result; later calls return the
     * cached total even if the directory changes.
     */
    public synchronized int getTotalAmountOfRecordsWithoutPaging() {
        if (_totalAmountOfRecords == null) {
            _totalAmountOfRecords = countAll();
        }
        return _totalAmountOfRecords;
    }

    /**
     * Uses the same temporary filter mapping as the read queries, so the count applies the same
     * filter conditions.
     */
    private int countAll() {
        ExternalMappingFieldDefinitionVersion fieldMappingForFilter = createMappingForFilterToQueryIfRequired();

        int numberOfRegisters = _externalDataService.countAllWithoutException(_dataSource, buildLdapQuery());

        if (fieldMappingForFilter != null) {
            removeMappingForFilterFromDefinition(fieldMappingForFilter);
        }

        return numberOfRegisters;
    }
}
