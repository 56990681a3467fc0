package com.lorlarix.footprints.business.notification.template;

/**
 * A keyword as offered to a template editor: its display label and its id.
 */
public class KeywordData {

	private final String _label;
	private final String _id;

	public KeywordData(String label, String id) {
		_label = label;
		_id = id;
	}

	public String getLabel() {
		return _label;
	}

	public String getId() {
		return _id;
	}
}
