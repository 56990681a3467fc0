/*
 * Renders a BETWEEN range test on either a matchable operand or a bracketed sub-select, with lower
 * and upper bounds that are themselves matchables. Each constructor assigns one of _operand and
 * _select and leaves the other unset. The typed constructors wrap raw numbers, BigDecimals and
 * date-times in the matching argument classes, so numeric bounds are written unquoted and date
 * bounds are written quoted.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.BigDecimalArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.DateTimeArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.FloatArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.IntegerArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Matchable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.math.BigDecimal;
import java.util.Set;

import org.joda.time.base.BaseDateTime;

public class BetweenExpression implements Condition {

	private Matchable _operand;
	private DataAccessCriteria _select;
    private final Matchable _lowerArgument;
    private final Matchable _upperArgument;

    public BetweenExpression(final Matchable operand, final Matchable lowerArgument, final Matchable upperArgument) {
        _operand = operand;
        _lowerArgument = lowerArgument;
        _upperArgument = upperArgument;
    }

    public BetweenExpression(final DataAccessCriteria operand, final Matchable lowerArgument, final Matchable upperArgument) {
    	_select = operand;
    	_lowerArgument = lowerArgument;
    	_upperArgument = upperArgument;
    }

    /**
     * BigDecimal bounds are written in their toString form without quotes.
     */
    public BetweenExpression(final Matchable operand, final BigDecimal lower, final BigDecimal upper) {
        this(operand, new BigDecimalArgument(lower), new BigDecimalArgument(upper));
    }

	/**
	 * The first date is passed on as the lower bound and is written after BETWEEN; the second is
	 * written after AND.
	 */
	public BetweenExpression(final Matchable operand, final BaseDateTime upper, final BaseDateTime lower) {
		this(operand, new DateTimeArgument(upper), new DateTimeArgument(lower));
	}

	/**
	 * As with the operand form, the first date lands after BETWEEN and the second after AND.
	 */
	public BetweenExpression(final DataAccessCriteria operand, final BaseDateTime upper, final BaseDateTime lower) {
		this(operand, new DateTimeArgument(upper), new DateTimeArgument(lower));
	}

	public BetweenExpression(final Matchable operand, final double lower, final double upper) {
		this(operand, new FloatArgument(lower), new FloatArgument(upper));
	}

	public BetweenExpression(final Matchable operand, final long lower, final long upper) {
		this(operand, new IntegerArgument(lower), new IntegerArgument(upper));
	}

	/**
	 * Only a plain operand contributes tables; neither bound is asked for its tables.
	 */
	@Override
    public void addReferencedTablesTo(final Set<Table> tables) {
		// a sub-select operand leaves _operand unset
		if(_operand != null)
        	_operand.addReferencedTablesTo(tables);
    }

    @Override
    public void buildSql(SqlStringBuilder builder, final DatabaseVendorType vendor) {
		// Operand x with IntegerArgument bounds 1 and 10 yields x BETWEEN 1 AND 10, while a
		// sub-select operand yields (sub-select SQL) BETWEEN 1 AND 10.
		if(_operand != null)
        	_operand.buildSql(builder, vendor);
		else if(_select != null) {
			builder.build("(");
			_select.buildSql(builder, vendor);
			builder.build(")");
		}
        builder.build(" BETWEEN ");
        _lowerArgument.buildSql(builder, vendor);
        builder.build(" AND ");
        _upperArgument.buildSql(builder, vendor);
    }
}
