/*
 * Writes a trimmed string value into SQL, either as a quoted and escaped literal or verbatim when
 * it looks like a call to a known SQL function. quote makes the choice through computeWithQuotes
 * and escapes through SpecialSymbolsEscapeHelper. The optional operator is passed along so that
 * LIKE patterns get their wildcards escaped, and on SQL Server the literal gets the N prefix that
 * marks Unicode text.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

import com.lorlarix.footprints.core.dataaccess.criteria.SpecialSymbolsEscapeHelper;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Argument;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SqlFunction;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.apache.commons.lang3.StringUtils;

public class StringArgument extends Argument {

	private final String _argumentValue;

	/**
	 * Null unless the two-argument constructor is used; every vendor routine that checks the
	 * operator treats null as a non-LIKE comparison.
	 */
	private SimpleOperator _operator;

	public StringArgument(String argumentValue) {
		_argumentValue = StringUtils.trim(argumentValue);
	}

	public StringArgument(String argumentValue, SimpleOperator operator) {
		_argumentValue = StringUtils.trim(argumentValue);
		_operator = operator;
	}

	protected String quote(final DatabaseVendorType vendor, final String string) {
		// A null value, which is also what trim returns for null input, is written as the bare SQL
		// keyword null.
		if(string == null)
			return "null";

		boolean withQuotes = computeWithQuotes(string);

		StringBuilder str = new StringBuilder();
		String escapedString = string;
		if (withQuotes) {
			// With Postgres and no operator, O'Brien is written as 'O''Brien'; on SQL Server the
			// same value is written as N'O''Brien'.
			escapedString = SpecialSymbolsEscapeHelper.escapeForEqualsAndLike(vendor, string, _operator);

			if (DatabaseVendorType.SQLSERVER.equals(vendor))
				str.append("N'");
			else
				str.append("'");
		}

		// In the function case the text is appended as given, with no escaping.
		str.append(escapedString);

		if(withQuotes)
			str.append('\'');

		return str.toString();
	}

	private boolean computeWithQuotes(String string) {
		boolean withQuotes = true;
		// StringUtils.split drops empty tokens, so NAME(x) splits into NAME and x) and NAME is
		// looked up as a SqlFunction constant. The lookup is case-sensitive. Text without a
		// bracket yields one token and stays quoted, and an empty string yields no tokens and is
		// written as ''.
		String[] splitted = StringUtils.split(string, "(");
		if(splitted.length > 1) {
			SqlFunction func = null;
			try {
				func = SqlFunction.valueOf(splitted[0]);
			} catch (IllegalArgumentException ex) {
				// An unknown name is not an error; it only leaves the value quoted.
				NopUtils.unused(ex);
			}

			if(func != null)
				withQuotes = false;
		}
		return withQuotes;
	}

	@Override
	public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
		builder.build(quote(vendor, _argumentValue));
	}
}
