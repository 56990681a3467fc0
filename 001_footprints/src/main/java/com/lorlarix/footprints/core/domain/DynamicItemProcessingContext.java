/*
 * Carries processing options for dynamic items: a single flag saying whether to validate the
 * contact primary key, which a new context sets to true.
 */
package com.lorlarix.footprints.core.domain;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DynamicItemProcessingContext {

	private boolean _doValidateContactPrimaryKey;

	public boolean getDoValidateContactPrimaryKey() {
		return _doValidateContactPrimaryKey;
	}

	public void setDoValidateContactPrimaryKey(
			boolean doValidateContactPrimaryKey) {
		this._doValidateContactPrimaryKey = doValidateContactPrimaryKey;
	}

	public DynamicItemProcessingContext() {
		// Defaults the flag to true, so a caller that wants to skip validation must call
		// setDoValidateContactPrimaryKey(false).
		initDefaultContext();
	}

	private void initDefaultContext() {
		this._doValidateContactPrimaryKey = true;
	}

	@Override
	public String toString() {
		return ( new ToStringBuilder(this)
				.append( "doValidateContactPrimaryKey", _doValidateContactPrimaryKey )
				.toString() );
	}

}
