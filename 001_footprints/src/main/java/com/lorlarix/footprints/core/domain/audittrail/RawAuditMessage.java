/*
 * A message entry that carries one raw text string on top of what AuditEntryMessage holds. It is
 * filled through the one-argument constructor or setMessage.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;

@NotAuditable
public class RawAuditMessage extends AuditEntryMessage {

    private static final long serialVersionUID = 9002802778264741293L;

    private Long _id;

    private String _message;

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    public RawAuditMessage(){}
    /**
     * Sets only the message; everything inherited keeps its default.
     */
    public RawAuditMessage(String message){
        this._message = message;
    }
}
