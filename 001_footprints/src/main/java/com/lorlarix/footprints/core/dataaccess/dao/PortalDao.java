/*
 * Persists portals, fetches the system portal and counts the portals associated with a console.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.portal.Portal;

public interface PortalDao extends BaseDao<Portal> {

	public Portal findSystemPortal();
	
	Integer countAssociationsWithConsole(long consoleId);
	
}
