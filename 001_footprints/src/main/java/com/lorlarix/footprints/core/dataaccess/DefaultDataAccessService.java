/*
 * Implements data access on the current Hibernate session of the static session factory. Plain
 * JDBC runs through a JdbcTemplate built on first use or through the session's own connection.
 * Criteria queries go to the DatabaseProvider and dynamic-table work to DynamicTableManager.
 * Writes save objects that have no id and update or merge the others after evicting a read-only
 * copy, then flush at once so that constraint errors surface inside the call. Named, HQL and
 * native queries pass through namedQuery, reshape and prepare, which rewrite the text for filters
 * and order and bind parameters, paging and read-only mode. list, uniqueResult, executeUpdate and
 * flush pass runtime errors to translate, which maps PostgreSQL unique and not-null violations to
 * typed exceptions. Ids come from IdBlockGenerator on a separate auto-commit connection.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.jdbc.ReturningWork;
import org.hibernate.jdbc.Work;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.transform.Transformers;
import org.postgresql.util.PSQLException;
import org.postgresql.util.ServerErrorMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Data access service over the Hibernate session factory {@code staticSessionFactory} (hbm.xml mappings, default
 * schema of the {@link DatabaseProvider}) and the JDBC data source {@code dataSource}. Every method works in the
 * current Spring transaction (the service-wide transactional advice of core-beans.xml opens one where there is none);
 * plain JDBC work runs on the transaction's connection.
 */
@Service
public class DefaultDataAccessService implements DataAccessService {

    private static final Log LOG = LogFactory.getLog();

    /** SQL states of PostgreSQL for the constraint violations that the code translates. */
    private static final String UNIQUE_VIOLATION = "23505";
    private static final String NOT_NULL_VIOLATION = "23502";

    /**
     * insertBatch flushes after every 50 saves, e.g. 120 objects flush after 50, after 100 and
     * once more at the end.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * Per-thread map from activity name to start time in milliseconds. An entry stays until
     * endBusinessActivity removes it on the same thread.
     */
    private static final ThreadLocal<Map<String, Long>> BUSINESS_ACTIVITIES = new ThreadLocal<Map<String, Long>>() {
        @Override
        protected Map<String, Long> initialValue() {
            return new HashMap<String, Long>();
        }
    };

    @Autowired
    @Qualifier("staticSessionFactory")
    private SessionFactory _sessionFactory;

    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Autowired
    private DatabaseProvider _databaseProvider;

    @Autowired
    private PlatformTransactionManager _transactionManager;

    // dynamic tables: see the "dynamic" helper
    @Autowired
    private DynamicTableManager _dynamicTableManager;

    private JdbcTemplate _jdbcTemplate;

    private JdbcTemplate getJdbcTemplate() {
        // Built on first use, because _dataSource is injected by field after construction.
        if (_jdbcTemplate == null) {
            _jdbcTemplate = new JdbcTemplate(_dataSource);
        }
        return _jdbcTemplate;
    }

    private Session getSession() {
        // The session bound to the current transaction, so every Hibernate call here shares that
        // transaction and its first-level cache.
        return _sessionFactory.getCurrentSession();
    }

    @Override
    public DatabaseProvider getDatabaseProvider() {
        return _databaseProvider;
    }

    //------------------
    // Transactions
    //------------------

    @Override
    public void startBusinessActivity(String activityName) {
        // Starting the same name twice on one thread overwrites the first start time.
        BUSINESS_ACTIVITIES.get().put(activityName, System.currentTimeMillis());
        LOG.debug("Business activity started: {0}", activityName);
    }

    @Override
    public void endBusinessActivity(String activityName) {
        // Removing the entry keeps the per-thread map from growing. An end without a start is only
        // logged.
        Long start = BUSINESS_ACTIVITIES.get().remove(activityName);
        if (start == null) {
            LOG.debug("Business activity ended without a start: {0}", activityName);
        } else {
            LOG.debug("Business activity ended: {0} ({1} ms)", activityName, System.currentTimeMillis() - start);
        }
    }

    //-----------------------------------
    // Persistence and retrieval of items
    //-----------------------------------

    @Override
    public void persist(List<? extends DomainObject> domainObjects) {
        Session session = getSession();
        for (DomainObject domainObject : domainObjects) {
            saveOrUpdate(session, domainObject);
        }
        // One flush after all saves. A constraint error therefore comes up here, after the whole
        // list has been handed to the session.
        flush(session);
    }

