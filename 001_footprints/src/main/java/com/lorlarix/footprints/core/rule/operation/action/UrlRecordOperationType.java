/*
 * Maps each record operation to the relative path segment it uses, read through getStringAction;
 * for example, EDIT gives "runtimecontainer/edit".
 */
package com.lorlarix.footprints.core.rule.operation.action;

public enum UrlRecordOperationType {
	CREATE("runtimecontainer/create"),
	EDIT("runtimecontainer/edit"),
	VIEW("runtimecontainer/view"),
	LIST("runtimecontainer/list");
	
	private String _stringAction;
	private UrlRecordOperationType(String stringAction){
		_stringAction = stringAction;
	}
	
	public String getStringAction(){
		return _stringAction;
	}
}
