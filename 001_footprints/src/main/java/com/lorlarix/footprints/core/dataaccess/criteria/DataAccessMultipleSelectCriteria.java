/*
 * Combines select criteria into one statement through union and unionAll calls, each of which
 * returns this interface so further selects can be added in a chain. Ordering, distinct and limit
 * settings are set on the combined criteria, and toSql renders the whole statement for one
 * database vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Limit;

import java.util.List;

/**
 * DataAccessMultipleSelectCriteria is the specialized interface that enables the combination of one or more select criteria into a single
 * select statement
 */
public interface DataAccessMultipleSelectCriteria extends DataAccessCriteria {

    public List<DataAccessSelectCriteria> findSelectCriterias();

    public DataAccessMultipleSelectCriteria union(SelectCriteria selectCriteria);

    /**
     * The overloads with a boolean take a distinct flag for that call; the others leave it out.
     */
    public DataAccessMultipleSelectCriteria union(SelectCriteria selectCriteria, boolean distinct);

    public DataAccessMultipleSelectCriteria union(List<SelectCriteria> selectCriterias);

    public DataAccessMultipleSelectCriteria union(List<SelectCriteria> selectCriterias, boolean distinct);

    public DataAccessMultipleSelectCriteria unionAll(SelectCriteria selectCriteria, boolean distinct);

    public DataAccessMultipleSelectCriteria unionAll(SelectCriteria selectCriteria);

    public DataAccessMultipleSelectCriteria unionAll(List<SelectCriteria> selectCriterias, boolean distinct);

    public DataAccessMultipleSelectCriteria unionAll(List<SelectCriteria> selectCriterias);

    public DataAccessMultipleSelectCriteria order(Column column);

    /**
     * Both limit overloads return plain DataAccessCriteria, so they end a chain; every parameter
     * is a boxed Integer or an object reference and may therefore be passed as null.
     */
    public DataAccessCriteria limit(Integer limitOffset, Integer limitStart, Integer limitRowCount, String columnLabel);

    public DataAccessCriteria limit(Integer limitOffset, Integer limitStart, Integer limitRowCount, Condition condition, String columnLabel);

    @Override
    public String toSql(DatabaseVendorType databaseVendorType);

    public Limit getLimit();

    public DataAccessMultipleSelectCriteria setDistinct(boolean distinct);
}
