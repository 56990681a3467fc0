/*
 * Runs a named script, given as text or a stream, with a stop-on-error flag and parameters, or all
 * item-level scripts for a subtype under a path.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;

import java.io.InputStream;

public interface ScriptExecutor {
	void execute(String scriptName, Boolean stopOnError,String script, ParameterToValue... params);

	void execute(String scriptName, Boolean stopOnError,InputStream script, ParameterToValue... params);

	void executeAllItemLevelScripts(DefinitionSubtype subtype, String path, ParameterToValue... params);
}
