package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.springframework.jdbc.core.SqlParameter;

/**
 * API of Data Access service.
 * 
 */
@DefaultServiceException("com.lorlarix.footprints.core.dataaccess.DataAccessServiceException")
public interface DataAccessService extends ApplicationService {

    //--------------------------
    // Initialization parameters
    //--------------------------

    /**
     * Returns type of default database provider for this service.
     * 
     * @return Default database provider. {@code null} means
     * default database provider is not specified.
     */
    DatabaseProvider getDatabaseProvider();

    //------------------
    // Transactions
    //-------------------

    /**
     * Starts business activity consisting (usually) of one or more transactions with given name.
     * Should cause the logging of the business activity including the start time stamp,
     * support for auditing the details, timing deadlock and other transaction/locking
     * problems.
     * Provides support for auditing persistent transactions - to guarantee consistency of data.
     * If a business transaction was committed, it was audited, or will eventually be audited.
     *
     * @param activityName Activity name.
     */
    void startBusinessActivity(String activityName);

    //-----------------------------------
    // Persistence and retrieval of items
    //-----------------------------------

    /**
     * Persists list of domain objects to the database.
     * 
     * @param domainObjects List of domain objects.
     */
    void persist(List<? extends DomainObject> domainObjects);

    /**
     * Persists object to the database.
     * 
     * <p>Example usage (object already persistent, but maybe not yet in the session):
     * <pre><code>
     *     TestDomain td1 = new TestDomain();
     *     td1.setName("TestDomain1");
     *     td1 = ds.persistAndReload(td1);
     *     td1.setName("Modified Name");
     *     ds.persist(td1);
     *     ...
     *     TestDomain td2 = ds.retrieve(myID);
     *     td2.setName("Modified Name 2");
     *     ds.persist(td2);
     * </code></pre>
     * 
     * @param domainObject Instance of domain object.
     */
    void persist(DomainObject domainObject);

    /**
     * Persists object to the database and re-loads it from the same DB into memory.
     * 
     * @param domainObject Instance of domain object.
     * @param <D> Type of domain object.
     * 
     * @return Persistent domain object.
     */
    <D extends DomainObject> D persistAndReload(D domainObject);

    /**
     * Retrieves persistent domain object by ID.
     * 
     * @param clazz Type of domain object.
     * @param id ID of object.
     * @param <D> Type of domain object.
     * 
     * @return Persistent domain object.
     */
    <D extends DomainObject> D retrieve(Class<D> clazz, Long id);

    /**
     * Retrieves persistent dynamic domain object definition by ID.
     * 
     * @param definitionId Definition ID.
     * @param id ID of object.
     * 
     * @return Persistent dynamic object.
     */
    DynamicItem retrieve(Long definitionId, Long id);

    /**
     * Deletes object from the database.
     * 
     * @param domainObject Instance of domain object.
     */
    void delete(DomainObject domainObject);

    //---------------------------------
    // Physical deletion from database
    //---------------------------------    

    /**
     * Hard deletes all corresponding records from the database and throws an exception
     * if not successful in deleting all records.
     * 
     * @param domainObjects list of domain objects.
     */
    void hardDelete(List<? extends DomainObject> domainObjects);

    /**
     * Hard deletes single record from the database (e.g. temporarily generated item).
     * Will throw an exception if it could not successfully delete the record.
     * 
     * @param domainObject instance of domain object.
     */
    void hardDelete(DomainObject domainObject);

    //-----------------
    // Query execution
    //-----------------

