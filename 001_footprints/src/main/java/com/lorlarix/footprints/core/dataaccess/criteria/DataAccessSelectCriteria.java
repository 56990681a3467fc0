/*
 * Describes one select statement built step by step: selected items, sources and joins, where
 * conditions, grouping, having, ordering and limits, rendered for a database vendor through toSql.
 * The selection, join, from and where methods return this interface so they chain. The order,
 * limit, groupBy and having methods return plain DataAccessCriteria, so code that needs several of
 * them keeps a reference to the select instead of chaining. The list and remove methods let
 * callers inspect or trim the selection and grouping already added.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Cast;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Concatenation;
import com.lorlarix.footprints.core.dataaccess.criteria.object.From;
import com.lorlarix.footprints.core.dataaccess.criteria.object.FunctionCall;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Order;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Selectable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.dataaccess.criteria.object.WildcardColumn;

import java.util.List;

/**
 * DataAccessSelectCriteria is the specialized SelectCriteria object that describes a select statement
 *
 */
public interface DataAccessSelectCriteria extends SelectCriteria {

    public DataAccessSelectCriteria distinct(boolean distinctQuery);

    public DataAccessSelectCriteria select(Table table, String alias);

    public DataAccessSelectCriteria select(Column column);

    public DataAccessSelectCriteria select(Cast cast);

    public DataAccessSelectCriteria select(Concatenation concatenation);

    public DataAccessSelectCriteria select(FunctionCall functionCall);

    public DataAccessSelectCriteria select(WildcardColumn wildcard);

    public List<Selectable> listSelection();

    public Selectable removeSelection(int position);

    public List<Column> listGroups();

    public Column removeGroup(int position);

    public DataAccessSelectCriteria from(Table table);

    public DataAccessSelectCriteria from(DataAccessSelectCriteria select, String alias);

    public DataAccessSelectCriteria from(DataAccessMultipleSelectCriteria select, String alias);

    /**
     * Each join comes in a form with an explicit operator string and a shorter form without it;
     * only innerJoin and leftJoin also accept a full Condition.
     */
    public DataAccessSelectCriteria innerJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria innerJoin(Table rightTable, Column leftColumn, Column rightColumn);

    public DataAccessSelectCriteria innerJoin(Table table, Condition condition);

    public DataAccessSelectCriteria leftJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria leftJoin(Table rightTable, Condition condition);

    public DataAccessSelectCriteria leftJoin(Table rightTable, Column leftColumn, Column rightColumn);

    public DataAccessSelectCriteria rightJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria rightJoin(Table rightTable, Column leftColumn, Column rightColumn);

    public DataAccessSelectCriteria leftOuterJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria leftOuterJoin(Table rightTable, Column leftColumn, Column rightColumn);

    public DataAccessSelectCriteria rightOuterJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria rightOuterJoin(Table rightTable, Column leftColumn, Column rightColumn);

    public DataAccessSelectCriteria crossJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria crossJoin(Table rightTable, Column leftColumn, Column rightColumn);

    public DataAccessSelectCriteria fullOuterJoin(Table rightTable, Column leftColumn, String operator, Column rightColumn);

    public DataAccessSelectCriteria fullOuterJoin(Table rightTable, Column leftColumn, Column rightColumn);

    /**
     * When a From list is written by DataAccessCriteriaHelper.appendList, an entry with a join
     * type follows the previous source directly, while an entry without one after the first is
     * preceded by the separator.
     */
    public List<From> listFroms();

    public DataAccessSelectCriteria where(Condition condition);

    public DataAccessSelectCriteria where(List<Condition> conditionList);

    public List<Condition> listConditions();

    /**
     * The Order overload takes a prebuilt ordering; the other names a field on a table together
     * with a direction flag.
     */
    public DataAccessCriteria order(Order order);

    public DataAccessCriteria order(Table table, String fieldName, boolean ascending);

    public List<Order> listOrder();

    public DataAccessCriteria limit(Integer limitOffset, Integer limitStart, Integer limitRowCount, String columnLabel);

    /**
     * Unlike the first limit overload, this one takes a column name plus any number of labels;
     * limit(Integer) below takes only a count.
     */
    public DataAccessCriteria limit(Integer limitOffset, Integer limitStart, Integer limitRowCount, String columnName, String... columnLabels);

    public DataAccessCriteria limit(Integer count);

    public DataAccessCriteria groupBy(Column column);

    public DataAccessCriteria having(Condition condition);
}
