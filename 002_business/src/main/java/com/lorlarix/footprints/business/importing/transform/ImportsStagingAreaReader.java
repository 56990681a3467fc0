/*
 * A step-scoped Spring Batch reader that streams rows of an import staging table through a chain
 * of JDBC paging readers, used one after another. For an item import that carries definition
 * rules, it builds one reader per rule, each filtered by that rule's where clause, and then one
 * final reader whose where clause bypasses every rule; any other import gets a single reader for
 * the whole pass. Each query reads either the full staging table or, when a backup table from an
 * earlier run exists, a quick diff against it wrapped in an inner query. The rule list, the rule
 * index, the current reader and the first-row flag are shared state that the synchronized methods
 * guard, and initialize must run before read so that a reader exists.
 */
package com.lorlarix.footprints.business.importing.transform;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.importing.AbstractImportStep;
import com.lorlarix.footprints.business.importing.ImportExecutionErrorManager;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportStagingAreaRowMapper;
import com.lorlarix.footprints.business.importing.ImportStagingTableHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DynamicTableSpecification;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportDefinitionRule;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.PagingQueryProvider;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution a fresh instance, so the rule index starts at 0 and the
 * first-row flag starts false.
 */
@Component(value = "importsStagingAreaReader")
@Scope(value = "step")
public class ImportsStagingAreaReader extends AbstractImportStep implements ItemReader
{
    /**
     * Rows fetched per page query; each page is its own SELECT, ordered by the staging_row_id sort
     * key.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Type filter for DatabaseMetaData.getTables, so only regular tables match the backup table
     * name.
     */
    private static final String TABLE = "TABLE";

    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ImportStagingTableHelper _importStagingTableHelper;

    @Autowired
    private ImportExecutionErrorManager _importExecutionErrorManager;

    @Autowired
    private StagingAreaQueryHelper _stagingAreaQueryHelper;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * True when the next row of the current pass may be a CSV header that must be dropped.
     * buildNextQueryProvider sets it for each new reader, and readFromCurrentJdbcReader clears it
     * once a row is skipped.
     */
    private boolean _isFirstRow;

    /**
     * Reader for the current pass. getNextJdbcReaderConfiguration closes it and replaces it.
     */
    private JdbcPagingItemReader<Object> _jdbcPagingItemReader;

    /**
     * Rules of an item import. It stays null for other operations, so every rule check below falls
     * through to the single-pass case.
     */
    private List<ImportDefinitionRule> _importDefinitionRulesToProcess;

    /**
     * Index of the rule pass being read, from 0 up to the list size; a value equal to the size
     * means the final pass that bypasses all rules. Example: with 2 rules the passes are 0, 1 and
     * 2.
     */
    private int _currentImportDefinitionRuleIndex;

    @BeforeStep
    public void initialize()
    {
        _importLoggingHelper.debug(getImportOperation(), "Initializing staging table reader for import. " + "Table name = {0}", getImportStagingTableSpecification().getName());
        ImportDynamicTableSpecification tableSpecification = getImportStagingTableSpecification();
        // The rule list must be loaded before the first reader is built, because the query, the
        // row mapper and the first-row flag all depend on it.
        initializeImportDefinitionRulesCounter(tableSpecification.getImportOperation());

        // Builds the reader for index 0: the first rule pass when rules exist, otherwise the only
        // pass.
        getNextJdbcReaderConfiguration();

        if (tableSpecification.getImportOperation() instanceof ImportUserOperation)
        {
            // User imports check license availability here, before any row is read, so a shortage
            // fails the step at its start.
            validateFixedLicensesAvailability((ImportUserOperation) tableSpecification.getImportOperation(), getExternalMappingDefinitionVersion(tableSpecification));
        }
    }

    private synchronized void initializeImportDefinitionRulesCounter(ImportOperation importOperation)
    {
        if (!(importOperation instanceof ImportItemOperation))
        {
            return;
        }

        _importDefinitionRulesToProcess = ((ImportItemOperation) importOperation).getImportDefinitionRules();
    }