    /**
     * Executes named query from hibernate mapping file.
     * 
     * <p>Note that this function requires hibernate mapping info. Query name must be
     * imported during app startup from the mapping files of the FP Domain. Otherwise an exception is thrown.
     * Only those queries that are defined in the hibernate mapping files of FP are accessible from framework
     * using  this method, so please
     * use true native queries if you want to implement or override functionality of the FP service,
     * Please remember to add import queries to ensure faster caching response.
     * <pre><code>
     *     &lt;query name="import-job-queries.insertImportJob"&gt;
     *        &lt;![CDATA[
     *          insert into import_job (activity_name, activity_created_dt, activity_modified_dt, modified_by_user_id,
     *                activity_type, import_activity_status, import_filename, from_user_id, total_items)
     *          values (:activityName, :activityCreatedDt, :activityModifiedDt, :modifiedByUserId, 
     *                 :importActivityType, :importActivityStatus, :importFilename, :fromUserId, :totalItems)
     *         ]]&gt;
     *     &lt;/query&gt;

     *     &lt;sql-query name="import-job-queries.updateImportJob"&gt;
     *             &lt;![CDATA[
     *                 update import_job set 
     *                      modified_by_user_id = :modifiedByUserId,
     *                     activity_name = :activityName,
     *                     activity_type = :importActivityType,
     *                     import_activity_status = :importActivityStatus,
     *                     import_filename = :importFilename,
     *                     import_tablename = :importTablename,
     *                     external_source_identifier = :externalSourceIdentifier,
     *                     data_filename = :dataFilename,
     *                     to_user_id = :toUserId,
     *                     modified_dt = :modifiedDate, 
     *                     total_items = :totalItems, 
     *                     processed_successfully = :processedSuccessfully,
     *                     processed_with_errors = :processedWithErrors, 
     *                     not_processed = :notProcessed,
     *                     success_items = :successItems,
     *                     error_item_count = :errorItemCount,
     *                     failure_items = :failureItems,
     *                     runProcessTime = :runProcessTime
     *                 where import_job_id = :importJobId
     *             ]]&gt;
     *     &lt;/sql-query&gt;
     *
     *     private static final String INSERT_IMPORT_JOB = "import-job-queries.insertImportJob";
     *
     *     public void insertImportJob(Long activityName, Date activityCreatedDt, Date activityModifiedDt, Long modifiedByUser, String activityType, String importActivityStatus, 
     *                     String importFilename, Long fromUserId, Integer totalItems) {
     *         MutableQueryExecutionCriteria criteria = MutableQueryExecutionCriteria.Factory.newInstance();
     *         criteria.addQueryParameter("activityName", activityName);
     *         criteria.addQueryParameter("activityCreatedDt", activityCreatedDt, LongDateHibernateType.class);
     *         criteria.addQueryParameter("activityModifiedDt", activityModifiedDt, LongDateHibernateType.class);
     *         criteria.addQueryParameter("modifiedByUserId", modifiedByUser);
     *         criteria.addQueryParameter("importActivityType", activityType);
     *         criteria.addQueryParameter("importActivityStatus", importActivityStatus);
     *         criteria.addQueryParameter("importFilename", importFilename);
     *         criteria.addQueryParameter("fromUserId", fromUserId);
     *         criteria.addQueryParameter("totalItems", totalItems);
     *
     *         _dataAccessService.executeNamedQueryUpdate(INSERT_IMPORT_JOB, criteria);
     *     }
     *
     *     private static final String UPDATE_IMPORT_JOB_BY_ID = "import-job-queries.updateImportJob";
     *
     *     public void updateImportJob(ImportJob job) {
     *          QueryExecutionCriteria criteria = MutableQueryExecutionCriteria.Factory.<ImportJob>newInstance(job);
     *          _dataAccessService.executeNamedQueryUpdate(UPDATE_IMPORT_JOB_BY_ID, criteria);
     *
     *     }
     *
     *
     * </code></pre>
     *
     *
     *
     * @param queryName Name of a query.
     * @param criteria  Criteria of query execution.
     * @param <C>       Type of query execution results.
     *
     * @return List of query execution results.
     */
    <C extends DomainObject> List<C> executeNamedQuery(String queryName, QueryExecutionCriteria criteria);

