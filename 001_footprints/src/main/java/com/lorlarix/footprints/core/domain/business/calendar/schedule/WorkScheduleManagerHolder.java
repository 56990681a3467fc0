/*
 * Spring component, registered as "workScheduleManagerHolder", that holds one
 * WorkScheduleManagerDelegate. The delegate is supplied through setService and read back through
 * getService.
 */
package com.lorlarix.footprints.core.domain.business.calendar.schedule;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import org.springframework.stereotype.Component;

@Component("workScheduleManagerHolder")
public class WorkScheduleManagerHolder implements ExternalServiceHolder<WorkScheduleManagerDelegate> {
  private WorkScheduleManagerDelegate _workScheduleManagerDelegate;

  /*
   * (non-Javadoc)
   * 
   * @see com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder#setService(java.lang.Object)
   */
  @Override
  public void setService(WorkScheduleManagerDelegate service) {
    _workScheduleManagerDelegate = service;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder#getService()
   */
  @Override
  public WorkScheduleManagerDelegate getService() {
    // Returns null until setService has been called. A later call to setService replaces the
    // earlier delegate.
    return _workScheduleManagerDelegate;
  }
}
