/*
 * Renders a binary arithmetic expression as the left operand, then the operator symbol, then the
 * right operand.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

public class ArithmeticArgument extends Argument {

    private ArithmeticOperator _operator;
    private Matchable _leftArgument;
    private Matchable _rightArgument;

    public ArithmeticArgument(Matchable leftArgument, ArithmeticOperator operator, Matchable rightArgument) {
        _leftArgument = leftArgument;
        _rightArgument = rightArgument;
        _operator = operator;
    }

    /**
     * No parentheses or spaces are added. ADD between columns t.x and t.y gives "t.x+t.y", and
     * nested expressions rely on SQL operator precedence.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        _leftArgument.buildSql(builder, vendor);
        builder.build(_operator.getOperator(vendor));
        _rightArgument.buildSql(builder, vendor);
    }
}
