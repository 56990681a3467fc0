package com.lorlarix.footprints.business.portal;

/**
 * A stored portal logo: its GUID and file name.
 */
public class UploadPortalLogoInfo {

	private String _logoGuid;
	private String _logoFileName;

	public String getLogoGuid() {
		return _logoGuid;
	}

	public void setLogoGuid(String logoGuid) {
		_logoGuid = logoGuid;
	}

	public String getLogoFileName() {
		return _logoFileName;
	}

	public void setLogoFileName(String logoFileName) {
		_logoFileName = logoFileName;
	}
}
