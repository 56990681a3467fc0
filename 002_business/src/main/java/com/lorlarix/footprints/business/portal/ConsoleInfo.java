package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.business.portal.Console;

/**
 * A console of a portal; a user-specific console also names the console it was derived from.
 */
public class ConsoleInfo {

	private Console _console;
	private String _sourceSystemName;
	private String _sourceGuid;

	public Console getConsole() {
		return _console;
	}

	public void setConsole(Console console) {
		_console = console;
	}

	public String getSourceSystemName() {
		return _sourceSystemName;
	}

	public void setSourceSystemName(String sourceSystemName) {
		_sourceSystemName = sourceSystemName;
	}

	public String getSourceGuid() {
		return _sourceGuid;
	}

	public void setSourceGuid(String sourceGuid) {
		_sourceGuid = sourceGuid;
	}
}
