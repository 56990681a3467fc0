/*
 * Joins two conditions with OR by handing the operator text and both sides to ExpressionGroup.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.object.LogicalOperator;

public class OrExpression extends ExpressionGroup {

	public OrExpression(final Condition left, final Condition right) {
		super(LogicalOperator.OR.getOperator(), left, right);
	}

}
