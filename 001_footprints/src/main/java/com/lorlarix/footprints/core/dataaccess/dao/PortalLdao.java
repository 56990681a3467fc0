/*
 * Reads lightweight portal objects a page at a time with a total count, by name, or from an id
 * list, either sorted by name or as the first one available.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.portal.PortalLwo;

import java.util.List;

public interface PortalLdao extends BaseDao<PortalLwo> {

	List<PortalLwo> findAll(int firstResult, int maxResults);
	
	List<PortalLwo> findByIdsOrderedByName(List<Long> ids);

	PortalLwo getFirstAvailableByIds(List<Long> ids);

	int countAll();
	
	PortalLwo findByName(String name);
}
