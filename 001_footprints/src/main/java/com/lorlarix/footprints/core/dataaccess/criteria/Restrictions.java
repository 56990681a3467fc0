package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.expression.BetweenExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.FullTextCondition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.InExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.IsNotNullExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.IsNullExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.NotInExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.SimpleExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Matchable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Restrictions has the factory methods needed to build conditions.
 *
 */
public final class Restrictions {

    /**
     * Only static factories; the class is never instantiated.
     */
    private Restrictions() {
    }

    /**
     * Takes no arguments; each call returns a new FullTextCondition.
     */
    public static FullTextCondition addFullTextIndex() {
        return new FullTextCondition();
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Matchable lValue, boolean boolValue) {
        return new SimpleExpression(lValue, SimpleOperator.EQUALS, boolValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Matchable lValue, boolean boolValue) {
        return new SimpleExpression(lValue, SimpleOperator.NOTEQUAL, boolValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Matchable lValue, Matchable rValue) {
        // Both sides are Matchable, so two columns can be compared, as the two-table overload
        // below does.
        return new SimpleExpression(lValue, SimpleOperator.EQUALS, rValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Matchable lValue, Matchable rValue) {
        return new SimpleExpression(lValue, SimpleOperator.NOTEQUAL, rValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(DataAccessCriteria selectUsing, DataAccessCriteria selectColumn) {
        // Compares the results of two criteria; both sides are kept in the order given.
        return new SimpleExpression(selectUsing, SimpleOperator.EQUALS, selectColumn);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(DataAccessCriteria selectUsing, DataAccessCriteria selectColumn) {
        return new SimpleExpression(selectUsing, SimpleOperator.NOTEQUAL, selectColumn);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(DataAccessCriteria selectUsing, int intValue) {
        // The operands are stored swapped, with intValue first and selectUsing last. Equality is
        // symmetric, so the meaning is the same as selectUsing = intValue.
        return new SimpleExpression(intValue, SimpleOperator.EQUALS, selectUsing);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(DataAccessCriteria selectUsing, int intValue) {
        // Same swap as the int eq: intValue is the left operand. Inequality is symmetric too, so
        // the meaning holds.
        return new SimpleExpression(intValue, SimpleOperator.NOTEQUAL, selectUsing);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Table table, String columnName, boolean boolValue) {
        // The column is looked up by name on table before any condition is built, and a null table
        // throws NullPointerException. Every Table, String overload below resolves its column the
        // same way.
        return eq(table.getColumn(columnName), boolValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Table table, String columnName, boolean boolValue) {
        return notEq(table.getColumn(columnName), boolValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Table table, String columnName, Table column, String columnColumn) {
        // Compares a column of one table with a column of another, as in a join condition. Both
        // lookups happen before the condition is built.
        return eq(table.getColumn(columnName), column.getColumn(columnColumn));
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Table table, String columnName, Table column, String columnColumn) {
        return notEq(table.getColumn(columnName), column.getColumn(columnColumn));
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Matchable column, long longValue) {
        // An int argument picks this long overload, because long is more specific than double.
        // eq(col, 5) therefore never reaches the double overload.
        return new SimpleExpression(column, SimpleOperator.EQUALS, longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Matchable column, long longValue) {
        return new SimpleExpression(column, SimpleOperator.NOTEQUAL, longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Table table, String columnName, long longValue) {
        return eq(table.getColumn(columnName), longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Table table, String columnName, long longValue) {
        return notEq(table.getColumn(columnName), longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Matchable column, String stringValue) {
        // eq(col, null) does not compile, because the String, DateTime and Matchable overloads all
        // match. Use isNull for null tests.
        return new SimpleExpression(column, SimpleOperator.EQUALS, stringValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Matchable column, String stringValue) {
        // notEq(col, null) is ambiguous among the String, Date and Matchable overloads and does
        // not compile; use isNotNull for null tests.
        return new SimpleExpression(column, SimpleOperator.NOTEQUAL, stringValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Table table, String columnName, String stringValue) {
        return eq(table.getColumn(columnName), stringValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Table table, String columnName, String stringValue) {
        return notEq(table.getColumn(columnName), stringValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Matchable column, double floatValue) {
        // floatValue is a double despite its name. A float argument widens to double and picks
        // this overload.
        return new SimpleExpression(column, SimpleOperator.EQUALS, floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Matchable column, double floatValue) {
        return new SimpleExpression(column, SimpleOperator.NOTEQUAL, floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Table table, String columnName, double floatValue) {
        return eq(table.getColumn(columnName), floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Table table, String columnName, double floatValue) {
        return notEq(table.getColumn(columnName), floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Matchable column, DateTime dateValue) {
        // Takes a Joda DateTime, while the matching notEq takes a java.util.Date.
        return new SimpleExpression(column, SimpleOperator.EQUALS, dateValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Matchable column, Date dateValue) {
        // The Date is converted through its epoch milliseconds, so the instant is kept and the
        // DateTime is in the JVM default time zone. A null dateValue throws NullPointerException
        // here.
        DateTime dateTimeValue = new DateTime(dateValue.getTime());
        return new SimpleExpression(column, SimpleOperator.NOTEQUAL, dateTimeValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition eq(Table table, String fieldName, DateTime date) {
        return eq(table.getColumn(fieldName), date);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition notEq(Table table, String fieldName, Date date) {
        // Goes through the Date overload above, so the same millisecond conversion and null rule
        // apply.
        return notEq(table.getColumn(fieldName), date);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition ge(Matchable column, double floatValue) {
        return new SimpleExpression(column, SimpleOperator.GREATEREQUAL, floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition ge(Matchable column, long longValue) {
        // An int argument picks this overload over the double one, as with eq.
        return new SimpleExpression(column, SimpleOperator.GREATEREQUAL, longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition ge(Table table, String columnName, long longValue) {
        return ge(table.getColumn(columnName), longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition ge(Matchable column, DateTime dateValue) {
        return new SimpleExpression(column, SimpleOperator.GREATEREQUAL, dateValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition ge(Table table, String columnName, DateTime dateValue) {
        return ge(table.getColumn(columnName), dateValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition ge(Matchable lValue, Matchable rValue) {
        // Order matters: lValue is the left operand, so the condition holds when lValue >= rValue.
        return new SimpleExpression(lValue, SimpleOperator.GREATEREQUAL, rValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Matchable column, double floatValue) {
        return new SimpleExpression(column, SimpleOperator.GREATER, floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Table table, String columnName, double floatValue) {
        return gt(table.getColumn(columnName), floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Matchable column, long longValue) {
        return new SimpleExpression(column, SimpleOperator.GREATER, longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Table table, String columnName, long longValue) {
        return gt(table.getColumn(columnName), longValue);
    }

    /**
     * Greater than simple expression to compare a date
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Matchable column, DateTime dateTime) {
        return new SimpleExpression(column, SimpleOperator.GREATER, dateTime);
    }

    /**
     * Greater than simple expression to compare a date
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Table table, String columnName, DateTime dateTime) {
        return gt(table.getColumn(columnName), dateTime);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Matchable lValue, Matchable rValue) {
        return new SimpleExpression(lValue, SimpleOperator.GREATER, rValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition gt(Table table, String columnName, Table column, String columnColumn) {
        // Order matters for gt: table.columnName is the left operand and column.columnColumn the
        // right, giving table.columnName > column.columnColumn.
        return gt(table.getColumn(columnName), column.getColumn(columnColumn));
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition le(Matchable column, double floatValue) {
        return new SimpleExpression(column, SimpleOperator.LESSEQUAL, floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition le(Matchable column, long longValue) {
        return new SimpleExpression(column, SimpleOperator.LESSEQUAL, longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition le(Table table, String columnName, long longValue) {
        return le(table.getColumn(columnName), longValue);
    }

    /**
     * Less than or equal simple expression to compare a date
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition le(Matchable column, DateTime dateTime) {
        return new SimpleExpression(column, SimpleOperator.LESSEQUAL, dateTime);
    }

    /**
     * Less than or equal simple expression to compare a date
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition le(Table table, String columnName, DateTime dateTime) {
        return le(table.getColumn(columnName), dateTime);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition le(Matchable lValue, Matchable rValue) {
        // lValue is the left operand; the condition holds when lValue <= rValue.
        return new SimpleExpression(lValue, SimpleOperator.LESSEQUAL, rValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition lt(Matchable column, double floatValue) {
        return new SimpleExpression(column, SimpleOperator.LESS, floatValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition lt(Matchable column, long longValue) {
        return new SimpleExpression(column, SimpleOperator.LESS, longValue);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition lt(Table table, String columnName, long longValue) {
        return lt(table.getColumn(columnName), longValue);
    }

    /**
     * Less than simple expression to compare a date
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition lt(Matchable column, DateTime dateTime) {
        return new SimpleExpression(column, SimpleOperator.LESS, dateTime);
    }

    /**
     * Less than simple expression to compare a date
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition lt(Table table, String columnName, DateTime dateTime) {
        return lt(table.getColumn(columnName), dateTime);
    }

    /**
     * <code>SimpleExpression</code> represents an simple expression in SQL (one value against another)
     */
    public static Condition lt(Matchable left, Matchable right) {
        // left is the smaller side; the condition holds when left < right.
        return new SimpleExpression(left, SimpleOperator.LESS, right);
    }

    /**
     * <code>BetweenExpression</code> represents an between expression in SQL (one value between a min and a max)
     */
    public static Condition between(Matchable column, DateTime dateMin, DateTime dateMax) {
        // dateMin and dateMax are passed in that order. Nothing here checks that dateMin is not
        // after dateMax.
        return new BetweenExpression(column, dateMin, dateMax);
    }

    /**
     * <code>BetweenExpression</code> represents an between expression in SQL (one value between a min and a max)
     */
    public static Condition between(Matchable left, long rangeLower, long rangeUpper) {
        // int arguments pick this long overload over the double one, e.g. between(col, 1, 10).
        // Bounds are passed in order without a check.
        return new BetweenExpression(left, rangeLower, rangeUpper);
    }

    /**
     * <code>BetweenExpression</code> represents an between expression in SQL (one value between a min and a max)
     */
    public static Condition between(Matchable left, double rangeLower, double rangeUpper) {
        return new BetweenExpression(left, rangeLower, rangeUpper);
    }

    /**
     * <code>BetweenExpression</code> represents an between expression in SQL (one value between a min and a max)
     */
    public static Condition between(Matchable left, BigDecimal rangeLower, BigDecimal rangeUpper) {
        // BigDecimal keeps exact decimal bounds, e.g. 0.1 stays 0.1 instead of the nearest double.
        return new BetweenExpression(left, rangeLower, rangeUpper);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable column, long... longArray) {
        // in(col, 1, 2) with int literals picks this long overload over the double one. in(col)
        // with no values passes an empty array, and nothing here checks for that.
        return new InExpression(column, longArray);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable column, Set<Long> setOfLongs) {
        // A Set has already dropped duplicate ids; the long varargs form passes duplicates through
        // as given.
        return new InExpression(column, setOfLongs);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable column, double... doubleArray) {
        return new InExpression(column, doubleArray);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable column, String... stringArray) {
        // With one or more string literals this varargs form is chosen; an existing List goes to
        // the next overload.
        return new InExpression(column, stringArray);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable column, List<String> stringList) {
        return new InExpression(column, stringList);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable left, BigDecimal... bigDecimalArray) {
        return new InExpression(left, bigDecimalArray);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in a list of values)
     */
    public static Condition in(Matchable left, DateTime... dateTimeArray) {
        return new InExpression(left, dateTimeArray);
    }

    /**
     * <code>InExpression</code> represents an in expression in SQL (value in the results of a subquery)
     */
    public static Condition in(Matchable left, DataAccessCriteria selectCriteria) {
        // Takes a whole criteria in place of literal values, so the list comes from the subquery's
        // results.
        return new InExpression(left, selectCriteria);
    }

    /**
     * Checks that a value is not null
     * <code>IsNotNullExpression</code> represents an expression in SQL (value is not null)
     */
    public static Condition isNotNull(Matchable left) {
        return new IsNotNullExpression(left);
    }

    /**
     * Checks that a value is null
     * <code>IsNullExpression</code> represents an expression in SQL (value is null)
     */
    public static Condition isNull(Matchable left) {
        return new IsNullExpression(left);
    }

    /**
     * <code>NotInExpression</code> if the value is not in the set returns true
     */
    public static Condition notIn(Matchable left, long... setOfLongs) {
        // Mirrors in: int literals pick this long form, and a call with no values passes an empty
        // array.
        return new NotInExpression(left, setOfLongs);
    }

    /**
     * <code>NotInExpression</code> if the value is not in the set returns true
     */
    public static Condition notIn(Matchable left, List<String> data) {
        return new NotInExpression(left, data);
    }

    /**
     * <code>NotInExpression</code> not in expression by subquery
     */
    public static Condition notIn(Matchable left, DataAccessCriteria selectCriteria) {
        return new NotInExpression(left, selectCriteria);
    }

    /**
     * <code>NotInExpression</code> if the value is not in the set returns true
     */
    public static Condition notIn(Matchable left, Set<Long> setOfLongs) {
        // Set form of notIn; duplicates are gone before the expression receives the values.
        return new NotInExpression(left, setOfLongs);
    }
}
