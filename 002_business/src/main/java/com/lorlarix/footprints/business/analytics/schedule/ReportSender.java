/*
 * Runs one scheduled report task: it fetches the rendered report over HTTP under a user session,
 * optionally writes it to a folder, emails it as an attachment and returns a status text for the
 * run. call wraps doCall in a SYSTEM component context. doCall runs preRunReport (bean injection,
 * task lookup, session setup, permission checks) and then loadReport (report lookup, empty-report
 * check), and either one ends the run early by returning a non-empty status. The fields
 * _reportScheduledTask, _report and _sessionInfo are filled in that order and read by every later
 * step, so the steps must run in sequence. The finally block of doCall releases the stream and
 * connection and drops any impersonation session it created.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.analytics.ReportSchedulerService;
import com.lorlarix.footprints.business.analytics.ReportsManagementService;
import com.lorlarix.footprints.business.notification.ScheduledTaskNotificationHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskRunDao;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.EmailMessagingItem;
import com.lorlarix.footprints.core.messaging.MessagingService;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.systeminformation.SystemInformationService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;

/**
 * The String returned from call is the detailed status text of the run; the fields below are
 * filled during call, so an instance carries the state of the run it was built for.
 */
public class ReportSender implements Callable<String> {

	private static final Log LOG = LogFactory.getLog();
	private static final String FOLDER_DOES_NOT_EXIST_EXCEPTION = "Folder %s does not exist or not a directory.";
	/**
	 * Multiplies the configured timeout, treated as seconds, into the milliseconds setReadTimeout
	 * expects; for example 30 becomes 30000.
	 */
	private static final int MILLISECONDS = 1000;

	/**
	 * Filled only when init autowires this instance, not by the constructor, so it stays 0 until
	 * preRunReport has run.
	 */
	@Autowired
	@Qualifier("reportSenderConnectionTimeout")
	private int _connectionTimeout;

	/**
	 * The run record passed in; preRunReport also sets it to ERROR and persists it when the task
	 * creator cannot be found.
	 */
	private final ScheduledTaskRun _reportScheduledTaskRun;
	/**
	 * Loaded in preRunReport from the generic task's id; null before that.
	 */
	private ReportScheduledTask _reportScheduledTask;
	/**
	 * Set in loadReport; it stays null if loading fails, which the catch in doCall checks before
	 * reading name and id.
	 */
	private ReportDO _report;
	@Autowired
	private MessagingService _messagingService;

	@Autowired
	private SystemTimeService _systemTimeService;
	@Autowired
	private ReportsManagementService _reportsManagementService;
	@Autowired
	private UserManagementService _userManagementService;
	@Autowired
	private NotificationAdministrationService _notificationConfigurationService;
	@Autowired
	private SystemSessionService _systemSessionService;
	@Autowired
	private ReportSenderHelper _helper;
	@Autowired
	private GenericScheduledTaskRunDao _genericScheduledTaskRunDao;
	@Autowired
	private ReportSchedulerService _reportSchedulerService;
	@Autowired
	private ScheduledTaskNotificationHelper _scheduledTaskNotificationHelper;

	/**
	 * Either a new impersonation session or the caller's existing session; only the impersonation
	 * case is invalidated in doCall's finally.
	 */
	private SystemSessionInfo _sessionInfo;

	@Autowired
	private SystemInformationService _systemInformationService;

	/**
	 * 
	 * @param taskRun: ScheduledTaskRun object containing all information
	 * necessary to run its generic scheduled task
	 */
	public ReportSender(ScheduledTaskRun taskRun) {

		if(taskRun == null) {

			throw new IllegalArgumentException("taskRun cannot be null");
		}

		_reportScheduledTaskRun = taskRun;
	}

