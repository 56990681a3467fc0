/*
 * Base for arguments written straight into SQL as their string form, with no quoting, no escaping
 * and no vendor-specific handling.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Argument;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public abstract class CommonArgument extends Argument {


	/**
	 * Held exactly as given; a null value reaches the builder and is written as the text null.
	 */
	private final Object _argumentValue;

	protected CommonArgument(Object argumentValue) {
		_argumentValue = argumentValue;
	}

	@Override
	public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
		NopUtils.unused(vendor);
		builder.build(_argumentValue);
	}
}