    @Override
    public void persist(DomainObject domainObject) {
        Session session = getSession();
        saveOrUpdate(session, domainObject);
        flush(session);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D extends DomainObject> D persistAndReload(D domainObject) {
        Session session = getSession();
        D persistent = domainObject;
        // A new object is saved, and the argument itself is returned.
        if (domainObject.getId() == null) {
            session.save(domainObject);
        } else {
            evictReadOnlyInstance(session, domainObject);
            // merge returns the session's managed instance, which may be a different object than
            // the argument.
            persistent = (D) session.merge(domainObject);
        }
        flush(session);
        // The flush writes the row first, and refresh then reads it back, so values set by the
        // database show on the returned instance.
        session.refresh(persistent);
        return persistent;
    }

    private void saveOrUpdate(Session session, DomainObject domainObject) {
        if (domainObject.getId() == null) {
            // A null id marks a new object; save assigns the id through the mapping's generator.
            session.save(domainObject);
            return;
        }
        evictReadOnlyInstance(session, domainObject);
        try {
            // Hibernate throws NonUniqueObjectException when the session already holds a different
            // instance with this id; merge then copies the state onto that instance and leaves the
            // argument detached.
            session.saveOrUpdate(domainObject);
        } catch (NonUniqueObjectException ex) {
            // another instance with this id is in the session already: copy the state onto it
            session.merge(domainObject);
        }
    }

    /**
     * Queries load their entities read-only unless the criteria say otherwise, and Hibernate writes no change of a
     * read-only entity: the session's read-only instance of the object's row is evicted, so that the object is
     * written as a detached one.
     */
    private static void evictReadOnlyInstance(Session session, DomainObject domainObject) {
        SessionImplementor sessionImplementor = (SessionImplementor) session;
        // The persister is resolved from the object's class, and the entity key built from it and
        // the id finds any instance of the same row in the persistence context.
        EntityPersister persister = sessionImplementor.getEntityPersister(null, domainObject);
        Object managed = sessionImplementor.getPersistenceContext()
                .getEntity(sessionImplementor.generateEntityKey(domainObject.getId(), persister));
        // Only a read-only instance is evicted. An editable one stays and leads saveOrUpdate into
        // the merge branch.
        if (managed != null && session.isReadOnly(managed)) {
            session.evict(managed);
        }
    }

    @Override
    public <D extends DomainObject> D retrieve(Class<D> clazz, Long id) {
        // Returns null when no row has the id; an instance already in the session is returned
        // without a query.
        return getSession().get(clazz, id);
    }

    @Override
    public DynamicItem retrieve(Long definitionId, Long id) {
        // dynamic tables: see the "dynamic" helper
        return _dynamicTableManager.retrieveItem(definitionId, id);
    }

    @Override
    public void delete(DomainObject domainObject) {
        Session session = getSession();
        // A detached object is merged first, so that delete acts on the session's managed
        // instance.
        session.delete(session.contains(domainObject) ? domainObject : session.merge(domainObject));
        flush(session);
    }

    @Override
    public void hardDelete(List<? extends DomainObject> domainObjects) {
        for (DomainObject domainObject : domainObjects) {
            // Each object is deleted and flushed on its own, so a failure stops the loop with the
            // earlier deletes already flushed in the transaction.
            hardDelete(domainObject);
        }
    }

    @Override
    public void hardDelete(DomainObject domainObject) {
        Session session = getSession();
        // Hibernate.getClass unwraps a proxy to the real entity class before the row is loaded by
        // id.
        Object persistent = session.contains(domainObject) ? domainObject
                : session.get(Hibernate.getClass(domainObject), domainObject.getId());
        if (persistent == null) {
            // A missing row is reported as DOMAIN_OBJECT_NOT_FOUND instead of being silently
            // ignored.
            throw new DataAccessServiceException(DataAccessServiceErrorCode.DOMAIN_OBJECT_NOT_FOUND);
        }
        session.delete(persistent);
        flush(session);
    }

    //-----------------
    // Query execution
    //-----------------

    @Override
    public <C extends DomainObject> List<C> executeNamedQuery(String queryName, QueryExecutionCriteria criteria) {
        return list(namedQuery(queryName, null, criteria));
    }

    @Override
    public <C> List<C> executeNamedQueryForObject(String queryName, QueryExecutionCriteria criteria) {
        // Same query path as executeNamedQuery; only the bound on the result type differs.
        return list(namedQuery(queryName, null, criteria));
    }

    @Override
    public <C> List<C> executeNamedQueryForObjectWithTransform(String queryName, String resultSetTransformName,
            QueryExecutionCriteria criteria, Class<C> resultClass) {
        Query query = namedQuery(queryName, resultSetTransformName, criteria);
        // aliasToBean is set only for a class that is not a mapped entity. Entity results keep the
        // shape given by the query or its result set mapping.
        if (_sessionFactory.getClassMetadata(resultClass) == null) {
            query.setResultTransformer(Transformers.aliasToBean(resultClass));
        }
        return list(query);
    }

    @Override
    public void executeNamedQueryUpdate(String queryName, QueryExecutionCriteria criteria) {
        executeUpdate(namedQuery(queryName, null, criteria));
    }

    @Override
    public <C> C executeNamedQueryWithUniqueResult(String queryName, QueryExecutionCriteria criteria) {
        return uniqueResult(namedQuery(queryName, null, criteria), queryName, criteria);
    }

    @Override
    public Integer executeNamedQueryForObjectCountWithParams(String queryName, QueryExecutionCriteria criteria) {
        List<Object> results = list(namedQuery(queryName, null, criteria));
        // a count query gives one number; any other query counts its rows
        if (results.size() == 1 && results.get(0) instanceof Number) {
            return ((Number) results.get(0)).intValue();
        }
        return results.size();
    }

    @Override
    public <C extends DomainObject> List<C> executeHqlQuery(String hql, QueryExecutionCriteria criteria) {
        // Parameters, paging and read-only mode are set by prepare before the query runs.
        return list(prepare(getSession().createQuery(hql), criteria));
    }

    @Override
    public void executeHqlQueryUpdate(String hql, QueryExecutionCriteria criteria) {
        executeUpdate(prepare(getSession().createQuery(hql), criteria));
    }

    @Override
    public <C> List<C> executeHqlQueryForObject(String hql, QueryExecutionCriteria criteria) {
        return list(prepare(getSession().createQuery(hql), criteria));
    }

    @Override
    public <C> C executeHqlQueryWithUniqueResult(String hql, QueryExecutionCriteria criteria) {
        return uniqueResult(prepare(getSession().createQuery(hql), criteria), hql, criteria);
    }

    @Override
    public <C extends DomainObject> List<C> executeDynamicItemHqlQuery(String hql, QueryExecutionCriteria queryExecutionCriteria) {
        // The dynamic-item variants run as plain HQL through the methods above.
        return executeHqlQuery(hql, queryExecutionCriteria);
    }

    @Override
    public void executeDynamicItemHqlQueryUpdate(String hql, QueryExecutionCriteria queryExecutionCriteria) {
        executeHqlQueryUpdate(hql, queryExecutionCriteria);
    }

    @Override
    public <C> C executeDynamicItemHqlQueryWithUniqueResult(String hql, QueryExecutionCriteria criteria) {
        return executeHqlQueryWithUniqueResult(hql, criteria);
    }

    @Override
    public String getNamedQuery(String name) {
        // The text as mapped, without the filters, order or parameters of any criteria.
        return getSession().getNamedQuery(name).getQueryString();
    }

    @Override
    public Query getQueryByName(String name) {
        return getSession().getNamedQuery(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends DomainObject> long countResultsQueriedByExample(C exampleQuery) {
        // Example.create compares the example's non-null simple properties and ignores its id. The
        // row-count projection turns the match into one number, and a null count gives 0.
        Criteria criteria = getSession().createCriteria(exampleQuery.getClass()).add(Example.create(exampleQuery))
                .setProjection(Projections.rowCount());
        Number count = (Number) criteria.uniqueResult();
        return count == null ? 0L : count.longValue();
    }

    //------------------
    // Criteria queries
    //------------------

    @Override
    public DynamicResultObject executeCriteriaQuery(DataAccessCriteria criteria) {
        return _databaseProvider.executeCriteriaQuery(criteria, getSession());
    }

    @Override
    public String compileToNativeSql(DataAccessCriteria criteria) {
        // Builds the SQL text only; nothing is executed.
        return _databaseProvider.buildQueryString(criteria);
    }

    //------------
    // Native SQL
    //------------

    @Override
    public DynamicResultObject executeNativeQuery(final String sql) {
        final DynamicResultObject result = new DynamicResultObject();
        // Runs on the session's JDBC connection, so the statement sees the current transaction.
        getSession().doWork(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    String[] titles = new String[metaData.getColumnCount()];
                    for (int i = 0; i < titles.length; i++) {
                        // JDBC columns are numbered from 1, hence i + 1. The label is the column's
                        // alias when the query gives one.
                        titles[i] = metaData.getColumnLabel(i + 1);
                    }
                    result.setColumnTitles(titles);
                    while (resultSet.next()) {
                        Object[] row = new Object[titles.length];
                        for (int i = 0; i < titles.length; i++) {
                            row[i] = resultSet.getObject(i + 1);
                        }
                        // Each row is an Object[] in column order. An empty result still carries
                        // the column titles.
                        result.getRowsData().add(row);
                    }
                }
            }
        });
        return result;
    }