    /**
     * Executes named query from hibernate mapping file.
     * 
     * <p>Note that this function requires hibernate mapping info. Query name must be
     * imported during app startup from the mapping files of the FP Domain. Otherwise an exception is thrown.
     * Only those queries that are defined in the hibernate mapping files of FP are accessible from framework
     * using  this method, so please
     * use true native queries if you want to implement or override functionality of the FP service,
     * Please remember to add import queries to ensure faster caching response.
     * <pre><code>
     *     &lt;query name="import-job-queries.insertImportJob"&gt;
     *        &lt;![CDATA[
     *          insert into import_job (activity_name, activity_created_dt, activity_modified_dt, modified_by_user_id,
     *                activity_type, import_activity_status, import_filename, from_user_id, total_items)
     *          values (:activityName, :activityCreatedDt, :activityModifiedDt, :modifiedByUserId,
     *                 :importActivityType, :importActivityStatus, :importFilename, :fromUserId, :totalItems)
     *         ]]&gt;
     *     &lt;/query&gt;

     *     &lt;sql-query name="import-job-queries.updateImportJob"&gt;
     *             &lt;![CDATA[
     *                 update import_job set
     *                      modified_by_user_id = :modifiedByUserId,
     *                     activity_name = :activityName,
     *                     activity_type = :importActivityType,
     *                     import_activity_status = :importActivityStatus,
     *                     import_filename = :importFilename,
     *                     import_tablename = :importTablename,
     *                     external_source_identifier = :externalSourceIdentifier,
     *                     data_filename = :dataFilename,
     *                     to_user_id = :toUserId,
     *                     modified_dt = :modifiedDate,
     *                     total_items = :totalItems,
     *                     processed_successfully = :processedSuccessfully,
     *                     processed_with_errors = :processedWithErrors,
     *                     not_processed = :notProcessed,
     *                     success_items = :successItems,
     *                     error_item_count = :errorItemCount,
     *                     failure_items = :failureItems,
     *                     runProcessTime = :runProcessTime
     *                 where import_job_id = :importJobId
     *             ]]&gt;
     *     &lt;/sql-query&gt;
     *
     *     private static final String INSERT_IMPORT_JOB = "import-job-queries.insertImportJob";
     *
     *     public void insertImportJob(Long activityName, Date activityCreatedDt, Date activityModifiedDt, Long modifiedByUser, String activityType, String importActivityStatus,
     *                     String importFilename, Long fromUserId, Integer totalItems) {
     *         MutableQueryExecutionCriteria criteria = MutableQueryExecutionCriteria.Factory.newInstance();
     *         criteria.addQueryParameter("activityName", activityName);
     *         criteria.addQueryParameter("activityCreatedDt", activityCreatedDt, LongDateHibernateType.class);
     *         criteria.addQueryParameter("activityModifiedDt", activityModifiedDt, LongDateHibernateType.class);
     *         criteria.addQueryParameter("modifiedByUserId", modifiedByUser);
     *         criteria.addQueryParameter("importActivityType", activityType);
     *         criteria.addQueryParameter("importActivityStatus", importActivityStatus);
     *         criteria.addQueryParameter("importFilename", importFilename);
     *         criteria.addQueryParameter("fromUserId", fromUserId);
     *         criteria.addQueryParameter("totalItems", totalItems);
     *
     *         _dataAccessService.executeNamedQueryUpdate(INSERT_IMPORT_JOB, criteria);
     *     }
     *
     *     private static final String UPDATE_IMPORT_JOB_BY_ID = "import-job-queries.updateImportJob";
     *
     *     public void updateImportJob(ImportJob job) {
     *          QueryExecutionCriteria criteria = MutableQueryExecutionCriteria.Factory.<ImportJob>newInstance(job);
     *          _dataAccessService.executeNamedQueryUpdate(UPDATE_IMPORT_JOB_BY_ID, criteria);
     *
     *     }
     *
     *
     * </code></pre>
     *
     *
     *
     * @param queryName Name of a query.
     * @param criteria  Criteria of query execution.
     * @param <C>       Type of query execution results.
     * @return List of query execution results.
     */
    <C> List<C> executeNamedQueryForObject(String queryName, QueryExecutionCriteria criteria);

    /**
     * Executes named query and transforms its results into instances of the given result class.
     *
     * @param queryName Name of a query.
     * @param resultSetTransformName Name of the result set transform.
     * @param criteria Criteria of query execution.
     * @param resultClass Class of query execution results.
     * @param <C> Type of query execution results.
     * @return List of query execution results.
     */
    <C> List<C> executeNamedQueryForObjectWithTransform(String queryName, String resultSetTransformName, QueryExecutionCriteria criteria, Class<C> resultClass);

