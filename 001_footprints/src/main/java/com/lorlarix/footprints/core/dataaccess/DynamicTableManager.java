/*
 * Keeps the tables of item definitions in line with their specifications and reads and writes
 * their rows with plain JDBC on the current Hibernate session's connection. Publishing goes
 * through publishOne for each specification, which either creates the table, side tables and
 * indexes and saves a new DynamicTableSpecificationPersistent, or alters the kept table through
 * alterTable. Each DDL step runs through execute, which turns SQL errors into the module's
 * exceptions. Every step that makes something adds an undo action to a per-thread list, which each
 * publish clears and revert replays newest first, each action in its own transaction. Row methods
 * look up the kept specification, take its live physical columns sorted by name, build SQL from
 * checked identifiers, bind values through setValue, and keep multi-select values in the side
 * table.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.scriptexecutor.ParameterToValue;
import com.lorlarix.footprints.core.dataaccess.scriptexecutor.ScriptExecutor;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicTableScriptHistory;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.dyntablescript.DynamicTableScript;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.jdbc.ReturningWork;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The physical side of item definitions on PostgreSQL: creates and alters the table of each item definition (one
 * table per definition in the schema its specification names, a column per field, the indexes the specification
 * lists, a multi-select table <code>&lt;table&gt;_ms</code> and a journal table <code>&lt;table&gt;_jrnl</code>),
 * keeps what it made as {@link DynamicTableSpecificationPersistent} rows, and reads and writes the item rows. The
 * DataAccessService, the dynamic item DAO, the multi-select and the journal managers use it.
 */
@Component
@Transactional
public class DynamicTableManager {

    private static final Log LOG = LogFactory.getLog();

    /** Primary key column of every item table. */
    public static final String ID_COLUMN = "id";

    /** Suffix of the multi-select value table of an item table. */
    public static final String MULTI_SELECT_TABLE_SUFFIX = "_ms";

    /** Suffix of the journal table of an item table. */
    public static final String JOURNAL_TABLE_SUFFIX = "_jrnl";

    /**
     * Named query that takes the item definition id as "referenceId".
     */
    private static final String FIND_SPEC_BY_REFERENCE_ID = "DynamicTableSpecificationPersistent.findByReferenceId";

    /**
     * A leading underscore is allowed here, unlike in the internal name normalizer, which needs a
     * leading letter.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * The longest identifier PostgreSQL keeps by default. Here it is only enforced on index names.
     */
    private static final int MAX_IDENTIFIER_LENGTH = 63;

    /**
     * Width of string columns without a length constraint, and of ms_val in the multi-select
     * table.
     */
    private static final int DEFAULT_STRING_LENGTH = 4000;

    /**
     * SQLSTATE for unique_violation.
     */
    private static final String UNIQUE_VIOLATION = "23505";

    /**
     * SQLSTATE for not_null_violation.
     */
    private static final String NOT_NULL_VIOLATION = "23502";

    /**
     * One undo list per thread, so publishes on different threads keep separate lists and revert
     * only sees its own thread's list. Actions are appended in the order their objects are made.
     */
    private static final ThreadLocal<List<Runnable>> UNDO_ACTIONS = new ThreadLocal<List<Runnable>>() {
        @Override
        protected List<Runnable> initialValue() {
            return new ArrayList<Runnable>();
        }
    };

    @Autowired
    private SessionFactory _sessionFactory;

    @Autowired
    private DatabaseProvider _databaseProvider;

    @Autowired
    private PlatformTransactionManager _transactionManager;

    /**
     * Only runScripts uses it, and it checks for it only when there is a script to run.
     */
    @Autowired(required = false)
    private ScriptExecutor _scriptExecutor;

    //------------------------------------------------------------
    // Publishing
    //------------------------------------------------------------

