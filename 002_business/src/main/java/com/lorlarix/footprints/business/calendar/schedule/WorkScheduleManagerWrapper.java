/*
 * Exposes WorkScheduleManager through the WorkScheduleManagerDelegate interface and publishes
 * itself in the holder bean qualified as "workScheduleManagerHolder". Code that reaches the
 * delegate through that holder therefore gets the manager's answers. Each method passes its
 * arguments straight through and returns the manager's result unchanged.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleManagerDelegate;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class WorkScheduleManagerWrapper implements WorkScheduleManagerDelegate {

    @Autowired
    @Qualifier("workScheduleManagerHolder")
    private ExternalServiceHolder<WorkScheduleManagerDelegate> _externalServiceHolder;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    /**
     * Runs once after both fields are injected, so the holder is handed this bean only when the
     * manager it forwards to is already set.
     */
    @PostConstruct
    public void init() {
        _externalServiceHolder.setService(this);
    }

    @Override
    public ScheduleCollectionItem getWorkScheduleForContainer(Long containerId) {
        return _workScheduleManager.getWorkScheduleForContainer(containerId);
    }

    @Override
    public ScheduleCollectionItem getDefaultSystemWorkSchedule() {
        return _workScheduleManager.getDefaultSystemWorkSchedule();
    }

    @Override
    public DateTime calculateEndDate(String workScheduleUid, DateTime startDate, long duration) {
        return _workScheduleManager.calculateEndDate(workScheduleUid, startDate, duration);
    }

    @Override
    public DateTime calculateStartDate(String workScheduleUid, DateTime endDate, long duration) {
        return _workScheduleManager.calculateStartDate(workScheduleUid, endDate, duration);
    }

}
