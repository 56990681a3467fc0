/*
 * Produces a string-to-string map, either alone or from given key/value pairs.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import java.util.Map;

public interface ParameterValueProvider {
	Map<String, String> buildMap();

	Map<String, String> buildMap(ParameterToValue... params);
}
