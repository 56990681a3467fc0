/*
 * Runs DefaultDataAccessService against a real database through the Spring core context. Before
 * each test the row table is created if it is absent. Each test then writes rows under a name
 * unique to its instance and reads them back by named query, native SQL and criteria query. The
 * tests also cover commits inside callbacks, id blocks, a stored procedure, and the translation of
 * constraint errors into typed exceptions, and each removes the rows it wrote.
 */
package com.lorlarix.footprints.core.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.dataaccess.criteria.CriteriaBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.Restrictions;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.math.BigInteger;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * DefaultDataAccessService as the core context joins it, on the test table fdn_test_record of the static schema.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultDataAccessServiceTest {

    @Autowired
    private DataAccessService _dataAccessService;

    /**
     * JUnit builds a new instance for every test method, so each test gets its own name. Because
     * the name column is UNIQUE, this keeps runs against a shared database apart.
     */
    private final String _name = "record-" + System.nanoTime();

    @Before
    public void createTable() {
        // IF NOT EXISTS lets this run before every test. The schema comes from the service, and
        // the native SQL below uses the same prefix to reach the table.
        _dataAccessService.executeJdbcStatement("CREATE TABLE IF NOT EXISTS " + _dataAccessService.getDefaultSchemaName()
                + ".fdn_test_record (id bigint PRIMARY KEY, name varchar(100) NOT NULL UNIQUE)");
    }

    @Test
    public void persistsAndReadsBackByNamedQueryNativeSqlAndCriteria() {
        DataAccessTestRecord record = _dataAccessService.persistAndReload(new DataAccessTestRecord(_name));
        // The id column has no default, so the id comes from the service; the test expects it to
        // be at least 1000000.
        assertTrue(record.getId() >= 1000000L);

        QueryExecutionCriteria byName = new QueryExecutionCriteria();
        byName.addQueryParameter("name", _name);
        // get(0) throws if the query found nothing, so this line also proves the row is there.
        List<DataAccessTestRecord> found = _dataAccessService.executeNamedQuery("DataAccessTestRecord.getByName", byName);
        assertEquals(record.getId(), found.get(0).getId());

        QueryExecutionCriteria byPrefix = new QueryExecutionCriteria();
        byPrefix.addQueryParameter("prefix", _name + "%");
        // The count comes back as a BigInteger, so a Long 1 would not be equal. Only this test's
        // row matches, because _name is unique.
        assertEquals(BigInteger.ONE, _dataAccessService.executeNamedQueryWithUniqueResult("DataAccessTestRecord.countByPrefix", byPrefix));

        QueryExecutionCriteria byId = new QueryExecutionCriteria();
        byId.addQueryParameter("id", record.getId());
        // The :id placeholder is bound by name from the criteria's "id" parameter.
        assertEquals(_name, _dataAccessService.executeNativeQueryWithUniqueResult(
                "SELECT name FROM " + _dataAccessService.getDefaultSchemaName() + ".fdn_test_record WHERE id = :id", byId));

        Table table = new Table(_dataAccessService.getDefaultSchemaName(), "fdn_test_record", "r");
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect().select(table.getColumn("id")).from(table);
        select.where(Restrictions.eq(table.getColumn("name"), _name));
        DynamicResultObject rows = _dataAccessService.executeCriteriaQuery(select);
        // The driver's numeric type is not fixed, so the value is read through Number. It is the
        // first column of the first row.
        assertEquals(record.getId(), Long.valueOf(((Number) rows.getRowsData().get(0)[0]).longValue()));

        _dataAccessService.delete(record);
        assertEquals(Collections.emptyList(), _dataAccessService.executeNamedQuery("DataAccessTestRecord.getByName", byName));
    }

    @Test
    public void savesAChangeToARowReadByAQueryInTheSameTransaction() {
        final DataAccessTestRecord record = _dataAccessService.persistAndReload(new DataAccessTestRecord(_name));
        final QueryExecutionCriteria byName = new QueryExecutionCriteria();
        byName.addQueryParameter("name", _name);
        // Everything in the callback runs in one new transaction, which commits when execute
        // returns.
        TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<Void>() {
            @Override
            public Void execute() {
                DataAccessTestRecord found = _dataAccessService.executeNamedQueryWithUniqueResult("DataAccessTestRecord.getByName", byName);
                found.setName(_name + "-renamed");
                _dataAccessService.persist(found);
                return null;
            }
        });
        // Reading the row outside the callback proves the rename was committed, not just held in
        // the transaction.
        assertEquals(_name + "-renamed", _dataAccessService.retrieve(DataAccessTestRecord.class, record.getId()).getName());
        // hardDelete is used for cleanup here and in the next test.
        _dataAccessService.hardDelete(record);
    }

    @Test
    public void reportsACommitThatFailsAsTransactionFailure() {
        final DataAccessTestRecord first = _dataAccessService.persistAndReload(new DataAccessTestRecord(_name));
        final DataAccessTestRecord second = _dataAccessService.persistAndReload(new DataAccessTestRecord(_name + "-2"));
        try {
            TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<Void>() {
                @Override
                public Void execute() {
                    // The reloaded row is only changed, never saved by hand. Because the change is
                    // flushed at commit, the UNIQUE clash only surfaces when the transaction ends.
                    _dataAccessService.retrieve(DataAccessTestRecord.class, second.getId()).setName(_name); // flushed at commit
                    return null;
                }
            });
            fail("duplicate name committed");
        } catch (DataAccessServiceException ex) {
            // A failure at commit is reported as TRANSACTION_FAILURE, not as a
            // UniqueConstraintViolationException like the one raised by a direct persist below.
            assertEquals(DataAccessServiceErrorCode.TRANSACTION_FAILURE, ex.getErrorCode());
        } finally {
            // This runs in finally, so both rows are removed whether or not the commit failed.
            _dataAccessService.hardDelete(first);
            _dataAccessService.hardDelete(second);
        }
    }

    @Test
    public void givesIdsOneAfterAnotherFromTheIdBlockTable() {
        Long first = _dataAccessService.getNextId("fdn_test_record");
        // Two calls for the same key give consecutive ids, for example 5000 and then 5001.
        assertEquals(Long.valueOf(first + 1), _dataAccessService.getNextId("fdn_test_record"));
    }

    @Test
    public void runsAStoredProcedureWithInAndOutParameters() {
        Map<String, Object> inputs = new HashMap<String, Object>();
        // The procedure takes a schema-qualified table name, but getNextId below takes the bare
        // name; the test expects both to reach the same counter.
        inputs.put("p_table_name", _dataAccessService.getDefaultSchemaName() + ".fdn_test_procedure");
        inputs.put("p_increment", 5);
        Map<String, Object> outputs = _dataAccessService.executeStoredProcedure("p_id_generator_getNext",
                _dataAccessService.getDefaultCatalogName(), _dataAccessService.getDefaultSchemaName(), inputs,
                new SqlParameter("p_table_name", Types.VARCHAR), new SqlOutParameter("p_next_id", Types.INTEGER),
                new SqlParameter("p_increment", Types.INTEGER));
        long first = ((Number) outputs.get("p_next_id")).longValue();
        // The procedure reserved 5 ids starting at first, so the next id handed out is first + 5.
        // For example, first 700 gives 705.
        assertEquals(Long.valueOf(first + 5), _dataAccessService.getNextId("fdn_test_procedure"));
    }

    @Test
    public void translatesADuplicateNameIntoUniqueConstraintViolation() {
        DataAccessTestRecord record = _dataAccessService.persistAndReload(new DataAccessTestRecord(_name));
        try {
            // The second persist must throw before anything is saved, so only the first record
            // needs deleting in finally.
            _dataAccessService.persist(new DataAccessTestRecord(_name));
            fail("duplicate name persisted");
        } catch (UniqueConstraintViolationException ex) {
            assertEquals("fdn_test_record", ex.getTableName());
            assertEquals("name", ex.getColumnName());
        } finally {
            _dataAccessService.delete(record);
        }
    }

    @Test
    public void translatesAMissingNameIntoNotNullConstraintViolation() {
        try {
            // Plain JDBC bypasses the entity mapping, so the database's NOT NULL check is what
            // rejects the row and gets translated.
            _dataAccessService.executeJdbcUpdateStatement("INSERT INTO " + _dataAccessService.getDefaultSchemaName()
                    + ".fdn_test_record (id) VALUES (1)");
            fail("row without a name inserted");
        } catch (NotNullConstraintViolationException ex) {
            // Only the column name is pinned here; the table name is only required to be present.
            assertNotNull(ex.getTableName());
            assertEquals("name", ex.getColumnName());
        }
    }
}