    /**
     * Closes the current reader and builds a new one for the current rule index. Callers must
     * advance _currentImportDefinitionRuleIndex before calling, since the query and row mapper
     * read it.
     */
    private synchronized void getNextJdbcReaderConfiguration()
    {
        try
        {
            if (_jdbcPagingItemReader != null)
            {
                _jdbcPagingItemReader.close();
            }

            _jdbcPagingItemReader = new JdbcPagingItemReader<Object>();
            _jdbcPagingItemReader.setDataSource(_dataSource);
            _jdbcPagingItemReader.setPageSize(PAGE_SIZE);
            _jdbcPagingItemReader.setSaveState(false);
            ImportDynamicTableSpecification stagingTableSpecification = getImportStagingTableSpecification();
            Collection<String> columnsToSelect = stagingTableSpecification.getColumnsNames();
            _jdbcPagingItemReader.setQueryProvider(buildNextQueryProvider(columnsToSelect, stagingTableSpecification));
            _jdbcPagingItemReader.setRowMapper(getRowMapper());
            // Checks the required properties and prepares the reader; this must come before open.
            _jdbcPagingItemReader.afterPropertiesSet();
            _jdbcPagingItemReader.open(new ExecutionContext());
        }
        catch (Throwable t)
        {
            // Any failure while building or opening, including SQL built by the query helper, is
            // recorded on the import operation and rethrown as an invalid resource configuration.
            _importExecutionErrorManager.handleImportExecutionGeneralException(getImportOperation(), ImportingServiceErrorCode.INVALID_RESOURCE_CONFIGURATION, null);
            throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_RESOURCE_CONFIGURATION, t);
        }
    }

    /**
     * Builds the mapper for the current pass. It passes the current rule's definition during a
     * rule pass, and null when there are no rules or during the final bypass pass.
     */
    protected RowMapper<Object> getRowMapper()
    {
        ImportDynamicTableSpecification stagingTableSpecification = getImportStagingTableSpecification();
        ExternalMappingDefinitionVersion mappingDefinitionVersion = getExternalMappingDefinitionVersion(stagingTableSpecification);

        Definition itemDefinitionForRule = null;
        if (CollectionUtils.isNotEmpty(_importDefinitionRulesToProcess) && _currentImportDefinitionRuleIndex < _importDefinitionRulesToProcess.size())
        {
            itemDefinitionForRule = _importDefinitionRulesToProcess.get(_currentImportDefinitionRuleIndex).getDefinition();
        }
        return new ImportStagingAreaRowMapper(mappingDefinitionVersion, stagingTableSpecification, stagingTableSpecification.getImportOperation(), itemDefinitionForRule);
    }

    /**
     * Fails the import when a fixed-license user import needs more new logins than the
     * entitlements allow. Imports of other roles or license types pass unchecked.
     */
    private void validateFixedLicensesAvailability(ImportUserOperation importOperation, ExternalMappingDefinitionVersion externalMappingDefinitionVersion)
    {
        _importLoggingHelper.debug(importOperation, "Validating licenses availability");
        UserType userTypeToImport = importOperation.getSystemLevelRole().getType();

        // Only system-level agent roles use licenses; any other role returns without counting.
        if (!importOperation.isSystemLevelRoleAgent(userTypeToImport))
        {
            return;
        }

        // Counts new logins in the staging table; a count of zero needs no check.
        int numberOfLicensesToAsk = _importStagingTableHelper.getNewLoginsInStagingAreaTable(getImportStagingTableSpecification(), externalMappingDefinitionVersion);
        if (numberOfLicensesToAsk == 0)
        {
            return;
        }

        LicenseType licenseType = importOperation.getLicenseType();
        if (licenseType.equals(LicenseType.FIXED))
        {
            try
            {
                if (importOperation.getIsCsvHeaderPresent())
                {
                    // A present CSV header reduces the count by one. Example: 5 counted with a
                    // header asks for 4, and 1 counted with a header asks for 0 and skips
                    // validation.
                    numberOfLicensesToAsk--;
                }
                if (numberOfLicensesToAsk != 0)
                {
                    EntitlementHelper.validateEntitlementCreation(LicenseItemType.LICENSE, new String[] { licenseType.getDescription() }, numberOfLicensesToAsk);
                }
            }
            catch (LicensingServiceException lse)
            {
                // A licensing failure is recorded on the operation and surfaces as a
                // user-management exception with NOT_ENOUGH_FIXED_LICENSES.
                _importExecutionErrorManager.handleImportExecutionGeneralException(importOperation, ImportingServiceErrorCode.NOT_ENOUGH_FIXED_LICENSES, null);
                throw new UserManagementServiceException(ImportingServiceErrorCode.NOT_ENOUGH_FIXED_LICENSES);
            }
        }
    }

    /**
     * Returns null when the operation has no external mapping definition; otherwise it returns
     * that definition's active version.
     */
    private ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(ImportDynamicTableSpecification stagingTableSpecification)
    {
        ImportOperation importOperation = stagingTableSpecification.getImportOperation();
        ExternalMappingDefinitionVersion mapping = null;
        if (importOperation.getExternalMappingDefinition() == null)
        {
            return null;
        }
        mapping = (ExternalMappingDefinitionVersion) _containerDefinitionService
            .findActiveVersionByDefinitionId(importOperation.getExternalMappingDefinition().getId());
        return mapping;
    }

    /**
     * Assembles the paging query for the current pass from helper-built clauses. It also sets the
     * first-row flag, so it must run once per new reader.
     */
    private PagingQueryProvider buildNextQueryProvider(Collection<String> columnsToSelect, ImportDynamicTableSpecification stagingTableSpecification) throws Exception
    {
        String selectClause = null;
        String fromClause = null;
        String whereClause = null;
        String groupByClause = null;
        ImportOperation importOperation = getImportOperation();

        DynamicTableSpecification targetTableSpecification = getTargetTableSpecification(stagingTableSpecification.getImportOperation());

        SqlPagingQueryProviderFactoryBean queryProviderFactory = new SqlPagingQueryProviderFactoryBean();
        queryProviderFactory.setDataSource(_dataSource);

        //Only if we have import definition rules to process we have to add the where clause to the query
        ImportDefinitionRule currentDefinitionRule = null;
        // With no rules, the where clause stays null and the query reads every staging row.
        if (CollectionUtils.isNotEmpty(_importDefinitionRulesToProcess))
        {
            if (_currentImportDefinitionRuleIndex < _importDefinitionRulesToProcess.size())
            {
                currentDefinitionRule = _importDefinitionRulesToProcess.get(_currentImportDefinitionRuleIndex);
                // The helper receives the rules already processed (indexes below the current one)
                // together with the current rule. At index 0 the sublist is empty.
                whereClause = _stagingAreaQueryHelper.getWhereClauseForDefinitionRule(_importDefinitionRulesToProcess.subList(0, _currentImportDefinitionRuleIndex),
                    currentDefinitionRule, stagingTableSpecification);
            }
            //Handle the additional iteration when all the definition rules must be bypassed.
            else
            {
                // The pass after the last rule, reached when the index equals the list size.
                whereClause = _stagingAreaQueryHelper.getWhereClauseForSkippingAllDefinitionRules(_importDefinitionRulesToProcess, stagingTableSpecification);
            }
        }

        selectClause = _stagingAreaQueryHelper.getSelectClause(columnsToSelect, stagingTableSpecification.getImportOperation(), stagingTableSpecification.getName(),
            targetTableSpecification, currentDefinitionRule);

        if (doesPreviousRunDataExist(stagingTableSpecification))
        {
            fromClause = _stagingAreaQueryHelper.getFromAndExceptQueryForQuickDiff(columnsToSelect, stagingTableSpecification, targetTableSpecification, currentDefinitionRule,
                whereClause);
            // With a backup table, the header is never skipped, whatever the CSV settings.
            setIsFirstRow(false);
        }
        else
        {
            fromClause = _stagingAreaQueryHelper.getFromQueryForReadingCompleteTable(stagingTableSpecification, targetTableSpecification, currentDefinitionRule);
            // Header skipping is armed only for a full read with no rules. During rule passes
            // shouldSkipFirstRow returns false anyway, and the final bypass pass of a rule import
            // never skips.
            if (CollectionUtils.isEmpty(_importDefinitionRulesToProcess))
            {
                setIsFirstRow(true);
            }
            else
            {
                setIsFirstRow(false);
            }
        }

        // JdbcPagingItemReader pages by this key, so staging_row_id must be present in the
        // selected output, including qdiff.* in the diff branch.
        queryProviderFactory.setSortKey("staging_row_id");

        groupByClause = _stagingAreaQueryHelper.getGroupByClauseIfRequired(stagingTableSpecification, columnsToSelect, stagingTableSpecification.getName());
        String finalSelectClause;
        //No previous run data: read the complete staging table
        if (!doesPreviousRunDataExist(stagingTableSpecification))
        {
            // The full-table read hands each clause straight to the factory, which joins them into
            // the paged SELECT.
            queryProviderFactory.setSelectClause(selectClause);
            _importLoggingHelper.debug(importOperation, "Select clause: {0}", selectClause);

            String finalFromClause = " FROM " + fromClause;
            queryProviderFactory.setFromClause(finalFromClause);
            _importLoggingHelper.debug(importOperation, "From clause: {0}", finalFromClause);

            queryProviderFactory.setWhereClause(whereClause);
            _importLoggingHelper.debug(importOperation, "Where clause: {0}", whereClause);

            queryProviderFactory.setGroupClause(groupByClause);
            _importLoggingHelper.debug(importOperation, "Group clause: {0}", groupByClause);
        }
        //Previous run data exists: read from the quick diff wrapped as an inner query
        else
        {
            // The diff branch folds select, where and group-by into an inner query aliased qdiff,
            // so the outer query sets only a SELECT and a FROM and adds no where or group clause.
            finalSelectClause = "SELECT qdiff.*";
            queryProviderFactory.setSelectClause(finalSelectClause);
            _importLoggingHelper.debug(importOperation, "Select clause: {0}", finalSelectClause);

            _importLoggingHelper.debug(importOperation, "Generating from clause with inner query for the quick diff", finalSelectClause);
            String finalFromClause = _stagingAreaQueryHelper.generateFromClauseWithInnerQueryForQuickDiff(selectClause, fromClause, whereClause, groupByClause);
            queryProviderFactory.setFromClause(finalFromClause);
            _importLoggingHelper.debug(importOperation, "From clause: {0}", finalFromClause);

        }
        // The factory picks a database-specific paging provider from the data source metadata.
        PagingQueryProvider provider = queryProviderFactory.getObject();
        // Logs the first-page query only as a readable form of the generated SQL; the reader
        // builds its own page queries.
        _importLoggingHelper.debug("Query for phase 2 = {0}", provider.generateFirstPageQuery(1));
        return provider;
    }

    /**
     * Returns null for non-item imports, so the helpers receive no target table for them.
     */
    private DynamicTableSpecification getTargetTableSpecification(ImportOperation importOperation)
    {
        if (importOperation instanceof ImportItemOperation)
        {
            Definition itemDefinition = ((ImportItemOperation) importOperation).getItemDefinition();
            return _dataAccessService.retrieveDynamicTableSpecificationByDefinitionId(itemDefinition.getId());
        }
        return null;
    }

    /**
     * Treats the import as having previous-run data when a regular table with the backup table
     * name exists. It uses its own connection, which is closed in every case.
     */
    private boolean doesPreviousRunDataExist(ImportDynamicTableSpecification stagingTableSpecification)
    {
        Connection databaseConnection = null;
        try
        {
            databaseConnection = _dataSource.getConnection();
            DatabaseMetaData meta = databaseConnection.getMetaData();
            try (ResultSet resultSet = meta.getTables(null, null, stagingTableSpecification.getBackupTableName(), new String[] { TABLE }))
            {
                // Any metadata row means the table exists.
                return resultSet.next();
            }
        }
        catch (Throwable t)
        {
            // Any lookup failure becomes an unexpected-error import exception, so the query cannot
            // be built without knowing which form to use.
            throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR, new Object[] { "Cannot define if the imports backup table exists or not." });
        }
        finally
        {
            if (databaseConnection != null)
            {
                try
                {
                    databaseConnection.close();
                }
                catch (SQLException ex)
                {
                    // A failure to close only logs a warning, so the lookup result still stands.
                    _importLoggingHelper.warn(ex, stagingTableSpecification.getImportOperation(), "Could not close database connection. Reason: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Returns the next row, moving through rule passes as each reader runs dry. It returns null
     * only when the current pass is exhausted and no pass remains.
     */
    @Override
    public synchronized Object read() throws Exception, UnexpectedInputException, ParseException
    {
        Object row = readFromCurrentJdbcReader();

        // The index is checked before the increment, so with N rules passes 1 through N are
        // generated and the pass at index N is the last.
        if (row == null && shouldGenerateAnotherJdbcReader())
        {
            //Move on to the next definition rule
            _currentImportDefinitionRuleIndex++;

            getNextJdbcReaderConfiguration();
            // An empty pass recurses straight into the next one; the depth is at most the number
            // of remaining passes.
            return read(); // Re-read from the new reader
        }
        return row;
    }

    /**
     * True while the current index still names a rule, meaning at least the bypass pass is still
     * to come.
     */
    private synchronized boolean shouldGenerateAnotherJdbcReader()
    {
        return CollectionUtils.isNotEmpty(_importDefinitionRulesToProcess) && _currentImportDefinitionRuleIndex < _importDefinitionRulesToProcess.size();
    }

    /**
     * Reads next item from current reader. If it is the first item, and a csv file contains headers it will skip it<br>
     * <strong>Access</strong> synchronized<br>
     * @see org.springframework.batch.item.database.JdbcPagingItemReader#read()
     * @throws Exception
     * @throws UnexpectedInputException
     * @throws ParseException
     */
    private synchronized Object readFromCurrentJdbcReader() throws Exception, UnexpectedInputException, ParseException
    {
        Object row = _jdbcPagingItemReader.read();
        // When the first row is dropped as a header, the next row is returned in its place; a
        // table holding only a header yields null.
        if (row != null && shouldSkipFirstRow() && getIsFirstRow())
        {
            setIsFirstRow(false);
            row = _jdbcPagingItemReader.read();
        }
        return row;
    }

    /**
     * Header skipping applies only outside rule passes, and only for CSV imports whose header flag
     * is set.
     */
    private boolean shouldSkipFirstRow()
    {
        if (CollectionUtils.isNotEmpty(_importDefinitionRulesToProcess) && _currentImportDefinitionRuleIndex < _importDefinitionRulesToProcess.size())
        {
            return false;
        }
        if (getImportOperation().getImportSource() == ImportSource.CSV)
        {
            return getImportStagingTableSpecification().getImportOperation().getIsCsvHeaderPresent();
        }
        return false;
    }

    public boolean getIsFirstRow()
    {
        return _isFirstRow;
    }

    public void setIsFirstRow(boolean isFirstRow)
    {
        _isFirstRow = isFirstRow;
    }

    /**
     * Releases the reader of the last pass; readers from earlier passes were closed as each was
     * replaced.
     */
    @AfterStep
    public void close()
    {
        _jdbcPagingItemReader.close();
    }
}
