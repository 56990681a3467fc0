package com.lorlarix.footprints.business.calendar.pimsync;

import org.springframework.stereotype.Repository;

/**
 * DefaultExchangeRecordDao class. The interface declares no members: the Exchange copies of
 * appointments and tickets are kept through PimAppointmentInformationDao and
 * PimRecordInformationDao, so this bean has nothing to store.
 */
@Repository
public class DefaultExchangeRecordDao implements ExchangeRecordDao {
}
