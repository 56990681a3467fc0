/*
 * Lists the kinds of data change an audit can record, each with a short code returned by
 * getDescription; for example, ADDED gives "I" and COLLECTION_REMOVED gives "CD".
 */
package com.lorlarix.footprints.core.domain.audittrail;

public enum DataChangeAction {
	ADDED("I"), UPDATED("U"), REMOVED("D"), COLLECTION_UPDATED("CU"),
	COLLECTION_RECREATED("CR"), COLLECTION_REMOVED("CD"), PROPOSED_UPDATE("PU"), PROPOSED_CREATE("PC");

    private String _description;

    public String getDescription(){
        return _description;
    }

	private DataChangeAction( String description ){
        this._description = description;
	}
}
