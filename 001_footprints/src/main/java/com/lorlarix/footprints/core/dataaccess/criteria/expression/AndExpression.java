/*
 * Joins two conditions with the AND keyword inside brackets by reusing ExpressionGroup's
 * rendering.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.object.LogicalOperator;

public class AndExpression extends ExpressionGroup {

	public AndExpression(final Condition left, final Condition right) {
		super(LogicalOperator.AND.getOperator(), left, right);
	}
}
