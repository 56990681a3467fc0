/*
 * Persists external record information, found by external id or by the item, definition and type
 * configuration ids together.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.externaldata.PimRecordInformation;

public interface PimRecordInformationDao extends BaseDao<PimRecordInformation> {

	PimRecordInformation findByExternalId(String externalId);
	
	PimRecordInformation findByInternalId(long itemId, long definitionId, long typeConfigurationId);

}
