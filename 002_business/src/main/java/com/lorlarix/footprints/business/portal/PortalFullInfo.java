package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.business.portal.Portal;

import java.util.ArrayList;
import java.util.List;

/**
 * A portal with its consoles resolved for the current user.
 */
public class PortalFullInfo {

	private Portal _portal;
	private List<ConsoleInfo> _consoleInfos = new ArrayList<>();

	public Portal getPortal() {
		return _portal;
	}

	public void setPortal(Portal portal) {
		_portal = portal;
	}

	public List<ConsoleInfo> getConsoleInfos() {
		return _consoleInfos;
	}
}