	@Override
	public String call() throws Exception {

		// Runs the whole task body under the SYSTEM component context; the session found there
		// decides in preRunReport whether the creator is impersonated.
		SessionContextExecutionCallback<String> callBack = new SessionContextExecutionCallback<String>() {

			@Override
			public String execute() {

				return doCall();
			};
		};

		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
				SystemComponent.SYSTEM, callBack);
	}

	private String doCall() {

		// Declared before the try and given null or empty defaults so the catch and finally can
		// test them; logiUrl stays empty in the error if the failure comes before the link is
		// built.
		URL addr = null;
		HttpURLConnection connection = null;
		InputStream reportContentStream = null;
		String detailedStatus = "";
		String logiUrl = "";

		try {

			LOG.debug("Starting report scheduled task run.");

			// A non-empty value means the task could not be found; it becomes the final status and
			// nothing is fetched.
			String preReportStatus = preRunReport();
			if(!preReportStatus.isEmpty()){
				return preReportStatus;
			}

			// Non-empty when the report is missing or empty while the do-not-email-empty flag is
			// set.
			preReportStatus = loadReport();
			if(!preReportStatus.isEmpty()){
				return preReportStatus;
			}
			
			NotificationConfigurationInfo notificationConfigurationInfo = _notificationConfigurationService.getSystemConfigurationInfo();
			
			// With notifications disabled there is no fetch, no file and no email, and the run
			// returns an empty status.
			if(notificationConfigurationInfo.isNotificationEnabled()){
				logiUrl = _helper.buildReportLink(_report, _reportScheduledTask.getReportFormat(), _sessionInfo.getLocaleCode());
				
				LOG.debug("Report link: {0}", logiUrl);
				
				addr = new URL(logiUrl);

				LOG.debug("Attempting to execute HTTP request.");
				
				connection = (HttpURLConnection) addr.openConnection();
				// Sends the session token as a cookie so the report request runs as the user of
				// _sessionInfo.
				connection.setRequestProperty("Cookie", "SEC_TOKEN=" + _sessionInfo.getToken());
				
				connection.setReadTimeout(_connectionTimeout * MILLISECONDS);			

				connection.connect();
								

				LOG.debug("Connected through HTTP successfully");
				reportContentStream = connection.getInputStream();

				LOG.debug("Got http response");
				// Failures while reading, saving, resolving recipients or sending are logged and
				// swallowed; detailedStatus keeps whatever was set before the failure, such as the
				// saved-file line when only the email failed.
				try{
					byte[] reportContent = IOUtils.toByteArray(reportContentStream);
					
					// Assigned, not appended, so the file line always comes first in the status.
					detailedStatus = saveReportToFile(reportContent);
						
					List<String> recipients = _scheduledTaskNotificationHelper.buildRecipients(_reportScheduledTask.getTaskNotifications());
				
					// With no recipients the status holds only the file line, or is empty if no
					// folder is configured.
					if(!recipients.isEmpty()){
						LOG.debug("Send report as email to {0} recipients.", recipients.size());
						
						EmailMessagingItem message = buildEmailMessage(recipients, reportContent);
						_messagingService.sendMessage(message);
						
						// We only add this to the status message after successful send
						detailedStatus = detailedStatus + String.format("Report was sent to %s recipients.\n", recipients.size());
						
						LOG.debug("Email sent");
					}
				
				}catch(Throwable t){ // Failures here are logged without failing the task run.
					LOG.error(t, "Failed to read report content from HTTP response.");
				}finally{
					// The stream is closed here and again in the outer finally; an error from that
					// second close is caught there.
					reportContentStream.close();
				}
			} else {
				LOG.debug("Email notification is disabled. Not sending any scheduled report.");
			}
		}catch (Throwable t) {
			
			String reportName = "could not get report name"; // Will be used later in the error log message
			String reportId = "could not get report ID"; // Same as above
			if(_report != null){
				reportName = _report.getName();
				reportId = _report.getId().toString();
			}
			LOG.error(t, "Scheduled Report Error");
			throw new ReportSchedulerException(ReportSchedulerErrorCode.FAILED_TO_EXECUTE_REPORT, 
					new String[] {reportName, reportId, logiUrl});
			
		} finally {

			if(reportContentStream != null)
				try{
					reportContentStream.close();
				}catch(Throwable t){
					LOG.error("failed to close report input stream.");
				}
			
			if(connection != null){
				connection.disconnect();
			}
			// Only a session created by preRunReport for impersonation is invalidated, restoring
			// the parent session; an existing user session is left alone.
			if(_sessionInfo != null && _sessionInfo.isImpersonationSession()){
				_systemSessionService.invalidateSessionAndRestoreParentSession(_sessionInfo);
			}

			LOG.debug("End of scheduled report execution");
		}
		// Empty when notifications are disabled, or when no folder is configured and there are no
		// recipients.
		return detailedStatus;
	}

	/**
	 * a method to load information and resources before the report can be executed
	 */
	private String preRunReport(){
		
		// spring beans are injected manually, see init()
		init();
		LOG.debug("Initialization is complete for task.");
		
		String detailedStatus = "";
		// The generic task comes straight from the run record passed to the constructor.
		GenericScheduledTask genericTask = _reportScheduledTaskRun.getScheduledTask();

		if(genericTask == null) {

			LOG.error("Failed to load scheduled task for scheduled task run: {0}", _reportScheduledTaskRun.getId().toString());
			return "Report scheduled task was not found";

		}
		
		LOG.debug("Got generic scheduled task object: "+genericTask.getName());

		// Looks up the report-specific task by the generic task's id.
		_reportScheduledTask = _reportSchedulerService.getReportScheduledTask(genericTask.getId());

		if(_reportScheduledTask == null) {

			LOG.error("Failed to load report scheduled task: {0}", genericTask.getName());
			return "Report scheduled task was not found";

		}

		LOG.debug("Got report scheduled task object.");

		SystemSessionInfo existingSessionInfo = SystemSessionContext.getSessionInfo();

		// In a component session the creator is impersonated, so the report fetch and later steps
		// carry the creator's rights; otherwise the logged-in user's session is reused.
		if(existingSessionInfo.isComponentSession()) {

			LOG.debug("This is a component session so impersonate the scheduled task creator.");

			// The lookup runs in its own SYSTEM component context through getUserById.
			ApplicationUser user = getUserById(_reportScheduledTask.getCreatedBy());

			if(user == null) {

				ReportSchedulerException ex = new ReportSchedulerException(ReportSchedulerErrorCode.CANNOT_FIND_USER_CONTEXT);
				LOG.error(ex.getLocalizedMessage());
				// The ERROR status is persisted on the run record before throwing, because
				// doCall's catch rewraps the exception and the record would otherwise not show
				// this cause.
				_reportScheduledTaskRun.setTaskStatus(ScheduledTaskRunStatus.ERROR);
				_reportScheduledTaskRun.setDetailedStatus(ex.getLocalizedMessage());
				_genericScheduledTaskRunDao.update(_reportScheduledTaskRun);
				throw ex;
			}

			// This session is invalidated in doCall's finally.
			_sessionInfo = _systemSessionService.createImpersonationSession(user.getId());

			LOG.debug("Impersonated user: "+user.getLogin());

		} else {

			LOG.debug("This is already a user session so use existing session of logged in user: "
					+ existingSessionInfo.getUserNameInSystemProfile());
			_sessionInfo = existingSessionInfo;

		}

		LOG.debug("Checking for Service Analytics system role permission.");
		// Both permissions must pass; a failure propagates out of preRunReport into doCall's
		// catch.
		validateServiceAnalyticsPermission(ServiceAnalyticsPermission.SERVICE_ANALYTICS);

		LOG.debug("Checking for Schedule Reports system role permission.");
		validateServiceAnalyticsPermission(ServiceAnalyticsPermission.SCHEDULE_REPORTS);

		LOG.debug("Permissions validation passed.");

		LOG.debug("Report task: {0} (#{1}) is started.", _reportScheduledTask.getName(), _reportScheduledTask.getId().toString());

		// Always empty here; only the missing-task paths above return text.
		return detailedStatus;

	}
	
	/**
	 * Loads the report object and checks with the ReportSenderHelper if the report should be sent (if it's not empty).
	 */
	private String loadReport(){
		
		String detailedStatus = "";
		
		LOG.debug("Loading report object.");
		// The report id comes from the scheduled task loaded in preRunReport.
		_report = _reportsManagementService.getReportById(_reportScheduledTask.getReportId());

		// A missing report ends the task with a status message instead of failing it.
		if(_report == null){
			detailedStatus = detailedStatus + "Report failed to load.";
			LOG.error("Failed to load report for scheduled report task: {0}", _reportScheduledTask.getName());
			return detailedStatus;
		}

		// The empty check runs only when the flag is set, and it uses the task creator's id.
		if (_reportScheduledTask.getDoNotEmailEmptyReport()){
			LOG.debug("Do Not Email Empty Report property is true, so checking for empty report results by running associated saved search.");
			// Execute empty search check
			if (_helper.isReportEmpty(_report, _reportScheduledTask.getCreatedBy())){
				LOG.debug("Saved Search results were empty so exit scheduled report task.");
				// This text becomes the final status, and doCall returns it without fetching or
				// sending anything.
				detailedStatus = detailedStatus + "Report is empty and was not sent.";
				
				return detailedStatus;
			}
			LOG.debug("Saved Search results were not empty so continue with the scheduled report task.");
		}
		
		return detailedStatus;
	}
	
	/**
	 * 
	 * @param permission: validates a given user permission
	 */
	private static Object validateServiceAnalyticsPermission(
			final ServiceAnalyticsPermission permission) {

		// The check runs inside a SYSTEM component context; the returned value is always null, so
		// only an exception from the check matters to callers.
		SessionContextExecutionCallback<Object> callBack = new SessionContextExecutionCallback<Object>() {

			@Override
			public Object execute() {

				SecurityUtils.validateServiceAnalyticsPermission(permission);
				return null;
			};
		};

		return SessionContextExecutionCallbackUtils
				.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
	}

	private void init() {

		ApplicationContext applicationContext = BusinessSpringContext
				.getApplicationContext();

		// manually inject all spring beans into this instance
		applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
	}

	/**
	 * The user lookup is wrapped in a SYSTEM component context, like the permission checks.
	 */
	private ApplicationUser getUserById(final Long userId) {
		
		SessionContextExecutionCallback<ApplicationUser> callBack = new SessionContextExecutionCallback<ApplicationUser>() {

			@Override
			public ApplicationUser execute() {

				return _userManagementService.getUserById(userId);
			};
		};
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
	}
	
	/**
	 * Saves the report to the local file system if the file path is specified in the scheduled report object
	 */
	private String saveReportToFile(byte[] reportContent) throws IOException{
		String detailedStatus = "";
		
		// A null or empty folder name skips saving and yields an empty status.
		if (StringUtils.isEmpty(_reportScheduledTask.getFolderName())) {
			LOG.debug("No file path was found in scheduled task configuration. Skipping save to file.");
			return detailedStatus;
		}

		LOG.debug("Attempting to create file with report results in: " + _reportScheduledTask.getFolderName());

		File outputFolder = new File(_reportScheduledTask.getFolderName());

		// A missing folder or a plain file throws IOException; since this runs in doCall's inner
		// try before recipients are built, the failure is logged and no email is sent.
		if(!outputFolder.isDirectory()) {
			
			// Throw an exception if the output folder is invalid
			LOG.error("Could not find output folder for scheduled report task.");
			throw new IOException(String.format(FOLDER_DOES_NOT_EXIST_EXCEPTION,
					_reportScheduledTask.getFolderName()));
		}

		// Gives a path like folder/<analytics name>-<yyyyMMddHHmm><extension>, joined with a
		// forward slash.
		String filename = _reportScheduledTask.getFolderName() + "/" + buildFileName();

		LOG.debug("Attempting to save report as file to: {0}", filename);

		// FileOutputStream creates the file or overwrites an existing one, so two runs in the same
		// minute produce the same name.
		OutputStream os = new FileOutputStream(filename);
		try{

			os.write(reportContent);

		}catch(Throwable t){ // A failed write is logged and rethrown.

			LOG.error(t, "Failed to write scheduled report file to file path.");
			// Rethrown so the caller skips the status line and the email.
			throw t;

		}finally{
			// Closed on both the success and failure paths.
			os.close();
		}
		
		LOG.debug("Saved report as {0}", filename);
		
		detailedStatus = detailedStatus + String.format("Report saved as %s.\n", filename);
		

		return detailedStatus;
	}
	

	private EmailMessagingItem buildEmailMessage(List<String> recipients, byte[] reportContent){

		LOG.debug("Report recipients: {0}", recipients);
		
		Map<String, byte[]> attachment = new HashMap<>();

		// buildFileName is called again here and reads the clock again, so the attachment name can
		// differ from the saved file's name if the minute changes between the two calls.
		String fileName = buildFileName();
		try{
			attachment.put(fileName, reportContent);
		}catch (Throwable ex) {
			
			LOG.error("Unable to get attachment by its fileName=" + fileName + ". Attachment was not added to the message! Reason: " + StackUtils.getStackTraceSummary(ex));
			attachment.put(fileName, new byte[0]);
			
		}
		
		// The sender details are read from the current system notification configuration each time
		// a message is built.
		NotificationConfigurationInfo notificationConfigurationInfo = _notificationConfigurationService.getSystemConfigurationInfo();
		String defaultReplyToAddress = notificationConfigurationInfo.getDefaultReplyToAddress();
		LOG.debug("ReplyTo Address: {0}", defaultReplyToAddress);
		String defaultFromName = notificationConfigurationInfo.getDefaultFromName();
		LOG.debug("FromName: {0}", defaultFromName);

		// Display name followed by the address in angle brackets
		String fromAddress = String.format("%s <%s>", defaultFromName, defaultReplyToAddress);
		LOG.debug("FromAddress: {0}", fromAddress);

		// The same formatted address fills the first two arguments, and the task name fills the
		// next three.
		EmailMessagingItem message = new EmailMessagingItem(fromAddress, fromAddress, recipients, _reportScheduledTask.getName(), _reportScheduledTask.getName(), _reportScheduledTask.getName(), null, null, attachment);

		LOG.debug("Message: {0}", message.toString());
		return message;


	}

	/**
	 * Builds the report name that will be saved as a file and attached to the email 
	 */
	private String buildFileName(){

		// TODO: investigate why most of this data has to be re-queried
		ReportDO report = _reportsManagementService.getReportById(_reportScheduledTask.getReportId());
		// The report type supplies the analytics name that starts the file name.
		ReportTypeDefinitionVersion reportType = _reportsManagementService.getReportTypeById(report.getReportType());
		DateTime currentDateTime = _systemTimeService.getCurrentUtcDateTime();
		// Uses UTC time at minute precision, so the timestamp always has 12 digits.
		String timestamp = DateTimeZoneUtils.convertDateTimeToString("yyyyMMddHHmm", currentDateTime);

		String reportFilename = reportType.getAnalyticsName();

		reportFilename = reportFilename + "-";
		reportFilename = reportFilename + timestamp;
		// The extension is chosen by the helper from the task's report format.
		reportFilename = reportFilename + _helper.getReportFileNameExtension(_reportScheduledTask.getReportFormat());
		LOG.debug("AttachmentFileName: {0}", reportFilename);
		
		return reportFilename;
	}
	

}
