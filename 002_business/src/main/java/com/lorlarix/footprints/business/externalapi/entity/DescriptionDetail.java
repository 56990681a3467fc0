package com.lorlarix.footprints.business.externalapi.entity;

/**
 * One description entry: its text, when and by whom it was written.
 */
public class DescriptionDetail {

	private String _data;
	private String _stamp;
	private String _userName;

	public String getData() {
		return _data;
	}

	public void setData(String data) {
		_data = data;
	}

	public String getStamp() {
		return _stamp;
	}

	public void setStamp(String stamp) {
		_stamp = stamp;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}
}