    /**
     * Performs hibernate/native SQL query update operation based on the criteria passed in. Identical to the
     * executeNamedQuery() with the exception for BATCH (update, insert, delete) operations.
     * <pre><code>
     * &lt;sql-query name="updateFilterParmsForReport"&gt;
     * &lt;![CDATA[
     * update report SET filterParmsString = :filterParmsString
     * WHERE id=:reportId
     * ]]&gt;
     * &lt;/sql-query&gt;
     *
     * ...
     * Map map=new HashMap();
     * map.put("filterParmsString", filterParmsString);
     * map.put("reportId", reportId)
     * MutableQueryExecutionCriteria criteria=MutableQueryExecutionCriteria.Factory.newInstance(map)
     * dataAccessService.executeNamedQueryUpdate("updateFilterParmsForReport",criteria);
     * </code></pre>
     *
     *
     *
     *
     * @param queryName Name of a query.
     * @param criteria  Criteria of query execution.
     */
    void executeNamedQueryUpdate(String queryName, QueryExecutionCriteria criteria);

    /**
     * Publishes multiple dynamic table definitions.
     *
     * @param specifications    List of dynamic table specifications.
     * @param singleTransaction Flag of single transaction.
     */
    void publishDynamicDefinitions(List<DynamicTableSpecification> specifications, boolean singleTransaction);

    /**
     * Publishes dynamic table definition.
     *
     * @param spec Dynamic table specification.
     * @param singleTransaction Flag of one transaction.
     */
    void publishDynamicDefinition(DynamicTableSpecification spec, boolean singleTransaction);

    /**
     * Ends business activity consisting of one or more transactions.
     *
     * @param activityName Activity name.
     */
    void endBusinessActivity(String activityName);

    //------------
    // HQL related
    //------------

    /**
     * Executes HQL query.
     * 
     * @param hql Query HQL text.
     * @param queryExecutionCriteria Query execution criteria.
     * @param <C> Type of query result. Typically, this is domain object result of Dynamic domain object.
     * 
     * @return List of query results.
     */
    <C extends DomainObject> List<C> executeDynamicItemHqlQuery(String hql, QueryExecutionCriteria queryExecutionCriteria);

    /**
     * Executes HQL query update operation. Do not expect to receive results from SQL execution statement.
     *
     * @param hql Query HQL text.
     * @param queryExecutionCriteria Criteria of query execution which contains values of query parameters (if any)
     */
    void executeDynamicItemHqlQueryUpdate(String hql, QueryExecutionCriteria queryExecutionCriteria);

    /**
     * Executes HQL query.
     * 
     * @param hql Query HQL text.
     * @param criteria Query execution criteria.
     * @param <C> Type of query result. Typically, this is domain object result of Dynamic domain object.
     * 
     * @return List of query results.
     */
    <C extends DomainObject> List<C> executeHqlQuery(String hql, QueryExecutionCriteria criteria);
    /**
     * Executes HQL query update operation. Do not expect to receive results from SQL execution statement.
     * 
     * @param hql Query HQL text.
     * @param criteria Criteria of query execution which contains values of query parameters (if any)
     */
    void executeHqlQueryUpdate(String hql, QueryExecutionCriteria criteria);

    /**
     * Executes HQL query.
     * 
     * @param hql Query HQL text.
     * @param criteria Query execution criteria.
     * @param <C> Type of query result. Typically, this is domain object result of Dynamic domain object.
     * 
     * @return List of query results.
     */
    <C> List<C> executeHqlQueryForObject(String hql, QueryExecutionCriteria criteria);

    /**
     * Executes JDBC statement.
     * Throws an exception if the statement execution fails. Use this method, for example,
     * when DDL to create or drop table should be executed as raw JDBC.
     * <p>Desired autocommit mode of a connection should be specified in DataAccessService 
     * initialization properties, because there is no option to specify in/activate autocommit
     * mode using this method.</p>
     * 
     * @param sql JDBC statement.
     */
    void executeJdbcStatement(String sql);

    /**
     * Executes JDBC statement.
     * <p>Desired autocommit mode of a connection should be specified in DataAccessService 
     * initialization properties, because there is no option to specify in/activate autocommit
     * mode using this method.</p>
     * 
     * @param sql JDBC statement.
     * @param allowQuotedIdentifiers Value for allow quoted identifiers in database objects property.
     * @param rollbackOnFailure Rollback upon exception property.
     */
    void executeJdbcStatement(String sql, String allowQuotedIdentifiers, Boolean rollbackOnFailure);

    /**
     * Generates next unique ID for specified table using specific schema and dialect.
     * 
     * @param schemaName Schema name.
     * @param tableName Table name.
     * @param dialect Dialect.
     * 
     * @return New unique Id for table/object.
     */
    Long getNextId(String schemaName, String tableName, String dialect);