    /**
     * Creates or alters the table of each specification. With singleTransaction all of them run in the current
     * transaction (PostgreSQL rolls DDL back with it); otherwise each runs in a transaction of its own, and
     * {@link #revert(List)} undoes what the last publishing of this thread made.
     */
    public void publish(List<DynamicTableSpecification> specifications, boolean singleTransaction) {
        // Cleared before the null check, so even a publish with no specifications leaves revert
        // nothing to undo.
        UNDO_ACTIONS.get().clear();
        if (specifications == null) {
            return;
        }
        // Every specification of one call is stamped with the same millisecond value.
        final long batchId = System.currentTimeMillis();
        for (final DynamicTableSpecification specification : specifications) {
            if (singleTransaction) {
                publishOne(specification, batchId);
            }
            else {
                // Each specification commits on its own. If a later one throws, the exception
                // leaves the loop, and the earlier ones stay committed until revert undoes them.
                TransactionTemplate template = new TransactionTemplate(_transactionManager);
                template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                template.execute(new TransactionCallback<Object>() {
                    @Override
                    public Object doInTransaction(org.springframework.transaction.TransactionStatus status) {
                        publishOne(specification, batchId);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Undoes the tables, columns and indexes that the last publishing of this thread made, newest first, and drops
     * the specifications it added. The specifications argument is not needed for that and may be null.
     */
    public void revert(List<DynamicTableSpecification> specifications) {
        // Copied and cleared first, so a second revert does nothing and the actions do not run
        // against the live list.
        List<Runnable> actions = new ArrayList<Runnable>(UNDO_ACTIONS.get());
        UNDO_ACTIONS.get().clear();
        // Reverse order undoes a new table in this sequence: the specification row (recorded
        // last), then its indexes, then the tables.
        for (int i = actions.size() - 1; i >= 0; i--) {
            // A failing action is logged and the rest still run.
            try {
                actions.get(i).run();
            }
            catch (RuntimeException ex) {
                LOG.error(ex, "Could not revert a published dynamic definition change.");
            }
        }
    }

    /**
     * Creates the table of a specification that is not kept (staging tables).
     */
    public void publishToDatabase(DynamicTableSpecification specification) {
        Validate.notNull(specification);
        // The schema must exist before CREATE TABLE. No side tables are made here, and no
        // specification row is saved.
        createSchema(specification.getSchemaName());
        createTable(specification, specification.getDynamicColumnSpecifications(), null);
        for (DynamicIndexSpecification index : specification.getDynamicIndexSpecifications(_databaseProvider)) {
            // createIndex still adds a drop action for each index to this thread's undo list; the
            // table itself gets none.
            createIndex(specification, index, null);
        }
    }

    /**
     * The kept specification of an item definition, or null.
     */
    @Transactional(readOnly = true)
    public DynamicTableSpecification retrieveSpecification(Long definitionId) {
        return findPersistent(definitionId);
    }

    DynamicTableSpecificationPersistent findPersistent(Long definitionId) {
        Validate.notNull(definitionId);
        // The first match is used if the query returns several.
        List<?> found = session().getNamedQuery(FIND_SPEC_BY_REFERENCE_ID).setParameter("referenceId", definitionId).list();
        return found.isEmpty() ? null : (DynamicTableSpecificationPersistent) found.get(0);
    }

    private void publishOne(DynamicTableSpecification specification, long batchId) {
        Validate.notNull(specification);
        Long referenceId = specification.getReferenceId();
        // A specification without a reference id always takes the create path.
        DynamicTableSpecificationPersistent persistent = referenceId == null ? null : findPersistent(referenceId);
        // IF NOT EXISTS lets many tables share a schema; a blank schema is skipped.
        createSchema(specification.getSchemaName());
        Set<? extends DynamicIndexSpecification> indexes = specification.getDynamicIndexSpecifications(_databaseProvider);
        if (persistent == null) {
            persistent = new DynamicTableSpecificationPersistent(specification, referenceId);
            persistent.setBatchId(batchId);
            persistent.setStatus(DynamicTableSpecificationStatus.BEGIN_PUBLISHING);
            // Lets toPersistent link each index to the very column objects saved with this
            // specification.
            Map<String, DynamicColumnSpecificationPersistent> columnsByName = new HashMap<String, DynamicColumnSpecificationPersistent>();
            for (DynamicColumnSpecification column : specification.getDynamicColumnSpecifications()) {
                DynamicColumnSpecificationPersistent columnPersistent = new DynamicColumnSpecificationPersistent(column);
                persistent.getDynamicColumnSpecifications().add(columnPersistent);
                columnsByName.put(column.getName(), columnPersistent);
            }
            // CREATE TABLE has no IF NOT EXISTS, so an existing table of that name fails here,
            // through translate.
            createTable(specification, specification.getDynamicColumnSpecifications(), referenceId);
            createSideTables(specification);
            final String table = qualifiedName(specification.getSchemaName(), specification.getName());
            // The drop action is registered only after the main and side tables exist. It removes
            // all three in one statement, side tables first.
            UNDO_ACTIONS.get().add(new Runnable() {
                @Override
                public void run() {
                    inNewTransaction("DROP TABLE IF EXISTS " + table + MULTI_SELECT_TABLE_SUFFIX + ", " + table
                            + JOURNAL_TABLE_SUFFIX + ", " + table, null);
                }
            });
            Set<DynamicIndexSpecificationPersistent> indexPersistents = new java.util.HashSet<DynamicIndexSpecificationPersistent>();
            for (DynamicIndexSpecification index : indexes) {
                createIndex(specification, index, referenceId);
                indexPersistents.add(toPersistent(index, columnsByName));
            }
            persistent.setDynamicIndexSpecifications(indexPersistents);
            // Saved after all DDL has run, so the row's status is BEGIN_PUBLISHING when saved and
            // PUBLISHED by the flush below.
            session().save(persistent);
            // Only the id is kept, because the undo runs in a new transaction whose session must
            // load the row again.
            final Long persistentId = persistent.getId();
            UNDO_ACTIONS.get().add(new Runnable() {
                @Override
                public void run() {
                    inNewTransaction(null, persistentId);
                }
            });
        }
        else {
            persistent.setBatchId(batchId);
            persistent.setStatus(DynamicTableSpecificationStatus.BEGIN_PUBLISHING);
            alterTable(specification, persistent, indexes);
        }
        // Both paths end as PUBLISHED. The flush writes the specification now, so mapping errors
        // surface inside this publish, or inside its own transaction.
        persistent.setStatus(DynamicTableSpecificationStatus.PUBLISHED);
        session().flush();
    }

    private void alterTable(DynamicTableSpecification specification, DynamicTableSpecificationPersistent persistent,
            Set<? extends DynamicIndexSpecification> indexes) {
        // Uses the kept schema and name, not the new specification's, so a table is never moved or
        // renamed by altering.
        final String table = qualifiedName(persistent.getSchemaName(), persistent.getName());
        // Includes columns marked deleted, so a column that returns is revived below instead of
        // being added again.
        Map<String, DynamicColumnSpecificationPersistent> existing = new HashMap<String, DynamicColumnSpecificationPersistent>();
        for (DynamicColumnSpecificationPersistent column : persistent.getDynamicColumnSpecifications()) {
            existing.put(column.getName(), column);
        }
        Set<String> wanted = new java.util.HashSet<String>();
        for (DynamicColumnSpecification column : specification.getDynamicColumnSpecifications()) {
            wanted.add(column.getName());
            DynamicColumnSpecificationPersistent current = existing.get(column.getName());
            if (current == null) {
                // Virtual and multi-select columns only get a specification row, not a table
                // column.
                if (hasPhysicalColumn(column)) {
                    final String columnName = identifier(column.getName());
                    execute("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + columnDefinition(column),
                            persistent.getSchemaName(), persistent.getName(), column.getName(), persistent.getReferenceId());
                    // Dropping the column on undo also drops any unique index on it, which
                    // PostgreSQL removes together with the column.
                    UNDO_ACTIONS.get().add(new Runnable() {
                        @Override
                        public void run() {
                            inNewTransaction("ALTER TABLE " + table + " DROP COLUMN IF EXISTS " + columnName, null);
                        }
                    });
                }
                createUniqueConstraints(specification, column, persistent.getReferenceId());
                DynamicColumnSpecificationPersistent added = new DynamicColumnSpecificationPersistent(column);
                persistent.getDynamicColumnSpecifications().add(added);
                existing.put(column.getName(), added);
            }
            else if (current.getDeletedDate() != null) {
                // Revived as it was kept: a type or length in the new specification is not applied
                // to it.
                current.setDeletedDate(null);
            }
        }
        for (DynamicColumnSpecificationPersistent column : persistent.getDynamicColumnSpecifications()) {
            // Such columns stop being read or written, because columns() leaves out those with a
            // deleted date.
            if (!wanted.contains(column.getName()) && column.getDeletedDate() == null) {
                // the column stays in the table (its data is kept); the specification marks it deleted
                column.setDeletedDate(new Date());
            }
        }
        // The getter yields a wildcard set, so it is cast to add the new persistent indexes.
        @SuppressWarnings("unchecked")
        Set<DynamicIndexSpecificationPersistent> keptIndexes = (Set<DynamicIndexSpecificationPersistent>) persistent.getDynamicIndexSpecifications();
        Map<String, DynamicIndexSpecificationPersistent> indexesByName = new HashMap<String, DynamicIndexSpecificationPersistent>();
        for (DynamicIndexSpecificationPersistent index : keptIndexes) {
            indexesByName.put(index.getName(), index);
        }
        final Set<String> addedNames = new java.util.HashSet<String>();
        // Indexes are matched by name only. A listed index that already exists is left as it is,
        // and kept ones no longer listed stay in place.
        for (DynamicIndexSpecification index : indexes) {
            if (!indexesByName.containsKey(index.getName())) {
                createIndex(persistent, index, persistent.getReferenceId());
                keptIndexes.add(toPersistent(index, existing));
                addedNames.add(index.getName());
            }
        }
        // Columns without an id were added in this call and are not yet flushed. Their names go
        // into the same set as the new index names.
        for (DynamicColumnSpecificationPersistent column : persistent.getDynamicColumnSpecifications()) {
            if (column.getId() == null) {
                addedNames.add(column.getName());
            }
        }
        // This undo only removes specification entries; dropping the physical columns and indexes
        // is done by their own actions, which run after it.
        final Long persistentId = persistent.getId();
        UNDO_ACTIONS.get().add(new Runnable() {
            @Override
            public void run() {
                removeFromSpecification(persistentId, addedNames);
            }
        });
    }

    /**
     * Takes the columns and indexes of the given names out of a kept specification (undo of an alteration).
     */
    private void removeFromSpecification(final Long persistentId, final Set<String> names) {
        // Runs in a transaction of its own, because the publishing transaction may have ended or
        // been rolled back by then.
        TransactionTemplate template = new TransactionTemplate(_transactionManager);
        template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        template.execute(new TransactionCallback<Object>() {
            @Override
            public Object doInTransaction(org.springframework.transaction.TransactionStatus status) {
                DynamicTableSpecificationPersistent persistent = session().get(
                        DynamicTableSpecificationPersistent.class, persistentId);
                if (persistent != null) {
                    // Entries are removed from both collections by name.
                    for (java.util.Iterator<? extends DynamicIndexSpecification> i = persistent.getDynamicIndexSpecifications().iterator(); i.hasNext();) {
                        if (names.contains(i.next().getName())) {
                            i.remove();
                        }
                    }
                    for (java.util.Iterator<DynamicColumnSpecificationPersistent> i = persistent.getDynamicColumnSpecifications().iterator(); i.hasNext();) {
                        if (names.contains(i.next().getName())) {
                            i.remove();
                        }
                    }
                }
                return null;
            }
        });
    }

    private DynamicIndexSpecificationPersistent toPersistent(DynamicIndexSpecification index,
            Map<String, DynamicColumnSpecificationPersistent> columnsByName) {
        // Index columns are matched to persistent columns by name; a name not in the map is left
        // out of the index's columns.
        DynamicIndexSpecificationPersistent indexPersistent = new DynamicIndexSpecificationPersistent(index);
        List<DynamicColumnSpecificationPersistent> columns = new ArrayList<DynamicColumnSpecificationPersistent>();
        for (DynamicColumnSpecification column : index.getDynamicColumnSpecifications()) {
            DynamicColumnSpecificationPersistent columnPersistent = columnsByName.get(column.getName());
            if (columnPersistent != null) {
                columns.add(columnPersistent);
            }
        }
        indexPersistent.setColumns(columns);
        return indexPersistent;
    }

    //------------------------------------------------------------
    // DDL
    //------------------------------------------------------------

    private void createSchema(String schemaName) {
        // With a blank schema, tables are made without a schema prefix.
        if (StringUtils.isNotBlank(schemaName)) {
            execute("CREATE SCHEMA IF NOT EXISTS " + identifier(schemaName), null, null, null, null);
        }
    }

    private void createTable(DynamicTableSpecification specification,
            Collection<? extends DynamicColumnSpecification> columns, Long referenceId) {
        String table = qualifiedName(specification.getSchemaName(), specification.getName());
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        List<String> definitions = new ArrayList<String>();
        // bigserial makes id generated from a sequence unless a value is given, as insertItem does
        // for items that carry an id.
        if (specification.shouldIncludePrimaryKey()) {
            definitions.add(ID_COLUMN + " bigserial PRIMARY KEY");
        }
        for (DynamicColumnSpecification column : columns) {
            // A table whose columns are all virtual or multi-select gets only id, or no column at
            // all.
            if (hasPhysicalColumn(column)) {
                definitions.add(identifier(column.getName()) + " " + columnDefinition(column));
            }
        }
        sql.append(StringUtils.join(definitions, ", ")).append(")");
        execute(sql.toString(), specification.getSchemaName(), specification.getName(), null, referenceId);
        // Unique indexes come after CREATE TABLE, because they need the table.
        for (DynamicColumnSpecification column : columns) {
            createUniqueConstraints(specification, column, referenceId);
        }
    }

    private void createSideTables(DynamicTableSpecification specification) {
        String table = qualifiedName(specification.getSchemaName(), specification.getName());
        String msTable = table + MULTI_SELECT_TABLE_SUFFIX;
        // These statements pass no error context, so failures become the general SQL exception.
        execute("CREATE TABLE " + msTable + " (ms_id bigserial PRIMARY KEY, item_id int8 NOT NULL, field_id int8 NOT NULL, ms_val varchar("
                + DEFAULT_STRING_LENGTH + "))", null, null, null, null);
        // The index name comes from the unqualified table name, e.g. "orders_ms_ix01", and is cut
        // to 63 characters.
        execute("CREATE INDEX " + indexName(specification.getName() + MULTI_SELECT_TABLE_SUFFIX + "_ix01") + " ON " + msTable
                + " (item_id, field_id)", null, null, null, null);
        String journalTable = table + JOURNAL_TABLE_SUFFIX;
        // The columns the journal manager reads and writes, with item_id and field_id not null.
        execute("CREATE TABLE " + journalTable + " (jrnl_id bigserial PRIMARY KEY, item_id int8 NOT NULL, field_id int8 NOT NULL, "
                + "app_user_id int8, internal_name varchar(255), jrnl_val text, create_date timestamp)", null, null, null, null);
        execute("CREATE INDEX " + indexName(specification.getName() + JOURNAL_TABLE_SUFFIX + "_ix01") + " ON " + journalTable
                + " (item_id, field_id)", null, null, null, null);
    }

    private void createUniqueConstraints(DynamicTableSpecification specification, DynamicColumnSpecification column,
            Long referenceId) {
        // A unique constraint on a column that is not in the table is ignored.
        if (!hasPhysicalColumn(column) || column.getColumnConstraintSpecifications() == null) {
            return;
        }
        for (ColumnConstraintSpecification constraint : column.getColumnConstraintSpecifications()) {
            if (constraint.getColumnConstraintType() == ColumnConstraintType.UNIQUE) {
                // For table "orders" and column "code" this gives "orders_uq_code".
                String name = indexName(specification.getName() + "_uq_" + column.getName());
                execute("CREATE UNIQUE INDEX " + name + " ON " + qualifiedName(specification.getSchemaName(),
                        specification.getName()) + " (" + identifier(column.getName()) + ")", specification.getSchemaName(),
                        specification.getName(), column.getName(), referenceId);
            }
        }
    }

    private void createIndex(DynamicTableSpecification specification, DynamicIndexSpecification index, Long referenceId) {
        List<? extends DynamicColumnSpecification> columns = index.getDynamicColumnSpecifications();
        // A primary index is skipped, because the id primary key exists already.
        if (index.getIndexType() == DynamicIndexType.PRIMARY || columns == null || columns.isEmpty()) {
            return;
        }
        List<String> expressions = new ArrayList<String>();
        for (DynamicColumnSpecification column : columns) {
            if (!hasPhysicalColumn(column)) {
                continue;
            }
            String name = identifier(column.getName());
            // FULL_TEXT indexes "to_tsvector('english', title)", the reverse-key kinds index
            // "reverse(code::text)", and the others index the column itself.
            switch (index.getIndexType()) {
                case FULL_TEXT:
                    expressions.add("to_tsvector('english', " + name + ")");
                    break;
                case REVERSE_KEY:
                case COMPUTED_REVERSE_KEY:
                    expressions.add("reverse(" + name + "::text)");
                    break;
                default:
                    expressions.add(name);
                    break;
            }
        }
        // An index whose columns are all non-physical is not made.
        if (expressions.isEmpty()) {
            return;
        }
        String table = qualifiedName(specification.getSchemaName(), specification.getName());
        String name = indexName(index.getName());
        StringBuilder sql = new StringBuilder("CREATE ");
        if (index.getIndexType() == DynamicIndexType.UNIQUE) {
            sql.append("UNIQUE ");
        }
        sql.append("INDEX ").append(name).append(" ON ").append(table);
        if (index.getIndexType() == DynamicIndexType.FULL_TEXT) {
            // GIN is the index method that can index tsvector values.
            sql.append(" USING gin");
        }
        sql.append(" (").append(StringUtils.join(expressions, ", ")).append(")");
        // The error context names the first listed column, even if it was skipped.
        execute(sql.toString(), specification.getSchemaName(), specification.getName(),
                columns.get(0).getName(), referenceId);
        // The index lives in the table's schema, so the drop names that schema with the same cut
        // name.
        final String drop = "DROP INDEX IF EXISTS " + (StringUtils.isBlank(specification.getSchemaName()) ? "" : identifier(specification.getSchemaName()) + ".") + name;
        UNDO_ACTIONS.get().add(new Runnable() {
            @Override
            public void run() {
                inNewTransaction(drop, null);
            }
        });
    }

    /**
     * Multi-select values live in the multi-select table, so such a column has no column in the item table.
     */
    static boolean hasPhysicalColumn(DynamicColumnSpecification column) {
        return !column.isVirtualColumn() && column.getLogicalDataType() != LogicalDataType.MULTI_SELECT;
    }

    private static String columnDefinition(DynamicColumnSpecification column) {
        // If a constraint kind appears more than once, the last one wins.
        Integer length = null;
        Integer precision = null;
        boolean mandatory = false;
        if (column.getColumnConstraintSpecifications() != null) {
            for (ColumnConstraintSpecification constraint : column.getColumnConstraintSpecifications()) {
                if (constraint.getColumnConstraintType() == ColumnConstraintType.RESTRICTED_LENGTH) {
                    length = constraint.getValue();
                }
                else if (constraint.getColumnConstraintType() == ColumnConstraintType.RESTRICTED_PRECISION) {
                    precision = constraint.getValue();
                }
                else if (constraint.getColumnConstraintType() == ColumnConstraintType.MANDATORY) {
                    mandatory = true;
                }
            }
        }
        String type;
        // A column without a type is a string. Multi-select columns never get here, because
        // callers first check hasPhysicalColumn.
        LogicalDataType dataType = column.getLogicalDataType() == null ? LogicalDataType.STRING : column.getLogicalDataType();
        switch (dataType) {
            case INTEGER:
                type = "int4";
                break;
            case LONG:
                type = "int8";
                break;
            case DATE:
            case TIME:
            case TIMESTAMP:
                type = "timestamp";
                break;
            case BINARY:
                type = "bytea";
                break;
            case REAL_NUMBER:
                // The constraint value is the scale, the digits after the point: precision 2 gives
                // "numeric(38, 2)".
                type = precision == null ? "numeric(38, 10)" : "numeric(38, " + precision + ")";
                break;
            case BOOLEAN:
                type = "boolean";
                break;
            case TEXT:
                type = "text";
                break;
            default:
                type = "varchar(" + (length == null ? DEFAULT_STRING_LENGTH : length) + ")";
                break;
        }
        // The soft-delete column is always NOT NULL with default 0, whatever its constraints, so
        // rows that exist when it is added get 0.
        if (SoftDeleteIdColumn.COLUMN_NAME.equals(column.getName())) {
            return type + " DEFAULT 0 NOT NULL";
        }
        return mandatory ? type + " NOT NULL" : type;
    }

    //------------------------------------------------------------
    // Item-level scripts
    //------------------------------------------------------------

    /**
     * Runs the active item-level scripts (dyn_table_script) of the item definition's subtype for PostgreSQL, in
     * their sort order, with the item table's schema as the %ITEM_SCHEMA% parameter, and records each run in
     * dyn_table_script_history.
     */
    public void runScripts(Long itemDefinitionId, String scriptRunTime) {
        DynamicTableSpecificationPersistent specification = findPersistent(itemDefinitionId);
        Definition definition = session().get(Definition.class, itemDefinitionId);
        // Returns quietly when there is no kept table, no definition, or no subtype.
        if (specification == null || definition == null || definition.getDefinitionSubtype() == null) {
            return;
        }
        // Hibernate replaces {h-schema} with its default schema. When there is no PostgreSQL row,
        // -1 is used, so only scripts without a target database match.
        Number dbmsId = (Number) session().createSQLQuery("select target_dbms_id from {h-schema}target_dbms where target_dbms_name = :name")
                .setParameter("name", DatabaseVendorType.POSTGRESQL.name()).uniqueResult();
        // Ties in sortOrder run in id order. The subtype id is compared as an int.
        @SuppressWarnings("unchecked")
        List<DynamicTableScript> scripts = session().createQuery("from DynamicTableScript s where s.defnSubtypeId = :subtypeId and s.isActive = true"
                + " and (s.targetDbmsId is null or s.targetDbmsId = :dbmsId) order by s.sortOrder, s.id")
                .setParameter("subtypeId", definition.getDefinitionSubtype().getId().intValue())
                .setParameter("dbmsId", dbmsId == null ? Long.valueOf(-1L) : Long.valueOf(dbmsId.longValue())).list();
        for (DynamicTableScript script : scripts) {
            // The check sits in the loop, so a missing executor only fails when there is a script
            // to run.
            Validate.notNull(_scriptExecutor, "No ScriptExecutor available");
            _scriptExecutor.execute(script.getDynTableScriptName(), Boolean.TRUE, script.getSqlScript(),
                    new ParameterToValue(ParameterToValue.ITEM_PREFIX, specification.getSchemaName()));
            DynamicTableScriptHistory history = new DynamicTableScriptHistory();
            history.setDynamicTableScriptId(script.getId());
            history.setItemDefinitionId(itemDefinitionId);
            // One history row per script, saved in this session and committed with the current
            // transaction.
            history.setCreateDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            session().save(history);
        }
        // scriptRunTime is only logged.
        LOG.debug("Ran {0} item-level scripts for item definition {1} ({2}).", scripts.size(), itemDefinitionId, scriptRunTime);
    }

    //------------------------------------------------------------
    // Item rows
    //------------------------------------------------------------

    /**
     * The physical columns of an item definition's table (deleted ones left out), by name.
     */
    @Transactional(readOnly = true)
    public Map<String, DynamicColumnSpecification> getColumns(Long definitionId) {
        return columns(requireSpecification(definitionId));
    }

    /**
     * The schema-qualified name of an item definition's table.
     */
    @Transactional(readOnly = true)
    public String getTableName(Long definitionId) {
        DynamicTableSpecificationPersistent specification = requireSpecification(definitionId);
        return qualifiedName(specification.getSchemaName(), specification.getName());
    }

    /**
     * Inserts the item's row (its id comes from the table unless the item has one) and its multi-select values, and
     * returns the item with its id.
     */
    public DynamicItem insertItem(final DynamicItem item) {
        Validate.notNull(item);
        Validate.notNull(item.getDefinitionId(), "The definition id of the item is not set");
        final DynamicTableSpecificationPersistent specification = requireSpecification(item.getDefinitionId());
        final Map<String, DynamicColumnSpecification> columns = columns(specification);
        final List<String> names = new ArrayList<String>();
        final List<Object[]> values = new ArrayList<Object[]>();
        // An id given by the caller is written; otherwise the bigserial default makes one.
        if (item.getId() != null) {
            names.add(ID_COLUMN);
            values.add(new Object[] {item.getId(), LogicalDataType.LONG});
        }
        // Columns run in name order. Only those whose key the item holds are written, so the
        // others take the table default; a key held with a null value writes NULL.
        for (DynamicColumnSpecification column : columns.values()) {
            // The soft-delete column is always written, as 0 when the item has none.
            if (SoftDeleteIdColumn.COLUMN_NAME.equals(column.getName())) {
                names.add(SoftDeleteIdColumn.COLUMN_NAME);
                values.add(new Object[] {item.getSoftDeleteId() == null ? Long.valueOf(0L) : item.getSoftDeleteId(), LogicalDataType.LONG});
            }
            else if (item.getDynamicFieldValuesByFieldName().containsKey(column.getName())) {
                names.add(identifier(column.getName()));
                values.add(new Object[] {item.getDynamicFieldValue(column.getName()), column.getLogicalDataType()});
            }
        }
        // With nothing to write, DEFAULT VALUES is used. Names [id, amount, title] give "INSERT
        // INTO s.t (id, amount, title) VALUES (?, ?, ?) RETURNING id".
        final String sql = names.isEmpty()
                ? "INSERT INTO " + qualifiedName(specification.getSchemaName(), specification.getName()) + " DEFAULT VALUES RETURNING " + ID_COLUMN
                : "INSERT INTO " + qualifiedName(specification.getSchemaName(), specification.getName()) + " (" + StringUtils.join(names, ", ")
                        + ") VALUES (" + StringUtils.repeat("?", ", ", names.size()) + ") RETURNING " + ID_COLUMN;
        // Through work, unique and not-null violations come back as their own exceptions naming
        // this table.
        Long id = work(specification, new ReturningWork<Long>() {
            @Override
            public Long execute(Connection connection) throws SQLException {
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    bind(statement, values);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        // RETURNING id yields exactly one row for the single inserted row.
                        resultSet.next();
                        return resultSet.getLong(1);
                    }
                }
            }
        });
        // The id is set before the multi-select rows are written, since they need it as item_id.
        item.setId(id);
        // A new item has no stored choices yet, so no delete comes first.
        writeMultiSelectValues(specification, item, true);
        return item;
    }

    /**
     * Updates the columns whose values the item holds, and its multi-select values.
     */
    public DynamicItem updateItem(final DynamicItem item) {
        Validate.notNull(item);
        Validate.notNull(item.getId(), "The item is not persisted");
        final DynamicTableSpecificationPersistent specification = requireSpecification(item.getDefinitionId());
        final List<String> assignments = new ArrayList<String>();
        final List<Object[]> values = new ArrayList<Object[]>();
        for (DynamicColumnSpecification column : columns(specification).values()) {
            if (SoftDeleteIdColumn.COLUMN_NAME.equals(column.getName())) {
                assignments.add(SoftDeleteIdColumn.COLUMN_NAME + " = ?");
                values.add(new Object[] {item.getSoftDeleteId() == null ? Long.valueOf(0L) : item.getSoftDeleteId(), LogicalDataType.LONG});
            }
            else if (item.getDynamicFieldValuesByFieldName().containsKey(column.getName())) {
                assignments.add(identifier(column.getName()) + " = ?");
                values.add(new Object[] {item.getDynamicFieldValue(column.getName()), column.getLogicalDataType()});
            }
        }
        // The id goes last, to match the placeholder in WHERE, which follows all SET placeholders.
        values.add(new Object[] {item.getId(), LogicalDataType.LONG});
        final String sql = "UPDATE " + qualifiedName(specification.getSchemaName(), specification.getName()) + " SET "
                + StringUtils.join(assignments, ", ") + " WHERE " + ID_COLUMN + " = ?";
        // With no assignment there is no UPDATE, but multi-select values are still written.
        if (!assignments.isEmpty()) {
            work(specification, new ReturningWork<Integer>() {
                @Override
                public Integer execute(Connection connection) throws SQLException {
                    try (PreparedStatement statement = connection.prepareStatement(sql)) {
                        bind(statement, values);
                        return statement.executeUpdate();
                    }
                }
            });
        }
        // For each multi-select field the item holds, the stored choices are deleted before the
        // new ones are inserted.
        writeMultiSelectValues(specification, item, false);
        return item;
    }

    /**
     * Deletes the item's row with its multi-select values and journal notes.
     */
    public void deleteItem(Long definitionId, final Long id) {
        DynamicTableSpecificationPersistent specification = requireSpecification(definitionId);
        String table = qualifiedName(specification.getSchemaName(), specification.getName());
        // Side rows go first, then the item row. An unknown id deletes nothing and raises no
        // error.
        update("DELETE FROM " + table + MULTI_SELECT_TABLE_SUFFIX + " WHERE item_id = ?", id);
        update("DELETE FROM " + table + JOURNAL_TABLE_SUFFIX + " WHERE item_id = ?", id);
        update("DELETE FROM " + table + " WHERE " + ID_COLUMN + " = ?", id);
    }

    /**
     * Deletes every row of an item definition's table and side tables.
     */
    public void deleteAllItems(Long definitionId) {
        DynamicTableSpecificationPersistent specification = requireSpecification(definitionId);
        String table = qualifiedName(specification.getSchemaName(), specification.getName());
        update("DELETE FROM " + table + MULTI_SELECT_TABLE_SUFFIX);
        update("DELETE FROM " + table + JOURNAL_TABLE_SUFFIX);
        update("DELETE FROM " + table);
    }

    /**
     * The item with the given id, or null.
     */
    @Transactional(readOnly = true)
    public DynamicItem retrieveItem(Long definitionId, Long id) {
        // Uses the findItems path, so the multi-select values are filled too.
        List<DynamicItem> items = findItems(definitionId, ID_COLUMN + " = ?", java.util.Collections.<Object>singletonList(id), -1, -1);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Items matching a condition on the item table (column names of the condition are checked by the caller with
     * {@link #identifier(String)}), ordered by id, with their multi-select values.
     */
    @Transactional(readOnly = true)
    public List<DynamicItem> findItems(final Long definitionId, String condition, final List<Object> parameters,
            int firstResult, int maxResults) {
        final DynamicTableSpecificationPersistent specification = requireSpecification(definitionId);
        final Map<String, DynamicColumnSpecification> columns = columns(specification);
        List<String> selected = new ArrayList<String>();
        selected.add(ID_COLUMN);
        // The SELECT list follows the same name order as the columns map, which readItem relies on
        // from column 2 on.
        for (String name : columns.keySet()) {
            selected.add(identifier(name));
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(StringUtils.join(selected, ", ")).append(" FROM ")
                .append(qualifiedName(specification.getSchemaName(), specification.getName()));
        // The condition goes in as given, and its placeholders are bound in order from parameters
        // without a declared type.
        if (StringUtils.isNotBlank(condition)) {
            sql.append(" WHERE ").append(condition);
        }
        sql.append(" ORDER BY ").append(ID_COLUMN);
        // Paging as in the journal queries: (20, 10) gives "LIMIT 10 OFFSET 20"; values of zero or
        // less add nothing.
        if (maxResults > 0) {
            sql.append(" LIMIT ").append(maxResults);
        }
        if (firstResult > 0) {
            sql.append(" OFFSET ").append(firstResult);
        }
        final String query = sql.toString();
        List<DynamicItem> items = work(specification, new ReturningWork<List<DynamicItem>>() {
            @Override
            public List<DynamicItem> execute(Connection connection) throws SQLException {
                List<DynamicItem> result = new ArrayList<DynamicItem>();
                try (PreparedStatement statement = connection.prepareStatement(query)) {
                    bindPlain(statement, parameters);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next()) {
                            result.add(readItem(resultSet, definitionId, columns));
                        }
                    }
                }
                return result;
            }
        });
        // One extra query per live multi-select field for every item returned.
        for (DynamicItem item : items) {
            readMultiSelectValues(specification, item);
        }
        return items;
    }

    /**
     * Counts the items matching a condition (see {@link #findItems}).
     */
    @Transactional(readOnly = true)
    public int countItems(Long definitionId, String condition, final List<Object> parameters) {
        DynamicTableSpecificationPersistent specification = requireSpecification(definitionId);
        // No ORDER BY or paging; only the condition counts.
        final String sql = "SELECT count(*) FROM " + qualifiedName(specification.getSchemaName(), specification.getName())
                + (StringUtils.isNotBlank(condition) ? " WHERE " + condition : "");
        return work(specification, new ReturningWork<Integer>() {
            @Override
            public Integer execute(Connection connection) throws SQLException {
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    bindPlain(statement, parameters);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        resultSet.next();
                        return resultSet.getInt(1);
                    }
                }
            }
        });
    }

    /**
     * Runs a query on the current connection and returns the first column of each row.
     */
    public <T> List<T> queryColumn(final String sql, final List<Object> parameters) {
        // Errors are not translated here. Values come back as the driver's objects and are cast
        // unchecked, so a wrong T only fails where the caller uses the value.
        return session().doReturningWork(new ReturningWork<List<T>>() {
            @Override
            @SuppressWarnings("unchecked")
            public List<T> execute(Connection connection) throws SQLException {
                List<T> result = new ArrayList<T>();
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    bindPlain(statement, parameters);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next()) {
                            result.add((T) resultSet.getObject(1));
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Runs a query on the current connection and returns every row as an array of its columns.
     */
    public List<Object[]> queryRows(final String sql, final List<Object> parameters) {
        return session().doReturningWork(new ReturningWork<List<Object[]>>() {
            @Override
            public List<Object[]> execute(Connection connection) throws SQLException {
                List<Object[]> result = new ArrayList<Object[]>();
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    bindPlain(statement, parameters);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        int count = resultSet.getMetaData().getColumnCount();
                        while (resultSet.next()) {
                            Object[] row = new Object[count];
                            for (int i = 0; i < count; i++) {
                                Object value = resultSet.getObject(i + 1);
                                // Timestamps are read again with a UTC calendar, so the stored
                                // value is taken as UTC, as setValue writes it.
                                row[i] = value instanceof Timestamp ? resultSet.getTimestamp(i + 1, utc()) : value;
                            }
                            result.add(row);
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Runs an insert, update or delete with the given parameters on the current connection.
     */
    public int update(final String sql, final Object... parameters) {
        return session().doReturningWork(new ReturningWork<Integer>() {
            @Override
            public Integer execute(Connection connection) throws SQLException {
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    // With no parameters, nothing is bound.
                    bindPlain(statement, java.util.Arrays.asList(parameters));
                    return statement.executeUpdate();
                }
            }
        });
    }

    private void writeMultiSelectValues(DynamicTableSpecificationPersistent specification, DynamicItem item,
            boolean isNew) {
        String table = qualifiedName(specification.getSchemaName(), specification.getName()) + MULTI_SELECT_TABLE_SUFFIX;
        // Walks the kept columns, since columns() leaves multi-select ones out. Only live
        // multi-select fields whose key the item holds are written; a held null clears the field.
        // field_id is the column's reference id.
        for (DynamicColumnSpecificationPersistent column : specification.getDynamicColumnSpecifications()) {
            if (column.getDeletedDate() != null || column.getLogicalDataType() != LogicalDataType.MULTI_SELECT
                    || !item.getDynamicFieldValuesByFieldName().containsKey(column.getName())) {
                continue;
            }
            if (!isNew) {
                // Delete before insert, so the stored rows equal the new choices exactly.
                update("DELETE FROM " + table + " WHERE item_id = ? AND field_id = ?", item.getId(), column.getReferenceId());
            }
            // "a, b,,c" becomes three rows: "a", "b" and "c".
            for (String choice : multiSelectChoices(item.getDynamicFieldValue(column.getName()))) {
                update("INSERT INTO " + table + " (item_id, field_id, ms_val) VALUES (?, ?, ?)", item.getId(),
                        column.getReferenceId(), choice);
            }
        }
    }

    public void readMultiSelectValues(DynamicTableSpecificationPersistent specification, DynamicItem item) {
        String table = qualifiedName(specification.getSchemaName(), specification.getName()) + MULTI_SELECT_TABLE_SUFFIX;
        for (DynamicColumnSpecificationPersistent column : specification.getDynamicColumnSpecifications()) {
            if (column.getDeletedDate() == null && column.getLogicalDataType() == LogicalDataType.MULTI_SELECT) {
                // Ordered by ms_id, so choices come back in the order they were inserted.
                List<String> choices = queryColumn("SELECT ms_val FROM " + table + " WHERE item_id = ? AND field_id = ? ORDER BY ms_id",
                        java.util.Arrays.<Object>asList(item.getId(), column.getReferenceId()));
                // Joined without spaces, e.g. "a,b,c". A field with no rows is set to null rather
                // than an empty string.
                item.setDynamicFieldValue(column.getName(), choices.isEmpty() ? null : StringUtils.join(choices, ","));
            }
        }
    }

    static List<String> multiSelectChoices(Object value) {
        List<String> choices = new ArrayList<String>();
        // Collection elements are trimmed and blank ones dropped, so [" x", null, ""] gives ["x"].
        // Duplicates are kept in both branches.
        if (value instanceof Collection) {
            for (Object choice : (Collection<?>) value) {
                if (choice != null && StringUtils.isNotBlank(choice.toString())) {
                    choices.add(choice.toString().trim());
                }
            }
        }
        else if (value != null) {
            // Any other value is split on commas through its toString.
            for (String choice : value.toString().split(",")) {
                if (StringUtils.isNotBlank(choice)) {
                    choices.add(choice.trim());
                }
            }
        }
        return choices;
    }

    private static DynamicItem readItem(ResultSet resultSet, Long definitionId, Map<String, DynamicColumnSpecification> columns)
            throws SQLException {
        DynamicItem item = new DynamicItem(definitionId);
        // Column 1 is id; the field columns follow in the map's order.
        item.setId(resultSet.getLong(1));
        int index = 2;
        for (DynamicColumnSpecification column : columns.values()) {
            Object value;
            LogicalDataType type = column.getLogicalDataType();
            // Date, time and timestamp columns are read with a UTC calendar; other columns come
            // back as the driver's objects.
            if (type == LogicalDataType.DATE || type == LogicalDataType.TIME || type == LogicalDataType.TIMESTAMP) {
                value = resultSet.getTimestamp(index, utc());
            }
            else {
                value = resultSet.getObject(index);
            }
            if (SoftDeleteIdColumn.COLUMN_NAME.equals(column.getName())) {
                // Kept apart from the field values, as a Long, with null read as 0.
                item.setSoftDeleteId(value == null ? Long.valueOf(0L) : Long.valueOf(((Number) value).longValue()));
            }
            else {
                item.setDynamicFieldValue(column.getName(), value);
            }
            index++;
        }
        return item;
    }

    private static void bind(PreparedStatement statement, List<Object[]> values) throws SQLException {
        int index = 1;
        // Each entry is a pair of the value and its logical type, which picks the setter and the
        // SQL type for null.
        for (Object[] value : values) {
            setValue(statement, index++, value[0], (LogicalDataType) value[1]);
        }
    }

    private static void bindPlain(PreparedStatement statement, List<Object> values) throws SQLException {
        // A null list binds nothing. Values bound here have no type, so they go through setObject,
        // or setNull with Types.NULL.
        if (values == null) {
            return;
        }
        int index = 1;
        for (Object value : values) {
            setValue(statement, index++, value, null);
        }
    }

    private static void setValue(PreparedStatement statement, int index, Object value, LogicalDataType type)
            throws SQLException {
        Object converted = value;
        // Dates are turned into Timestamps first: a LocalDate becomes midnight UTC of that day,
        // and an enum is bound as its name.
        if (converted instanceof DateTime) {
            converted = new Timestamp(((DateTime) converted).getMillis());
        }
        else if (converted instanceof LocalDate) {
            converted = new Timestamp(((LocalDate) converted).toDateTimeAtStartOfDay(org.joda.time.DateTimeZone.UTC).getMillis());
        }
        else if (converted instanceof Date && !(converted instanceof Timestamp)) {
            converted = new Timestamp(((Date) converted).getTime());
        }
        else if (converted instanceof Enum) {
            converted = ((Enum<?>) converted).name();
        }
        // A null value is bound with the SQL type of its logical type.
        if (converted == null) {
            statement.setNull(index, sqlType(type));
            return;
        }
        // Timestamps are always written with a UTC calendar, whatever their type.
        if (converted instanceof Timestamp) {
            statement.setTimestamp(index, (Timestamp) converted, utc());
            return;
        }
        // Typed setters convert loosely, e.g. the string "42 " is bound to an INTEGER column as
        // 42.
        if (type != null) {
            switch (type) {
                case INTEGER:
                    // intValue drops any fraction and narrows large values, so "3.7" is bound as
                    // 3.
                    statement.setInt(index, ((Number) toNumber(converted)).intValue());
                    return;
                case LONG:
                    statement.setLong(index, ((Number) toNumber(converted)).longValue());
                    return;
                case REAL_NUMBER:
                    // Goes through toString, so a Double 0.1 is bound as BigDecimal 0.1, not as
                    // its binary value.
                    statement.setBigDecimal(index, new BigDecimal(converted.toString()));
                    return;
                case BOOLEAN:
                    // A non-Boolean is parsed, so only the text "true", in any case, gives true;
                    // anything else gives false.
                    statement.setBoolean(index, converted instanceof Boolean ? (Boolean) converted : Boolean.parseBoolean(converted.toString()));
                    return;
                case STRING:
                case TEXT:
                    statement.setString(index, converted.toString());
                    return;
                default:
                    break;
            }
        }
        // Other logical types, and values bound without a type, are left to the driver.
        statement.setObject(index, converted);
    }

    private static Object toNumber(Object value) {
        // A string that is not a number throws NumberFormatException.
        return value instanceof Number ? value : new BigDecimal(value.toString().trim());
    }

    private static int sqlType(LogicalDataType type) {
        // Untyped parameters are bound as NULL of type NULL.
        if (type == null) {
            return Types.NULL;
        }
        switch (type) {
            case INTEGER:
                return Types.INTEGER;
            case LONG:
                return Types.BIGINT;
            case DATE:
            case TIME:
            case TIMESTAMP:
                return Types.TIMESTAMP;
            case BINARY:
                return Types.BINARY;
            case REAL_NUMBER:
                return Types.NUMERIC;
            case BOOLEAN:
                return Types.BOOLEAN;
            default:
                return Types.VARCHAR;
        }
    }

    private static Calendar utc() {
        // A fresh Calendar for each call, so no instance is shared between statements.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    private DynamicTableSpecificationPersistent requireSpecification(Long definitionId) {
        DynamicTableSpecificationPersistent specification = findPersistent(definitionId);
        if (specification == null) {
            // A definition without a kept table specification fails here, with its id as the
            // message argument.
            throw new DataAccessServiceException(DataAccessServiceErrorCode.TABLE_SPECIFICATION_DOES_NOT_EXIST,
                    new Object[] {definitionId});
        }
        return specification;
    }

    private static Map<String, DynamicColumnSpecification> columns(DynamicTableSpecificationPersistent specification) {
        // A LinkedHashMap keeps the name order, which insert, update, find and readItem all use.
        Map<String, DynamicColumnSpecification> columns = new LinkedHashMap<String, DynamicColumnSpecification>();
        List<DynamicColumnSpecificationPersistent> sorted = new ArrayList<DynamicColumnSpecificationPersistent>(
                specification.getDynamicColumnSpecifications());
        java.util.Collections.sort(sorted, new java.util.Comparator<DynamicColumnSpecificationPersistent>() {
            @Override
            public int compare(DynamicColumnSpecificationPersistent one, DynamicColumnSpecificationPersistent other) {
                return one.getName().compareTo(other.getName());
            }
        });
        for (DynamicColumnSpecificationPersistent column : sorted) {
            // Columns marked deleted, virtual columns and multi-select columns are left out.
            if (column.getDeletedDate() == null && hasPhysicalColumn(column)) {
                columns.put(column.getName(), column);
            }
        }
        return columns;
    }

    //------------------------------------------------------------
    // Statements
    //------------------------------------------------------------

    private <T> T work(final DynamicTableSpecificationPersistent specification, final ReturningWork<T> work) {
        try {
            return session().doReturningWork(work);
        }
        catch (RuntimeException ex) {
            // The error names the specification's schema, table and reference id; no column is
            // known here.
            throw translate(ex, specification.getSchemaName(), specification.getName(), null, specification.getReferenceId());
        }
    }

    private void execute(final String sql, String schemaName, String tableName, String columnName, Long referenceId) {
        LOG.debug("Dynamic table DDL: {0}", sql);
        try {
            session().doWork(new org.hibernate.jdbc.Work() {
                @Override
                public void execute(Connection connection) throws SQLException {
                    // A plain Statement: the DDL has no parameters, only names checked by
                    // identifier.
                    try (Statement statement = connection.createStatement()) {
                        statement.execute(sql);
                    }
                }
            });
        }
        catch (RuntimeException ex) {
            throw translate(ex, schemaName, tableName, columnName, referenceId);
        }
    }

    private static RuntimeException translate(RuntimeException ex, String schemaName, String tableName,
            String columnName, Long referenceId) {
        SQLException sqlException = findSqlException(ex);
        // The first SQLException in the cause chain decides: 23505 becomes a unique violation with
        // the server's constraint name, and 23502 becomes a not-null violation.
        if (sqlException != null && UNIQUE_VIOLATION.equals(sqlException.getSQLState())) {
            return new UniqueConstraintViolationException(schemaName, tableName, columnName, constraintName(sqlException),
                    referenceId, ex);
        }
        if (sqlException != null && NOT_NULL_VIOLATION.equals(sqlException.getSQLState())) {
            return new NotNullConstraintViolationException(schemaName, tableName, columnName, referenceId, ex);
        }
        // The module's own exceptions pass through unchanged; anything else is wrapped with the
        // SQL message if there is one.
        if (ex instanceof DataAccessServiceException) {
            return ex;
        }
        return new DataAccessServiceException(DataAccessServiceErrorCode.SQL_EXCEPTION_DURING_DB_STATEMENT_EXECUTION,
                new Object[] {sqlException == null ? ex.getMessage() : sqlException.getMessage()}, ex);
    }

    private static SQLException findSqlException(Throwable ex) {
        for (Throwable current = ex; current != null; current = current.getCause()) {
            if (current instanceof SQLException) {
                return (SQLException) current;
            }
            // Stops on an exception that is its own cause, so the walk cannot loop forever.
            if (current.getCause() == current) {
                break;
            }
        }
        return null;
    }

    private static String constraintName(SQLException ex) {
        // Only the PostgreSQL driver's exception carries the server message with the constraint
        // name; otherwise the name is null.
        if (ex instanceof org.postgresql.util.PSQLException && ((org.postgresql.util.PSQLException) ex).getServerErrorMessage() != null) {
            return ((org.postgresql.util.PSQLException) ex).getServerErrorMessage().getConstraint();
        }
        return null;
    }

    private void inNewTransaction(final String sql, final Long persistentSpecificationId) {
        TransactionTemplate template = new TransactionTemplate(_transactionManager);
        template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // Commits on its own, apart from the caller's transaction. The statement runs before the
        // specification row is deleted, and a failing statement rolls back both.
        template.execute(new TransactionCallback<Object>() {
            @Override
            public Object doInTransaction(org.springframework.transaction.TransactionStatus status) {
                if (sql != null) {
                    execute(sql, null, null, null, null);
                }
                if (persistentSpecificationId != null) {
                    Object persistent = session().get(DynamicTableSpecificationPersistent.class, persistentSpecificationId);
                    if (persistent != null) {
                        session().delete(persistent);
                    }
                }
                return null;
            }
        });
    }

    private Session session() {
        // The session bound to the current Spring transaction, so all work joins that transaction.
        return _sessionFactory.getCurrentSession();
    }

    /**
     * A table, column or schema name as an SQL identifier: names are used unquoted (PostgreSQL folds them to lower
     * case, as the search SQL does), so anything but letters, digits and underscores is refused.
     */
    public static String identifier(String name) {
        // "order_total" passes; "order-total", "a.b" and null are refused with INVALID_ARGUMENT.
        if (name == null || !IDENTIFIER.matcher(name).matches()) {
            throw new DataAccessServiceException(ErrorCode.INVALID_ARGUMENT, new Object[] {name});
        }
        return name;
    }

    static String qualifiedName(String schemaName, String tableName) {
        // A blank schema gives the table name alone, e.g. "orders"; otherwise "ws_1.orders".
        return StringUtils.isBlank(schemaName) ? identifier(tableName) : identifier(schemaName) + "." + identifier(tableName);
    }

    private static String indexName(String name) {
        String indexName = identifier(name);
        // Names longer than 63 characters are cut, so two names that agree in their first 63
        // characters give the same index name.
        return indexName.length() > MAX_IDENTIFIER_LENGTH ? indexName.substring(0, MAX_IDENTIFIER_LENGTH) : indexName;
    }
}
