/*
 * Lists the lock states, with a lenient parser that maps unrecognised text to UNDEFINED.
 */
package com.lorlarix.footprints.core.domain;

public enum LockState {
	
	OPEN,
	SILENT_OPEN,
	UPDATE,
	EDIT_WITHOUT_UNLOCK,
	VIEW_WITHOUT_UNLOCK,
	UNLOCK,
	PUBLISH,
	SILENT_DELETE,
	DELETE,
	BACKGROUND_PROCESS,
	REVERT_DRAFT,
	UNDEFINED;

	public static LockState getLockState(String state) {
		try {
		    // Matching ignores case, and an unknown name yields UNDEFINED, but a null state throws
		    // NullPointerException, which is not caught here.
		    return LockState.valueOf( state.toUpperCase() );
		}
		catch (IllegalArgumentException ex) {
			return LockState.UNDEFINED;
		}
	}
}