    /**
     * Generates next unique ID for specified table.
     * 
     * @param tableName Table name.
     * 
     * @return New unique Id for table/object.
     */
    Long getNextId(String tableName);

    /**
     * Generates next unique ID for specified table using bespoke configuration parameter for id block range.
     * 
     * @param schemaName Schema name.
     * @param tableName Table name.
     * @param dialect Dialect.
     * @param customIdBlockRange Custom ID Block range.
     * 
     * @return New unique Id for table/object.
     */
    Long getNextIdWithCustomBlockRange(String schemaName, String tableName, String dialect, int customIdBlockRange);

    /**
     * Retrieves default schema name from DataAccess Service.
     * Returns default schema name not from hibernate, but from component parameters folder.
     * 
     * @return Default schema name.
     */
    String getDefaultSchemaName();

    /**
     * Returns default catalog name defined for current calling context.
     * 
     * @return Default catalog name.
     */
    String getDefaultCatalogName();

    /**
     * Gets named query from mapping file.
     * Important Note: Note that this is function for INTERNAL USE ONLY. It is designed
     * to get query objects defined in Hibernate xml files configured for the appication.
     * It does not work for native queries and will cause exceptions.
     * Please use executeNamedQuery(queryName, criteria) ro retrieve results for native queries
     * or executeNamedQuery(queryName) if you have to mapped DAO and want to retrieve query
     * for the purpose of running it with customized criteria.
     * No native SQL queries or query objects defined only in DataAccessService Queries.default.xml
     * will work with this method!
     * @param name Registered query name.
     * @return Query.
     */
    String getNamedQuery(String name);

    /**
     * Returns query previously defined in the application
     * or platform component Hibernate mapping file. Can be used
     * if custom execution of a query is required instead of using
     * DataAccessServuice.executeNamedQuery(queryName,criteria). The main
     * purpose of this method is to execute queries requires specification of
     * setResultTransform() method and thus can only be accomplished with direct
     * Query object access.
     * NOTE: More common queries are usually contained in the DataAccessService Queries.default.xml file and
     * can be executed using this service's executeNamedQuery methods (executeNamedQuery,
     * executeHqlQuery). There is little common sense in using this method for retrieving queries from there as
     * queries can be executed directly through the service.
     *
     * By default DataAccessService does not use hibernate QueryTransformer to
     * find named query method name. Therefore it does not cache named query data and so this issue is
     * not applicable.
     * @param name Registered query name.
     * @return Query ready for execution if it has been previously imported.
     */
    Query getQueryByName(String name);

    /**
     * Reverts dynamic table definitions.
     *
     * @param specifications List of dynamic table specifications.
     */
    void revertDynamicDefinitions(List<DynamicTableSpecification> specifications);

    /**
     * Executes named query from hibernate mapping file and returns unique result. This method is used for cases
     * when zero or one record is supposed to be returned by query.
     * <p>Note that this function requires hibernate mapping info. Query name must be
     * imported during app startup from the mapping files of the FP Domain. Otherwise an exception is thrown.
     * Only those queries that are defined in the hibernate mapping files of FP are accessible from framework
     * using  this method, so please
     * use true native queries if you want to implement or override functionality of the FP service,
     * Please remember to add import queries to ensure faster caching response.</p>
     *
     * @param queryName Name of a query.
     * @param criteria  Criteria of query execution.
     * @param <C>       Type of query execution result.
     *
     * @return Query execution results or {@code null} in case of no execution result.
     * @see #executeNamedQuery(String, com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria)
     */
    <C> C executeNamedQueryWithUniqueResult(String queryName, QueryExecutionCriteria criteria);

    /**
     * Executes HQL query and returns unique result.
     * This method is used for cases when zero or one record is supposed to be returned by query.
     *
     * @param hql      Query HQL text.
     * @param criteria Criteria of query execution.
     *
     * @param <C> Type of query execution result.
     *
     * @return Query execution results or {@code null} in case of no execution result.
     */
    <C> C executeHqlQueryWithUniqueResult(String hql, QueryExecutionCriteria criteria);

    /**
     * Executes dynamic item HQL query and returns unique result.
     * This method is used for cases when zero or one record is supposed to be returned by query.
     *
     * @param hql      Query HQL text.
     * @param criteria Criteria of query execution.
     *
     * @param <C> Type of query execution result.
     *
     * @return Query execution results or {@code null} in case of no execution result.
     */
    <C> C executeDynamicItemHqlQueryWithUniqueResult(String hql, QueryExecutionCriteria criteria);

