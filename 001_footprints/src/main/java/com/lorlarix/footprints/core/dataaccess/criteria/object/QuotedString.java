/*
 * Renders a string literal: the escaped value wrapped in the vendor's quote sign on both sides.
 * The value is escaped through the helper with the stored operator, so equality and LIKE operands
 * can be escaped differently.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SpecialSymbolsEscapeHelper;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

/**
 * Allows to add quotes for strings pointed after conversion of String value
 */
public class QuotedString implements Matchable {
	
	private final String _string;
	private SimpleOperator _operator;
	
	public String getString() {
		return _string;
	}
	
	public QuotedString(String string, SimpleOperator operator) {
		_string = string;
		_operator = operator;
	}

	@Override
	public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
		// A null vendor falls back to PostgreSQL's quote sign, though the escape helper still
		// receives the null vendor.
		String quoteSign = DatabaseVendorType.POSTGRESQL.getQuoteSign();
		
		if(vendor != null) {
			quoteSign = vendor.getQuoteSign();
		}
		
		builder.build(quoteSign).build(SpecialSymbolsEscapeHelper.escapeForEqualsAndLike(vendor, _string, _operator)).build(quoteSign);
		
	}

	@Override
	public void addReferencedTablesTo(Set<Table> tables) {
		NopUtils.unused(tables);
	}

}
