/*
 * Persists external appointment information, found singly by external id or by string internal id,
 * or listed for a user id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;

import java.util.List;

public interface PimAppointmentInformationDao extends BaseDao<PimAppointmentInformation> {

	PimAppointmentInformation findByExternalId(String externalId);

	PimAppointmentInformation findByInternalId(String internalId);

	List<PimAppointmentInformation> findByUserId(long userId);

}
