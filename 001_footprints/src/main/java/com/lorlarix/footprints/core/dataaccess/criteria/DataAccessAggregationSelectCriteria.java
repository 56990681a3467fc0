/*
 * Describes an aggregation select over one source, which can be a table, a select or a combined
 * multi-select, along with filters, ordering and the separator, alias and column settings. Every
 * method returns this same interface, so an instance from CriteriaBuilder.createAggregationSelect
 * can be set up in one chain and then rendered for a database vendor with toSql.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.List;

/**
 * DataAccessAggregationSelectCriteria is the specialized interface that enables the description of aggregation select
 * queries
 *
 */
public interface DataAccessAggregationSelectCriteria extends SelectCriteria {

    public DataAccessAggregationSelectCriteria from(Table table);

    /**
     * The alias names the nested select so it can be used as a source; the multi-select overload
     * below takes one for the same reason.
     */
    public DataAccessAggregationSelectCriteria from(DataAccessSelectCriteria select, String alias);

    public DataAccessAggregationSelectCriteria from(DataAccessMultipleSelectCriteria multipleSelect, String alias);

    public DataAccessAggregationSelectCriteria where(Condition condition);

    public DataAccessAggregationSelectCriteria where(List<Condition> conditionList);

    public DataAccessAggregationSelectCriteria order(String fieldName, boolean ascending);

    public DataAccessAggregationSelectCriteria order(Column fieldColumn, boolean ascending);

    public DataAccessAggregationSelectCriteria usingSeparator(String separator);

    public DataAccessAggregationSelectCriteria usingAggregationAlias(String useColumnLabel);

    public DataAccessAggregationSelectCriteria usingColumn(Column useColumn);
}
