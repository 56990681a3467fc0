/*
 * Abstract AuditEntry subtype for message entries, adding no state of its own.
 */
package com.lorlarix.footprints.core.domain.audittrail;

public abstract class AuditEntryMessage extends AuditEntry {

	private static final long serialVersionUID = -5579583957267699268L;

}
