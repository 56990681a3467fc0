/*
 * Publishes a fixed, read-only list with the names of four reserved date fields that track an
 * item's lifecycle, exposed both as a constant and through an instance getter.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.search.query.ReservedFieldName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  Holder class for the lifecycle fields name list
 */
public class RuleLifeCycleFieldsHolder {

	
	/**
	 * A double-brace initializer fills an anonymous ArrayList subclass, and the wrapper makes
	 * later add or remove calls throw UnsupportedOperationException.
	 */
	public static final List<String> FIELDS = Collections.unmodifiableList(new ArrayList<String>(){
	    private static final long serialVersionUID = 1187630930076757886L;

	    {
	    add(ReservedFieldName.DATE_RESPONDED.name());
	    add(ReservedFieldName.DATE_ACTIVATED.name());
	    add(ReservedFieldName.DATE_RESOLVED.name());
	    add(ReservedFieldName.DATE_CLOSED.name());
	    }
	});
	
	public List<String> getfields(){
		return FIELDS;
	}
}
