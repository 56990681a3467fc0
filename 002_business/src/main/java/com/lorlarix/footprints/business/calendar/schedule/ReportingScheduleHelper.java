/*
 * Keeps a ReportingSchedule record in step with a schedule collection item. Adding creates a
 * record keyed by the item's id, updating copies the name and time-zone region onto the existing
 * record, and removing deletes the record's actual periods and then the record itself. Each add or
 * update resolves the item's time-zone id to a region through the TimeZoneProvider and stores the
 * region's name rather than the raw id. Update and remove find the record by that same item id, so
 * they expect addReportingSchedule to have run for the item first.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import com.lorlarix.footprints.core.dataaccess.dao.ReportingScheduleDao;
import com.lorlarix.footprints.core.dataaccess.dao.ScheduleActualPeriodDao;
import com.lorlarix.footprints.core.domain.business.ReportingSchedule;
import com.lorlarix.footprints.core.domain.business.ScheduleActualPeriod;
import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.CalType;
import com.lorlarix.footprints.core.systemtime.TimeZoneProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportingScheduleHelper {

    @Autowired
    private ReportingScheduleDao  _reportingScheduleDao;

    @Autowired
    private ScheduleActualPeriodDao _scheduleActualPeriodDao;

    @Autowired
    private TimeZoneProvider _timeZoneProvider;

    public void addReportingSchedule(ScheduleCollectionItem scheduleCollectionItem,
                                     HomeCollectionItem ownerCalendar) {
        String timeZoneId = scheduleCollectionItem.getTimeZoneId();
        TimeZoneRegion timeZoneRegion = _timeZoneProvider.getTimeZoneRegionForTimeZoneId(timeZoneId, true);

        ReportingSchedule reportingSchedule = new ReportingSchedule();
        reportingSchedule.setTimeZoneRegionName(timeZoneRegion.getName());

        // Personal calendars give a PERSONAL record tied to the owner's user id; any other
        // calendar gives a WORKSPACE record with no user id set.
        if (ownerCalendar.isPersonal()) {
            reportingSchedule.setType(CalType.PERSONAL);
            reportingSchedule.setUserId(ownerCalendar.getOwner());
        } else {
            reportingSchedule.setType(CalType.WORKSPACE);
        }
        reportingSchedule.setName(scheduleCollectionItem.getName());
        // The item's id becomes the key that findByScheduleCollectionId uses later in update and
        // remove.
        reportingSchedule.setScheduleId(scheduleCollectionItem.getId());

        _reportingScheduleDao.add(reportingSchedule);
    }

    public void updateReportingSchedule(ScheduleCollectionItem scheduleCollectionItem) {
        String timeZoneId = scheduleCollectionItem.getTimeZoneId();
        TimeZoneRegion timeZoneRegion = _timeZoneProvider.getTimeZoneRegionForTimeZoneId(timeZoneId, true);
        List<ReportingSchedule> reportingSchedules =
            _reportingScheduleDao.findByScheduleCollectionId(scheduleCollectionItem.getId());
        // Only the first match is changed; an empty result makes get(0) throw
        // IndexOutOfBoundsException, so a record must already exist for the item.
        ReportingSchedule reportingSchedule = reportingSchedules.get(0);
        reportingSchedule.setName(scheduleCollectionItem.getName());
        reportingSchedule.setTimeZoneRegionName(timeZoneRegion.getName());
        _reportingScheduleDao.update(reportingSchedule);
    }

    public void removeReportingSchedule(ScheduleCollectionItem scheduleCollectionItem) {
        List<ReportingSchedule> reportingSchedules =
                _reportingScheduleDao.findByScheduleCollectionId(scheduleCollectionItem.getId());
        ReportingSchedule reportingSchedule = reportingSchedules.get(0);
        // Actual periods are looked up by this record's id, so they are removed before the record
        // itself, leaving none tied to a deleted schedule.
        removeSchedualActualPeriods(reportingSchedule);
        _reportingScheduleDao.remove(reportingSchedule);
    }

    private void removeSchedualActualPeriods(ReportingSchedule reportingSchedule) {
        List<ScheduleActualPeriod> scheduleActualPeriods =
                _scheduleActualPeriodDao.findByScheduleId(reportingSchedule.getId());
        for (ScheduleActualPeriod scheduleActualPeriod : scheduleActualPeriods) {
            _scheduleActualPeriodDao.remove(scheduleActualPeriod);
        }
    }

}
