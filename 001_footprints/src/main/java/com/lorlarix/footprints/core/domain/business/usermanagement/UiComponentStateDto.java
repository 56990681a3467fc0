/*
 * Serializable carrier that pairs a component state id with its state string. It has a no-argument
 * constructor and setters, so it can also be filled one property at a time.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import java.io.Serializable;

public class UiComponentStateDto implements Serializable {

	private static final long serialVersionUID = 8041812952489504085L;
	
	private String _id;
	private String _state; 
	
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}
	public String getState() {
		return _state;
	}

	public void setState( String state ) {
		this._state = state;
	}
	
	public UiComponentStateDto(String id, String state) {
		_id = id;
		_state = state;
	}
	
	public UiComponentStateDto() {
		
	}

}
