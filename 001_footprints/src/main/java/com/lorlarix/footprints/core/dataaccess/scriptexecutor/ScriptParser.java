/*
 * Turns script text into a list of strings using a parameter map and a database vendor.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;

import java.util.List;
import java.util.Map;

public interface ScriptParser {

	List<String> parseScript(String script, Map<String, String> params, DatabaseVendorType vendor);

}