    /**
     * Executes a query represented by data access criteria object.
     *
     * @param criteria Data access criteria.
     *
     * @return Query execution results.
     */
    DynamicResultObject executeCriteriaQuery(DataAccessCriteria criteria);

    /**
     * Returns native SQL query string represented by data access criteria object.
     *
     * @param criteria Data access criteria.
     *
     * @return Native SQL string.
     */
    String compileToNativeSql(DataAccessCriteria criteria);

    /**
     * Executes native SQL query.
     * This method is useful in cases there is textual representation of SQL query for execution and data access
     * criteria for this query.
     * {@link #executeNamedQuery(String, com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria)}
     * is better to use for named queries exposed through the service.
     *
     * @param sql Native SQL query string.
     *
     * @return Results or non-managed dynamic queries.
     */
    DynamicResultObject executeNativeQuery(String sql);

    /**
     * Executes native SQL query and returns results as list of Objects.
     * This method is useful in cases there is textual representation of SQL query for execution
     * {@link #executeNamedQuery(String, com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria)}
     * is better to use for named queries exposed through the service.
     *
     * @param sql Native SQL query string.
     *
     * @return List of native execution results.
     */
    List executeNativeQueryResultAsList(String sql);

    /**
     * Executes native SQL query and returns results as list of Objects.
     * SQL results will be limited to the specify page size if this setting is specified
     * in the first startResult parameter.
     * Does not use hibernate caching mechanism so cost of using function is higher than executing generic queries.
     * Use parameters only if native query requires it. Otherwise use more generic executeNamedQueryResult variants.
     *
     * @param sql         Native SQL query string.
     * @param startResult Specify first page of results that is to be returned to client.
     * @param pageSize    Number of results per page.
     * @return List of native execution results.
     */
    List executeNativeQueryResultAsList(String sql, int startResult, int pageSize);

    /**
     * Inserts data list into a table specified by a first item.
     * This method is used solely to STREAMLINE LOCAL DATABASE INSERTS.
     * Should not be used for normal application operations.
     * <p>The purpose of this method is to perform local table inserts only,
     * usually in cases local database insertion of large data sets is required.
     * This routine removes the extra overhead of converting data to XML packets and therefore speeds up
     * batch insertion of large data sets drastically.</p>
     * @param objects List of domain objects to be inserted.
     */
    void insertBatch(List<? extends DomainObject> objects);

    /**
     * Runs a sql table creation script on a specified run time.
     * Run upon after login of user can be for example loginAfter or logoutAfter script to create specific
     * dynamic tables.
     * This will actuate the stored spec scriptRun periodically.
     *
     * @param itemDefinitionId of item to which script set belongs to.
     * @param scriptRunTime associated with a script set. This could be loginAfter, logoutAfter, deleteAfter etc.
     */
    void runDynamicTableScripts(Long itemDefinitionId, String scriptRunTime);

    /**
     * Execute a specified stored procedure using procedure name, schema/catalog name provided as parameters.
     * If object not specified it is assumed to be in default schema (usually 'public' for a postgres database).
     *
     * @param catalog       Catalog name.
     * @param schema        Schema name.
     * @param procedureName Procedure name.
     * @param inputParamNameValues Input parameters.
     * @param statementParameters Statement parameters.
     * @return Map of error code.
     */
    Map<String, Object> executeStoredProcedure(String procedureName, String catalog, String schema,
            Map<String, Object> inputParamNameValues, SqlParameter... statementParameters);

    /**
     * Executes a specified stored procedure using procedure name and schema/catalog name provided as parameters.
     * If object not specified it is assumed to be in default schema (usually 'public' for a postgres database).
     * Procedure is executed within a transaction and FP exception is thrown if procedure returns a non-zero status.
     *
     * @param catalog Catalog name.
     * @param schema Schema name.
     * @param procedureName Procedure name.
     * @param inputParamNameValues Input parameters.
     * @param statementParameters Statement parameters.
     * @return Map of error code
     */
    Map<String, Object> executeStoredProcedureWithinTransaction(String procedureName, String catalog, String schema,
            Map<String, Object> inputParamNameValues, SqlParameter... statementParameters);

