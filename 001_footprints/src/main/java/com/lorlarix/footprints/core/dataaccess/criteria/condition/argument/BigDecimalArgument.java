/*
 * Numeric argument that writes the BigDecimal's toString form unquoted into the SQL.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

import java.math.BigDecimal;

public class BigDecimalArgument extends CommonArgument {

	public BigDecimalArgument(BigDecimal argumentValue) {
		super(argumentValue);
	}
}
