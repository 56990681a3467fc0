/*
 * Names one column to sort by and its direction. Equality and hash code use the column name only,
 * so two parameters for the same column but with opposite directions are equal. This matters for
 * sets, contains and remove.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.search.OrderType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class QueryOrderParameter implements Serializable {

    private static final long serialVersionUID = 4852374054321457467L;

    private String _columnName;

    private OrderType _orderType;

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return _columnName;
    }

    /**
     * @param columnName the columnName to set
     */
    public void setColumnName(String columnName) {
        _columnName = columnName;
    }

    /**
     * @return the OrderType
     */
    public OrderType getOrderType() {
        return _orderType;
    }

    /**
     * @param orderType the orderType to set
     */
    public void setOrderType(OrderType orderType) {
        _orderType = orderType;
    }

    public QueryOrderParameter() {
    }

    /**
     * Turns a null direction into ASCENDING here, but the no-argument constructor and setOrderType
     * can still leave the direction null.
     */
    public QueryOrderParameter(String columnName, OrderType orderType) {
        _columnName = columnName;

        if (orderType == null) {
            _orderType = OrderType.ASCENDING;
        }
        else {
            _orderType = orderType;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QueryOrderParameter [_columnName=");
        builder.append(_columnName);
        builder.append(", _orderType=");
        builder.append(_orderType);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Hashes the column name alone so that it stays consistent with equals; a null name still
     * produces a hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_columnName)
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Compares exact classes instead of using instanceof, so an instance of a subclass never
        // equals an instance of this class, even when the column is the same.
        if (obj.getClass() != getClass()) {
            return false;
        }
        QueryOrderParameter rhs = (QueryOrderParameter)obj;
        return new EqualsBuilder()
            .append(_columnName, rhs._columnName)
            .isEquals();
    }
}