    @Override
    public List executeNativeQueryResultAsList(String sql) {
        // Hibernate returns each row as an Object[], or the bare value when the query selects a
        // single column.
        return list(getSession().createSQLQuery(sql));
    }

    @Override
    public List executeNativeQueryResultAsList(String sql, int startResult, int pageSize) {
        // prepare sets the first result and the maximum only when they are positive, so zero
        // leaves that bound unset.
        return list(prepare(getSession().createSQLQuery(sql), new QueryExecutionCriteria(pageSize, startResult)));
    }

    @Override
    public <C extends DomainObject> List<C> executeNativeQueryResultAsList(String sql, QueryExecutionCriteria queryExecutionCriteria,
            Class<C> resultClass) {
        SQLQuery query = getSession().createSQLQuery(sql);
        if (_sessionFactory.getClassMetadata(resultClass) != null) {
            // A mapped entity class maps the columns onto the entity. Any other class uses
            // aliasToBean, which needs column aliases that match the bean's properties.
            query.addEntity(resultClass);
        } else {
            query.setResultTransformer(Transformers.aliasToBean(resultClass));
        }
        return list(prepare(query, queryExecutionCriteria));
    }

    @Override
    public List executeNativeQueryResultAsList(String sql, QueryExecutionCriteria queryExecutionCriteria) {
        return list(prepare(getSession().createSQLQuery(sql), queryExecutionCriteria));
    }

