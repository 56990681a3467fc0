package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.business.portal.PortalLwo;

/**
 * A portal as listed, with the file name of its logo.
 */
public class PortalLinfo {

	private PortalLwo _portalLwo;
	private String _logoFileName;

	public PortalLwo getPortalLwo() {
		return _portalLwo;
	}

	public void setPortalLwo(PortalLwo portalLwo) {
		_portalLwo = portalLwo;
	}

	public String getLogoFileName() {
		return _logoFileName;
	}

	public void setLogoFileName(String logoFileName) {
		_logoFileName = logoFileName;
	}
}
