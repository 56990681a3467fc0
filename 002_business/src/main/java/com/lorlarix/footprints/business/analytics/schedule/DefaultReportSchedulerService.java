/*
 * Manages report schedules: it checks notification email addresses, stamps the creator and
 * creation time, stores schedules through the report scheduled task DAO and keeps the task
 * scheduler's planned runs in step with them. Adding saves the schedule and then asks the task
 * scheduler for its first run. Updating saves the schedule, clears its future runs and then
 * schedules a new first run. Lookups go straight to the DAO, and copying builds a new schedule
 * from a stored one and saves it. An invalid email address is reported by returning null rather
 * than by throwing.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.business.analytics.ReportSchedulerService;
import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskRunDao;
import com.lorlarix.footprints.core.dataaccess.dao.ReportScheduledTaskDao;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskNotification;
import com.lorlarix.footprints.core.taskmanagement.generic.TaskSchedulerService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("reportSchedulerService")
public class DefaultReportSchedulerService implements ReportSchedulerService {

	@Autowired
	private ReportScheduledTaskDao _reportScheduledTaskDao;

	@Autowired
	private SystemTimeService _systemTimeService;

	@Autowired
	private GenericScheduledTaskRunDao _genericScheduledTaskRunDao;

	@Autowired
	private TaskSchedulerService _taskSchedulerService;

	private static final String EMAIL_VALIDATION_PATTERN = "^(([a-zA-Z0-9'_\\.\\-\\&]++\\@([a-zA-Z0-9'\\-]++\\.)++[a-zA-Z0-9']{2,}+)(\\s*+[;,]\\s*+|\\s++|\\s*+$))++$";

	private static final Log LOG = LogFactory.getLog();

	@ValidatePermission(analytics = ServiceAnalyticsPermission.SCHEDULE_REPORTS)
	public ReportScheduledTask addReportScheduledTask(ReportScheduledTask reportScheduledTask) {
		// Throws NullPointerException on a null task. The notification set must also be non-null,
		// because validateEmail iterates over it.
		Validate.notNull(reportScheduledTask);

		if (!validateEmail(reportScheduledTask.getTaskNotifications())) {
			LOG.error("Value does not match email pattern. Invalid Email Address");
			return null;
		}

		// These are set before saving so the stored row carries them; any values the caller
		// supplied are overwritten.
		reportScheduledTask.setCreatedBy(SystemSessionContext.getUserIdOrComponentId());
		reportScheduledTask.setCreationDate(_systemTimeService.getCurrentUtcDateTime());

		ReportScheduledTask savedReportScheduledTask = _reportScheduledTaskDao.add(reportScheduledTask);

		// The instance returned by the DAO, not the argument, is passed to the scheduler and
		// returned.
		_taskSchedulerService.scheduleInitialTaskRunForTask(savedReportScheduledTask);

		return savedReportScheduledTask;
	}

	/**
	 * Returns false at the first notification whose address is non-empty and fails the pattern.
	 * Null or empty addresses are skipped, so an empty set, or a set holding only such entries,
	 * passes.
	 */
	private boolean validateEmail(Set<ScheduledTaskNotification> taskNotifications) {

		for (ScheduledTaskNotification taskNotification : taskNotifications) {
			String emailAddress = taskNotification.getEmailAddress();
			if (emailAddress != null && !emailAddress.isEmpty() && !emailAddress.matches(EMAIL_VALIDATION_PATTERN)) {
				return false;
			}
		}

		return true;

	}

	@ValidatePermission(analytics = ServiceAnalyticsPermission.SCHEDULE_REPORTS)
	public ReportScheduledTask updateReportScheduledTask(ReportScheduledTask reportScheduledTask) {

		// Without an id there is no stored schedule to update, so null is returned before any
		// validation or saving.
		if (reportScheduledTask == null || reportScheduledTask.getId() == null) {
			return null;
		}

		if (!validateEmail(reportScheduledTask.getTaskNotifications())) {
			LOG.error("Value does not match email pattern. Invalid Email Address");
			return null;
		}

		// The save comes first so the runs rebuilt below come from the updated schedule. Future
		// runs are deleted before the first run is scheduled, so the new first run is not removed
		// along with them.
		ReportScheduledTask newReportScheduledTask = _reportScheduledTaskDao.update(reportScheduledTask);

		// remove all future runs for this schedule first
		_taskSchedulerService.deleteFutureScheduledRunsForTask(newReportScheduledTask.getId());
		// create the initial run
		_taskSchedulerService.scheduleInitialTaskRunForTask(newReportScheduledTask);

		return newReportScheduledTask;
	}

	@Override
	public ReportScheduledTask getReportScheduledTask(Long id) {
		// A null id returns null without calling the DAO.
		if (id == null) {
			return null;
		}

		return _reportScheduledTaskDao.findById(id);
	}

	@ValidatePermission(analytics = ServiceAnalyticsPermission.SCHEDULE_REPORTS)
	public ReportScheduledTask copy(Long id) {

		// Fields are copied one by one into a new instance whose id is not set here. Creation date
		// and creator come from the source schedule, not from the current session.
		ReportScheduledTask copiedSchedule = new ReportScheduledTask();

		ReportScheduledTask reportSchedule = _reportScheduledTaskDao.findById(id);
		copiedSchedule.setName(reportSchedule.getName());
		copiedSchedule.setDescription(reportSchedule.getDescription());
		copiedSchedule.setTaskType(reportSchedule.getTaskType());
		copiedSchedule.setScheduleType(reportSchedule.getScheduleType());
		copiedSchedule.setRecurrType(reportSchedule.getRecurrType());
		copiedSchedule.setBeginDate(reportSchedule.getBeginDate());
		copiedSchedule.setRecurHour(reportSchedule.getRecurHour());
		copiedSchedule.setRecurMinute(reportSchedule.getRecurMinute());
		copiedSchedule.setRecurDaysOfWeek(reportSchedule.getRecurDaysOfWeek());
		copiedSchedule.setRecurDaysOfMonth(reportSchedule.getRecurDaysOfMonth());
		copiedSchedule.setCreationDate(reportSchedule.getCreationDate());
		copiedSchedule.setCreatedBy(reportSchedule.getCreatedBy());
		copiedSchedule.setTaskNotifications(reportSchedule.getTaskNotifications());
		copiedSchedule.setReportId(reportSchedule.getReportId());
		copiedSchedule.setReportFormat(reportSchedule.getReportFormat());
		copiedSchedule.setFolderName(reportSchedule.getFolderName());
		copiedSchedule.setDoNotEmailEmptyReport(reportSchedule.getDoNotEmailEmptyReport());

		// Only the DAO add runs; unlike addReportScheduledTask, no first task run is scheduled for
		// the copy here.
		return _reportScheduledTaskDao.add(copiedSchedule);
	}
}
