/*
 * Two calendar sync scopes, each with a display string returned by getExternalName; the
 * constructor rejects a null string.
 */
package com.lorlarix.footprints.core.domain.core;

import org.apache.commons.lang3.Validate;

public enum CalendarSyncType {
	
	PERSONAL( "Personal" ),
	PERSONAL_AND_WORKSPACE( "Personal and Workspace" ),
	;
	
	private String _type;
	
	public String getExternalName() {
		return _type;
	}
    
    private CalendarSyncType( String value ) {
    	Validate.notNull( value );
    	_type = value;
    }
}
