/*
 * Contract for a step that reports its outcome as an int: SUCCESS 0 or FAILURE 1.
 */
package com.lorlarix.footprints.tool.translation.command;

public interface Command
{
	static final int SUCCESS = 0;
	static final int FAILURE = 1;
	
	public abstract int execute();
}
