/*
 * Builds SELECT statements with the criteria builder and compares the SQL text for PostgreSQL and
 * SQL Server, without a database. Runs of whitespace are collapsed and the ends trimmed, so only
 * the tokens and their order matter. The last test checks which tables a compound condition
 * reports.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.dataaccess.criteria.expression.MultipleConditionExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class CriteriaBuilderTest {

    @Test
    public void buildsPostgresSelectWithConditionsOrderAndLimit() {
        // The arguments are schema, table and alias, which render as "s1.tickets t" with columns
        // written "t.id".
        Table tickets = new Table("s1", "tickets", "t");
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect().select(tickets.getColumn("id")).from(tickets);
        // Each where call is joined with AND. The single quote in the value is doubled, and the
        // Long values in the IN list appear without quotes.
        select.where(Restrictions.eq(tickets.getColumn("title"), "O'Brien"))
            .where(Restrictions.in(tickets.getColumn("status"), 1L, 2L))
            .where(Restrictions.isNull(tickets.getColumn("deleted")));
        // false gives DESC in the expected SQL.
        select.order(tickets, "id", false);
        select.limit(10);

        String sql = select.toSql(DatabaseVendorType.POSTGRESQL).replaceAll("\\s+", " ").trim();

        assertEquals("SELECT t.id FROM s1.tickets t WHERE t.title = 'O''Brien' AND t.status IN (1, 2)"
            + " AND t.deleted IS NULL ORDER BY t.id DESC LIMIT 10", sql);
    }

    @Test
    public void numbersSqlServerRowsWithoutAnOrderColumn() {
        Table tickets = new Table("s1", "tickets", "t");
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect().select(tickets.getColumn("id")).from(tickets);
        // The expected SQL keeps rows 11 to 20. With no order column, ROW_NUMBER orders by (SELECT
        // NULL), so which rows fall in that window is not fixed.
        select.limit(10, 10, 2, null, "id");

        assertEquals("SELECT id FROM ( SELECT ROW_NUMBER() OVER(ORDER BY (SELECT NULL)) AS rownum, * FROM ( SELECT t.id"
            + " FROM s1.tickets t ) as s1 ) as s2 WHERE rownum >= 11 AND rownum <= 20",
            select.toSql(DatabaseVendorType.SQLSERVER).replaceAll("\\s+", " ").trim());
    }

    @Test
    public void joinsWithTheGivenOperator() {
        Table tickets = new Table("s1", "tickets", "t");
        Table users = new Table("s1", "users", "u");
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect().select(tickets.getColumn("id")).from(tickets)
            .leftJoin(users, tickets.getColumn("priority"), "GREATEREQUAL", users.getColumn("min_priority"));

        assertEquals("SELECT t.id FROM s1.tickets t LEFT JOIN s1.users u ON t.priority >= u.min_priority",
            select.toSql(DatabaseVendorType.POSTGRESQL).replaceAll("\\s+", " ").trim());
    }

    @Test
    public void listsTheTablesOfEveryConditionInAList() {
        Table tickets = new Table("s1", "tickets", "t");
        Table users = new Table("s1", "users", "u");
        Set<Table> tables = new LinkedHashSet<>();
        new MultipleConditionExpression(Arrays.asList(Restrictions.isNull(tickets.getColumn("deleted")),
            Restrictions.isNull(users.getColumn("deleted")))).addReferencedTablesTo(tables);

        // Set equality ignores order, so this checks that both tables are listed, not their order.
        assertEquals(new LinkedHashSet<>(Arrays.asList(users, tickets)), tables);
    }
}
