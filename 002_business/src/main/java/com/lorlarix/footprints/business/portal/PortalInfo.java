package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.business.portal.Portal;

/**
 * A portal, whether it is the default one, and the file name of its logo.
 */
public class PortalInfo {

	private Portal _portal;
	private boolean _default;
	private String _logoFileName;

	public Portal getPortal() {
		return _portal;
	}

	public void setPortal(Portal portal) {
		_portal = portal;
	}

	public boolean isDefault() {
		return _default;
	}

	public void setDefault(boolean isDefault) {
		_default = isDefault;
	}

	public String getLogoFileName() {
		return _logoFileName;
	}

	public void setLogoFileName(String logoFileName) {
		_logoFileName = logoFileName;
	}
}