    /**
     * Executes JDBC update statement.
     *
     * @param sql SQL string.
     *
     * @return Number of affected rows.
     */
    int executeJdbcUpdateStatement(String sql);

    /**
     * Return the number of records according to paging attributes specified in the query by example.
     * For use when we need to display a result count along with the paged results which are also
     * requested from the same method. Only applicable for named hibernate queries that are query by example.
     *
     * @param exampleQuery The query by example.
     * @return number of records
     */
    <C extends DomainObject> long countResultsQueriedByExample(C exampleQuery);

    /**
     * Retrieves a list of column names for a specified table.
     * This method will retrieve table metadata using jdbc template
     * and return column names as a list of strings.
     * @param tableName Table name all caps.
     * @param schemaName Schema name.
     * @return String array list of column names.
     */
    List<String> retrieveTableColumnNames(String tableName, String schemaName);

    /**
     * Executes native SQL query.
     * This method is useful in cases there is textual representation of SQL query for execution and data access
     * criteria for this query.
     * {@link #executeNamedQuery(String, com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria)}
     * is better to use for named queries exposed through the service.
     * <p>Note that this method does not directly use caching mechanism as no managed Entity objects can be
     * returned for generic List result using native SQL query generation/execution.</p>
     *
     * @param sql     Native SQL query string.
     * @param queryExecutionCriteria Query execution criteria.
     * @param resultClass FP entity class expected as results.
     *
     * @return Results or non-managed dynamic queries.
     */
    <C extends DomainObject> List<C> executeNativeQueryResultAsList(String sql, QueryExecutionCriteria queryExecutionCriteria, Class<C> resultClass);

    /**
     * Executes native SQL query and returns results as list of Objects.
     * Does not use hibernate caching mechanism so cost of using function is higher than executing generic queries.
     *
     * @param sql                    Native SQL query string.
     * @param queryExecutionCriteria Contains parameters required to execute SQL statement.
     *
     * @return List of native execution results.
     */
    List executeNativeQueryResultAsList(String sql, QueryExecutionCriteria queryExecutionCriteria);

    /**
     * Executes native SQL query and returns unique result.
     * This method is used for cases when zero or one record is supposed to be returned by native SQL query.
     *
     * @param sql      Native SQL statement.
     * @param queryExecutionCriteria Criteria of native query execution.
     *
     * @param <C> Type of query execution result.
     *
     * @return Query execution results or {@code null} in case of no execution result.
     */
    <C> C executeNativeQueryWithUniqueResult(String sql, QueryExecutionCriteria queryExecutionCriteria);

    /**
     * Flushes the static session that has been accumulating DB modifications for processing to the database.
     * Use this method sparingly and only if there is a strong need to process all modified dynamic items.
     * Note that this method is to be called manually. It is not be used to integrated
     * into @TransactionDemarcation to be managed by AOP interceptors.
     */
    void flushStaticSession();

    /**
     * Creates table in database based on tablespec.
     * If the tableSpec already exists, it can be created again.
     *
     * @param tableSpec A tableSpec representing the table to create.
     */
    void publishDefinitionToDatabase(DynamicTableSpecification tableSpec);

    /**
     * Retrieves a dynamic table specification by it's definition id.
     *
     * @param definitionId A definition id to find the table specification by.
     * @return Table specification if existing or null.
     */
    DynamicTableSpecification retrieveDynamicTableSpecificationByDefinitionId(Long definitionId);

    /**
     * Executes query and returns its result as an instance of the given class.
     *
     * @param queryString Query string.
     * @param resultClass Class of query result.
     * @param <T> Type of query result.
     * @return Query result.
     */
    <T> T executeQuery(String queryString, Class<T> resultClass);

    /**
     * Execute Named Query in order to get number of entity items.
     * @param queryName Name of a query.
     * @param criteria Criteria of query execution.
     *
     * @return number of entity items
     */
    Integer executeNamedQueryForObjectCountWithParams(String queryName, QueryExecutionCriteria criteria);

    /**
     * Resets all caches associated with the application to initial state after startup except the cache of the DAO.
     * Note that this method should only be used in exceptional situations only.
     * In most cases, true reason of cache failure/data issue is caused by incorrect access to database or incorrect caching
     * algorithm instead and calling this method makes no lasting effect.
     */
    public void resetCaches();
}