    @Override
    public <C> C executeNativeQueryWithUniqueResult(String sql, QueryExecutionCriteria queryExecutionCriteria) {
        return uniqueResult(prepare(getSession().createSQLQuery(sql), queryExecutionCriteria), sql, queryExecutionCriteria);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T executeQuery(String queryString, Class<T> resultClass) {
        // Passed null criteria, so prepare leaves the query unchanged.
        Object result = uniqueResult(getSession().createSQLQuery(queryString), queryString, null);
        // Converts numeric results to the requested boxed type, e.g. a count that comes back as
        // BigInteger becomes an Integer when Integer.class is asked for. Any other mismatch is
        // returned as is and fails in the caller's cast.
        if (result instanceof Number && !resultClass.isInstance(result)) {
            Number number = (Number) result;
            if (Integer.class.equals(resultClass)) {
                result = number.intValue();
            } else if (Long.class.equals(resultClass)) {
                result = number.longValue();
            } else if (Double.class.equals(resultClass)) {
                result = number.doubleValue();
            }
        }
        return (T) result;
    }

    //-------------------
    // JDBC statements
    //-------------------

    @Override
    public void executeJdbcStatement(String sql) {
        try {
            getJdbcTemplate().execute(sql);
        } catch (RuntimeException ex) {
            // The statement's runtime error goes through translate, so constraint violations
            // arrive as the typed exceptions.
            throw translate(ex);
        }
    }

    @Override
    public void executeJdbcStatement(final String sql, String allowQuotedIdentifiers, final Boolean rollbackOnFailure) {
        // QUOTED_IDENTIFIER is an SQL Server setting: PostgreSQL always allows quoted identifiers
        NopUtils.unused(allowQuotedIdentifiers);
        if (Boolean.TRUE.equals(rollbackOnFailure)) {
            // With rollbackOnFailure, a failure propagates from executeJdbcStatement(sql).
            executeJdbcStatement(sql);
            return;
        }
        // A failed statement would abort the whole transaction in PostgreSQL: it runs behind a savepoint, and a
        // failure is logged and undone to that savepoint only.
        getSession().doWork(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                // A savepoint is set only inside a transaction. In auto-commit mode there is no
                // transaction to protect.
                Savepoint savepoint = connection.getAutoCommit() ? null : connection.setSavepoint();
                try (Statement statement = connection.createStatement()) {
                    statement.execute(sql);
                } catch (SQLException ex) {
                    if (savepoint != null) {
                        connection.rollback(savepoint);
                    }
                    // Only SQLException is caught. It is logged and swallowed, so the caller
                    // receives no error.
                    LOG.error(ex, "JDBC statement failed: {0}", sql);
                }
            }
        });
    }

    @Override
    public int executeJdbcUpdateStatement(String sql) {
        try {
            // Returns the number of rows that the statement affected.
            return getJdbcTemplate().update(sql);
        } catch (RuntimeException ex) {
            throw translate(ex);
        }
    }

    @Override
    public Map<String, Object> executeStoredProcedure(String procedureName, String catalog, String schema,
            Map<String, Object> inputParamNameValues, SqlParameter... statementParameters) {
        // A new SimpleJdbcCall is built for each call, so no call state is shared between callers.
        SimpleJdbcCall call = new SimpleJdbcCall(getJdbcTemplate()).withProcedureName(procedureName);
        // PostgreSQL has no catalogs in a routine's name: the catalog is the database itself
        NopUtils.unused(catalog);
        if (StringUtils.isNotBlank(schema)) {
            call.withSchemaName(schema);
        }
        // Declared parameters, also when there are none (data_mart_hist_purge): the driver's metadata lists no
        // functions as procedures on PostgreSQL 11+, so a metadata look-up would not find the routine.
        if (statementParameters != null) {
            call.withoutProcedureColumnMetaDataAccess().declareParameters(statementParameters);
        }
        // A null input map becomes an empty one.
        Map<String, Object> inputs = inputParamNameValues == null ? new HashMap<String, Object>() : inputParamNameValues;
        try {
            return call.execute(inputs);
        } catch (RuntimeException ex) {
            throw translate(ex);
        }
    }

    @Override
    public Map<String, Object> executeStoredProcedureWithinTransaction(final String procedureName, final String catalog,
            final String schema, final Map<String, Object> inputParamNameValues, final SqlParameter... statementParameters) {
        TransactionTemplate template = new TransactionTemplate(_transactionManager);
        // REQUIRES_NEW suspends the caller's transaction, so the procedure's work commits or rolls
        // back independently of it. An exception rolls back only the new transaction and
        // propagates.
        template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        return template.execute(new TransactionCallback<Map<String, Object>>() {
            @Override
            public Map<String, Object> doInTransaction(TransactionStatus status) {
                return executeStoredProcedure(procedureName, catalog, schema, inputParamNameValues, statementParameters);
            }
        });
    }

    @Override
    public void insertBatch(List<? extends DomainObject> objects) {
        Session session = getSession();
        int count = 0;
        for (DomainObject object : objects) {
            session.save(object);
            if (++count % BATCH_SIZE == 0) {
                // The session is flushed but not cleared, so every saved object stays in its
                // first-level cache until the session ends.
                flush(session);
            }
        }
        // Flushes the remainder, e.g. the last 20 of 120; an empty list gives a single flush with
        // nothing to write.
        flush(session);
    }

    //-------------
    // Identifiers
    //-------------

    @Override
    public Long getNextId(String schemaName, String tableName, String dialect) {
        // The dialect is used only in the error's parameters when id generation fails.
        return nextIds(schemaName, tableName, dialect, 1);
    }

    @Override
    public Long getNextId(String tableName) {
        // Uses the provider's schema name.
        return nextIds(getDefaultSchemaName(), tableName, null, 1);
    }

    @Override
    public Long getNextIdWithCustomBlockRange(String schemaName, String tableName, String dialect, int customIdBlockRange) {
        return nextIds(schemaName, tableName, dialect, customIdBlockRange);
    }

    /**
     * Reserves ids of "schema.table" from the id-block function of the static schema, on a connection of its own,
     * so that the id-block row is not locked until the caller's transaction ends.
     */
    private Long nextIds(String schemaName, String tableName, String dialect, int count) {
        // A blank schema leaves the table name alone as the key; schema "core" with table "item"
        // gives "core.item".
        String tableKey = StringUtils.isBlank(schemaName) ? tableName : schemaName + "." + tableName;
        try (Connection connection = _dataSource.getConnection()) {
            // Auto-commit makes the reservation permanent at once, whatever happens later to the
            // caller's transaction. The try closes the connection afterwards.
            connection.setAutoCommit(true);
            return IdBlockGenerator.reserveIds(connection, getDefaultSchemaName(), tableKey, count);
        } catch (SQLException ex) {
            throw new DataAccessServiceException(DataAccessServiceErrorCode.SQL_EXCEPTION_DURING_ID_GENERATION,
                    new Object[] { schemaName, tableName, dialect }, ex);
        }
    }

    //------------------
    // Schema and names
    //------------------

    @Override
    public String getDefaultSchemaName() {
        return _databaseProvider.getSchemaName();
    }

    @Override
    public String getDefaultCatalogName() {
        return getSession().doReturningWork(new ReturningWork<String>() {
            @Override
            public String execute(Connection connection) throws SQLException {
                return connection.getCatalog();
            }
        });
    }

    @Override
    public List<String> retrieveTableColumnNames(final String tableName, final String schemaName) {
        return getSession().doReturningWork(new ReturningWork<List<String>>() {
            @Override
            public List<String> execute(Connection connection) throws SQLException {
                DatabaseMetaData metaData = connection.getMetaData();
                // The names are first looked up exactly as given.
                List<String> names = columnNames(metaData, schemaName, tableName);
                if (names.isEmpty()) {
                    // PostgreSQL keeps unquoted names in lower case
                    names = columnNames(metaData, StringUtils.lowerCase(schemaName), StringUtils.lowerCase(tableName));
                }
                return names;
            }
        });
    }

    private static List<String> columnNames(DatabaseMetaData metaData, String schemaName, String tableName) throws SQLException {
        List<String> names = new ArrayList<String>();
        // A null catalog and a null column pattern mean all columns. The table name is a pattern,
        // so "_" and "%" act as wildcards. JDBC orders the rows by ordinal position within a
        // table.
        try (ResultSet columns = metaData.getColumns(null, schemaName, tableName, null)) {
            while (columns.next()) {
                names.add(columns.getString("COLUMN_NAME"));
            }
        }
        return names;
    }

    //--------------------------
    // Session and caches
    //--------------------------

    @Override
    public void flushStaticSession() {
        flush(getSession());
    }

    @Override
    public void resetCaches() {
        // Empties the factory's second-level cache for every session, then clears this session and
        // discards its unflushed changes.
        _sessionFactory.getCache().evictAllRegions();
        getSession().clear();
    }

    //------------------------------
    // Item definition schema (DDL)
    //------------------------------

    @Override
    public void publishDynamicDefinitions(List<DynamicTableSpecification> specifications, boolean singleTransaction) {
        // dynamic tables: see the "dynamic" helper
        _dynamicTableManager.publish(specifications, singleTransaction);
    }

    @Override
    public void publishDynamicDefinition(DynamicTableSpecification spec, boolean singleTransaction) {
        // dynamic tables: see the "dynamic" helper
        _dynamicTableManager.publish(java.util.Collections.singletonList(spec), singleTransaction);
    }

    @Override
    public void revertDynamicDefinitions(List<DynamicTableSpecification> specifications) {
        // dynamic tables: see the "dynamic" helper
        _dynamicTableManager.revert(specifications);
    }

    @Override
    public void publishDefinitionToDatabase(DynamicTableSpecification tableSpec) {
        // dynamic tables: see the "dynamic" helper
        _dynamicTableManager.publishToDatabase(tableSpec);
    }

    @Override
    public DynamicTableSpecification retrieveDynamicTableSpecificationByDefinitionId(Long definitionId) {
        // dynamic tables: see the "dynamic" helper
        return _dynamicTableManager.retrieveSpecification(definitionId);
    }

    @Override
    public void runDynamicTableScripts(Long itemDefinitionId, String scriptRunTime) {
        // dynamic tables: see the "dynamic" helper
        _dynamicTableManager.runScripts(itemDefinitionId, scriptRunTime);
    }

    //---------
    // Helpers
    //---------

    /**
     * The named query with the criteria applied. With order or filter parameters, or a result set mapping, the
     * query's text is run again with them: filters as "column operator :parameter" conditions and the order as an
     * "order by" of the given columns (native SQL is wrapped in a sub-select for that).
     */
    private Query namedQuery(String queryName, String resultSetMapping, QueryExecutionCriteria criteria) {
        Session session = getSession();
        Query query = session.getNamedQuery(queryName);
        boolean nativeSql = query instanceof SQLQuery;
        // The text is rewritten only when there are filter or order parameters.
        boolean reshape = criteria != null
                && (!isEmpty(criteria.getQueryFilterParameters()) || !isEmpty(criteria.getQueryOrderParameters()));
        if (reshape) {
            String text = reshape(query.getQueryString(), nativeSql, criteria);
            query = nativeSql ? session.createSQLQuery(text) : session.createQuery(text);
        }
        // A result set mapping applies to native queries only; HQL ignores it.
        if (resultSetMapping != null && nativeSql) {
            if (reshape) {
                ((SQLQuery) query).setResultSetMapping(resultSetMapping);
            } else {
                // Without rewriting, the native query is rebuilt from its own text so that the
                // mapping can be attached.
                query = session.createSQLQuery(query.getQueryString()).setResultSetMapping(resultSetMapping);
            }
        }
        // prepare then binds the parameters, including the fp_filterN values that reshape
        // introduced.
        return prepare(query, criteria);
    }

    private static String reshape(String text, boolean nativeSql, QueryExecutionCriteria criteria) {
        StringBuilder sql = new StringBuilder();
        String prefix = "";
        String tail = "";
        if (nativeSql) {
            // Native SQL is wrapped, so filters and order refer to the inner query's output
            // columns through fp_q. With no tail, the inner query's own order is not used as a tie
            // breaker.
            sql.append("select * from (").append(text).append(") fp_q");
            prefix = "fp_q.";
        } else {
            int tailStart = tailClauseStart(text);
            // For HQL, any closing group by or order by is cut off and appended after the filters,
            // so that the filters land in the where part.
            sql.append(tailStart < 0 ? text : text.substring(0, tailStart));
            tail = tailStart < 0 ? "" : text.substring(tailStart);
        }
        List<QueryFilterParameter> filters = criteria.getQueryFilterParameters();
        if (!isEmpty(filters)) {
            boolean hasWhere = !nativeSql && StringUtils.containsIgnoreCase(sql.toString(), " where ");
            // The wrapper of native SQL has no where, so native filters always open one.
            sql.append(hasWhere ? " and " : " where ");
            for (int i = 0; i < filters.size(); i++) {
                QueryFilterParameter filter = filters.get(i);
                boolean list = filter.getColumnValue() instanceof Collection || filter.getColumnValue() instanceof Object[];
                // For example, with HQL "from Item i where i.active = true order by i.name", a
                // filter on i.type and an order on i.code, the result is "from Item i where
                // i.active = true and i.type <operator> :fp_filter0 order by i.code <order type>,
                // i.name". A collection or array value becomes "(:fp_filter0)" for an IN list.
                sql.append(i > 0 ? " and " : "").append(prefix).append(filter.getColumnName()).append(' ')
                        .append(filter.getQueryOperator().getOperator(null)).append(list ? " (:fp_filter" + i + ")" : " :fp_filter" + i);
            }
        }
        List<QueryOrderParameter> orders = criteria.getQueryOrderParameters();
        // the given order comes first; the query's own order, if any, only breaks ties
        int ownOrder = isEmpty(orders) ? -1 : StringUtils.indexOfIgnoreCase(tail, " order by ");
        sql.append(ownOrder < 0 ? tail : tail.substring(0, ownOrder));
        if (!isEmpty(orders)) {
            sql.append(" order by ");
            for (int i = 0; i < orders.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(prefix).append(orders.get(i).getColumnName()).append(' ')
                        .append(orders.get(i).getOrderType().getStrValue());
            }
            if (ownOrder >= 0) {
                sql.append(", ").append(tail.substring(ownOrder + " order by ".length()));
            }
        }
        return sql.toString();
    }

    /** Start of the query's closing "group by" or "order by" clause, or -1 when it has none. */
    private static int tailClauseStart(String text) {
        // lastIndexOf finds the outermost clause when an earlier subquery has one of its own.
        int groupBy = StringUtils.lastIndexOfIgnoreCase(text, " group by ");
        int orderBy = StringUtils.lastIndexOfIgnoreCase(text, " order by ");
        if (groupBy < 0 || orderBy < 0) {
            // When only one of the two is found, max picks it because the other is -1; when
            // neither is found, the result is -1.
            return Math.max(groupBy, orderBy);
        }
        // With both, e.g. "... group by a order by b", the earlier one starts the tail, so both
        // clauses move together.
        return Math.min(groupBy, orderBy);
    }

    /**
     * Sets the criteria's parameters that the query names (values that are collections or arrays as lists), its
     * filter values, the first result and the maximum number of results (when positive), and read-only.
     */
    private static Query prepare(Query query, QueryExecutionCriteria criteria) {
        if (criteria == null) {
            // Null criteria leave the query exactly as created, with no paging and the session's
            // default read-only mode.
            return query;
        }
        List<String> names = Arrays.asList(query.getNamedParameters());
        if (criteria.getQueryParameters() != null) {
            for (QueryParameter parameter : criteria.getQueryParameters()) {
                // Only the names that the query declares are bound, so extra parameters in the
                // criteria are ignored instead of making Hibernate fail.
                if (names.contains(parameter.getParamName())) {
                    setParameter(query, parameter.getParamName(), parameter.getParamValue());
                }
            }
        }
        if (criteria.getQueryFilterParameters() != null) {
            for (int i = 0; i < criteria.getQueryFilterParameters().size(); i++) {
                // The index matches the fp_filterN names written by reshape; for a query that was
                // not rewritten, these names are absent and nothing is bound.
                if (names.contains("fp_filter" + i)) {
                    setParameter(query, "fp_filter" + i, criteria.getQueryFilterParameters().get(i).getColumnValue());
                }
            }
        }
        if (criteria.getFirstResult() > 0) {
            query.setFirstResult(criteria.getFirstResult());
        }
        if (criteria.getMaxQueryResults() > 0) {
            query.setMaxResults(criteria.getMaxQueryResults());
        }
        // Entities loaded with read-only set are the ones that evictReadOnlyInstance later evicts
        // before a write.
        query.setReadOnly(criteria.isReadOnly());
        return query;
    }

    private static void setParameter(Query query, String name, Object value) {
        if (value instanceof Collection) {
            query.setParameterList(name, (Collection<?>) value);
        } else if (value instanceof Object[]) {
            query.setParameterList(name, (Object[]) value);
        } else {
            query.setParameter(name, value);
        }
    }

    private static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private <C> List<C> list(Query query) {
        try {
            return query.list();
        } catch (RuntimeException ex) {
            throw translate(ex);
        }
    }

    private int executeUpdate(Query query) {
        try {
            return query.executeUpdate();
        } catch (RuntimeException ex) {
            throw translate(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private <C> C uniqueResult(Query query, String queryName, QueryExecutionCriteria criteria) {
        try {
            // Zero rows give null. More than one row raises NonUniqueResultException, reported
            // with the query and the criteria.
            return (C) query.uniqueResult();
        } catch (NonUniqueResultException ex) {
            throw new DataAccessServiceException(DataAccessServiceErrorCode.NON_UNIQUE_QUERY_RESULT,
                    new Object[] { queryName, criteria }, ex);
        } catch (RuntimeException ex) {
            throw translate(ex);
        }
    }

    private void flush(Session session) {
        try {
            // Sends pending SQL now, so constraint violations come up in this call instead of at
            // commit.
            session.flush();
        } catch (RuntimeException ex) {
            throw translate(ex);
        }
    }

    /**
     * Translates a violated unique or not-null constraint (PostgreSQL's SQL states 23505 and 23502, found among the
     * causes) into {@link UniqueConstraintViolationException} or {@link NotNullConstraintViolationException}, with
     * the schema, table, column and constraint that the server reports. Other exceptions come back unchanged.
     */
    static RuntimeException translate(RuntimeException ex) {
        // Walks the cause chain; the first PSQLException with one of the two states decides, and
        // other PostgreSQL errors are passed over.
        for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
            if (cause instanceof PSQLException) {
                PSQLException sqlException = (PSQLException) cause;
                ServerErrorMessage message = sqlException.getServerErrorMessage();
                if (UNIQUE_VIOLATION.equals(sqlException.getSQLState())) {
                    String detail = message == null ? null : message.getDetail();
                    // "Key (login)=(jdoe) already exists."
                    String column = StringUtils.substringBetween(detail, "Key (", ")=");
                    return new UniqueConstraintViolationException(message == null ? null : message.getSchema(),
                            message == null ? null : message.getTable(), column, message == null ? null : message.getConstraint(),
                            null, ex);
                }
                if (NOT_NULL_VIOLATION.equals(sqlException.getSQLState())) {
                    return new NotNullConstraintViolationException(message == null ? null : message.getSchema(),
                            message == null ? null : message.getTable(), message == null ? null : message.getColumn(), null, ex);
                }
            }
            // Stops at a Throwable that names itself as its cause.
            if (cause.getCause() == cause) {
                break;
            }
        }
        return ex;
    }
}
