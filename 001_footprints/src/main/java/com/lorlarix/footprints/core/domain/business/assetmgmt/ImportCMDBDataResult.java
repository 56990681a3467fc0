/*
 * Serializable result pairing a URL with a file name; both start null and are stored exactly as
 * the setters receive them, with no checks.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

public class ImportCMDBDataResult implements Serializable {

	private static final long serialVersionUID = -1943638170990513575L;

	private String _url;
	private String _fileName;
	
	public String getUrl() {
		return _url;
	}
	public void setUrl(String url) {
		this._url = url;
	}
	
	public String getFileName() {
		return _fileName;
	}
	public void setFileName(String fileName) {
		this._fileName = fileName;
	}

}
