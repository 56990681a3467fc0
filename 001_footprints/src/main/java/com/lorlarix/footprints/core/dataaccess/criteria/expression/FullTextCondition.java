/*
 * Collects columns and search terms for a full-text match, then hands them with a negation flag to
 * FullTextConditionBuilder when SQL is built. The addSearch overloads accumulate terms in one
 * StringExpression. The overloads that take a StringExpression replace it with a whole new one
 * instead. Columns are kept sorted and de-duplicated, and buildSql requires at least one.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.DataAccessServiceErrorCode;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.LogicalOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class FullTextCondition implements Condition {

	/**
	 * The TreeSet orders columns by their natural ordering, so a column that compares equal to one
	 * already present is dropped.
	 */
	private final SortedSet<Column> _matchableColumns = new TreeSet<Column>();
	private StringExpression _expression = new StringExpression();
    /**
     * Applies to the whole expression handed to the builder, including terms added before it was
     * set.
     */
    private boolean _notExpression;

    public FullTextCondition addColumn(final Column column) {
		_matchableColumns.add(column);
        return this;
    }

    public FullTextCondition addSearch(final Object searchString, SearchOperator operator) {
        // A map is read as term to logical operator. Each key becomes a term whose search operator
        // comes from SearchOperator.getSearchOperator, and terms are added in the map's iteration
        // order. For a map the operator parameter is ignored.
        if(searchString instanceof Map) {
            Map<String, LogicalOperator> map = (Map<String, LogicalOperator>) searchString;
            for (Map.Entry<String, LogicalOperator> entry: map.entrySet()) {
                _expression.add(SearchOperator.getSearchOperator(entry.getValue()), entry.getKey(), false);
            }
        } else {
            _expression.add(operator, searchString, false);
        }
		return this;
	}

	public FullTextCondition addSearch(final Object searchString) {
        if(searchString instanceof Map) {
            Map<String, LogicalOperator> map = (Map<String, LogicalOperator>) searchString;
            for (Map.Entry<String, LogicalOperator> entry: map.entrySet()) {
                _expression.add(SearchOperator.getSearchOperator(entry.getValue()), entry.getKey(), false);
            }
        } else {
            // A non-map value is added without an explicit operator.
            _expression.add(searchString, false);
        }
        return this;
	}

    public FullTextCondition addSearch(StringExpression stringExpression) {
        // Replaces any terms added so far instead of merging with them.
        _expression = stringExpression;
        return this;
    }

    public FullTextCondition addNotContainsSearch(StringExpression stringExpression) {
        // Replaces the expression as above and marks all of it as negated.
        _expression = stringExpression;
        _notExpression = true;
        return this;
    }

	public FullTextCondition addNotContainsSearch(Object searchString) {
        // Adds to the current expression, so any earlier positive terms fall under the same
        // negation.
        _expression.add(searchString, false);
		_notExpression = true;
        return this;
	}

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        for (Column column: _matchableColumns)
            column.addReferencedTablesTo(tables);
    }

	@Override
	public void buildSql(SqlStringBuilder builder, final DatabaseVendorType vendor) {
		// Without columns there is nothing to match against, so building fails with a
		// value-not-specified error instead of writing SQL.
		if (_matchableColumns.isEmpty())
			throw new DataAccessServiceException(DataAccessServiceErrorCode.VALUE_IS_NOT_SPECIFIED_FOR_CONDITION,
					new Object[]{"column", "full text index"});

		FullTextConditionBuilder fullTextBuilder = new FullTextConditionBuilder(_matchableColumns, _expression, _notExpression);
		fullTextBuilder.buildSql(builder, vendor);
	}
}
