/*
 * Records one history event of an item: its date and action as plain strings, and the FieldChange
 * entries it caused. The change list starts empty and is returned live. The date is a string, so
 * its format is not checked here.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import com.lorlarix.footprints.business.container.history.FieldChange;

import java.util.ArrayList;
import java.util.List;

/**
 * One history event of an item and the field changes it made.
 */
public class ItemHistoryEvent {

	private String _date;
	private String _action;
	private List<FieldChange> _fieldsChange = new ArrayList<>();

	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		_date = date;
	}

	public String getAction() {
		return _action;
	}

	public void setAction(String action) {
		_action = action;
	}

	public List<FieldChange> getFieldsChange() {
		return _fieldsChange;
	}

	public void setFieldsChange(List<FieldChange> fieldsChange) {
		_fieldsChange = fieldsChange;
	}
}
