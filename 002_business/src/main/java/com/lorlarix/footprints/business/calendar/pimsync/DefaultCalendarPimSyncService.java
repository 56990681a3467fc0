/*
 * Keeps a user's internal calendar in step with an Exchange or Office 365 mailbox, in both
 * directions. Tenant-wide settings and per-user profiles are read through the configurable object
 * service. Every remote operation goes through a CalendarPimSyncManager that the factory builds
 * per call, with an OAuth token when OAuth is enabled. A sync run pushes internal note items out
 * first, then pulls external changes, either by subscription watermarks or by date range. It then
 * deletes internal appointments whose external copy has vanished. The subscription ids, watermarks
 * and last sync date live in the user profile, so the profile must be saved after each run;
 * synchronize does this.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.google.common.collect.Lists;
import com.microsoft.aad.adal4j.AuthenticationCallback;
import com.microsoft.aad.adal4j.AuthenticationContext;
import com.microsoft.aad.adal4j.AuthenticationResult;
import com.microsoft.aad.adal4j.ClientCredential;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.IClientCredential;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.graph.requests.extensions.IUserCollectionPage;
import com.lorlarix.footprints.business.calendar.CalendarService;
import com.lorlarix.footprints.business.calendar.NoteItemChangeDetails;
import com.lorlarix.footprints.business.emailrequest.SimpleAuthProvider;
import com.lorlarix.footprints.core.dataaccess.dao.PimAppointmentInformationDao;
import com.lorlarix.footprints.core.dataaccess.dao.PimRecordInformationDao;
import com.lorlarix.footprints.core.dataaccess.dao.ScheduledSyncingJobDetailDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.settings.PimSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.syncing.PimServiceType;
import com.lorlarix.footprints.core.domain.business.syncing.SubscriptionType;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentList;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentType;
import com.lorlarix.footprints.core.domain.business.syncing.SyncSubscription;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.SyncingDirection;
import com.lorlarix.footprints.core.domain.core.SyncingScheduleType;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;
import com.lorlarix.footprints.core.externaldata.PimInformation;
import com.lorlarix.footprints.core.externaldata.PimRecordInformation;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jec.dto.EWSGeneralConfiguration;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("pimSyncingService")
public class DefaultCalendarPimSyncService implements CalendarPimSyncService {

    /**
     * Shared logger; SYNCING_ERROR_MESSAGE below is written through it with the item kind and the
     * sync direction as arguments.
     */
    private static final Log LOG = LogFactory.getLog();
    /**
     * Used as both the job name and the group name, so lookup, creation and deletion of the
     * scheduled job all key on this single pair.
     */
    private static final String JOB_NAME = "PimSyncingJob";

    /**
     * Default authority base. The tenant id is appended for the ADAL flow, and the tenant id plus
     * OAUTH_PATH are appended for the MSAL flow.
     */
    private static final String MICROSOF_LOGIN_URL = "https://login.microsoftonline.com/";

    private static final String OAUTH_PATH = "/oauth2/v2.0/token";

    /**
     * The "/.default" scope asks for every application permission already granted to the client on
     * Graph; it is used only by the MSAL token request.
     */
    private static final String GRAPH_DEFAULT_SCOPE = "https://graph.microsoft.com/.default";
    /**
     * Resource passed to the ADAL token request. Tokens from getAccessTokenForSync are therefore
     * issued for this resource, not for Graph.
     */
    private static final String OUTLOOK365_URL = "https://outlook.office365.com";

    /**
     * OData query option name that doesUserExistsInOAuth sends with its equality filter on the
     * mail attribute.
     */
    private static final String GRAPH_FILTER = "$filter";

    // The sign-in server and Graph's service root, when the settings footprints.microsoftLoginUrl and
    // footprints.graphServiceRoot (system properties) name others.
    private static String microsoftLoginUrl() {
        // The property is read on every call, so a changed value applies to the next token request
        // without rebuilding this bean.
        return System.getProperty("footprints.microsoftLoginUrl", MICROSOF_LOGIN_URL);
    }

    /**
     * Also read on every call; doesUserExistsInOAuth points each new Graph client at this root
     * before it sends a request.
     */
    public static String graphServiceRoot() {
        return System.getProperty("footprints.graphServiceRoot", "https://graph.microsoft.com/v1.0");
    }

    // Messages Log
    protected static final String SYNCING_ERROR_MESSAGE = "Calendar synchronization error processing {0} from {1}.";

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;
    /**
     * Builds every CalendarPimSyncManager used here, choosing the implementation by PimServiceType
     * and the credentials passed in.
     */
    @Autowired
    private PimServiceFactory _pimServiceFactory;
    @Autowired
    private JobSchedulingService _jobSchedulingService;
    @Autowired
    private CalendarService _calendarService;
    /**
     * Holds one row per user with the next execution date and the last sync date of that user's
     * scheduled sync.
     */
    @Autowired
    private ScheduledSyncingJobDetailDao _scheduledSyncingJobDetailDao;
    /**
     * Mapping rows that link an internal appointment uid to its external id and change key; read
     * by the deletion check and by single deletes.
     */
    @Autowired
    private PimAppointmentInformationDao _pimAppointmentInformationDao;
    @Autowired
    private PimRecordInformationDao _pimRecordInfoDao;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private PimSyncingHelper _pimSyncingHelper;

    @Override
    public PimSystemConfigurationInfo getPimSystemConfiguration() {
        // Tenant-wide single object stored under the TENANT_PARTITION owner id. Methods here call
        // this again each time they need the settings instead of holding a copy.
        return _configurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.PIM_SYSTEM_CONFIGURATION, PimSystemConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.getId());
    }

    /**
     * Only saves the object. Unlike the per-user save, it does not touch subscriptions or job
     * scheduling.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public void updatePimSystemConfiguration(final PimSystemConfigurationInfo configurationInfo) {
        _configurableObjectService.save(configurationInfo);
    }

    @Override
    public PimUserSystemProfileConfigurationInfo getPimUserSystemProfileConfiguration(final Long ownerid) {
        // Per-user profile. Every caller in this class passes an application user id as the owner
        // id.
        return _configurableObjectService
                .findSingleObjectByOwnerIdAndType(ConfigurationObjectType.PIM_USER_SYSTEM_PROFILE_CONFIGURATION,
                        PimUserSystemProfileConfigurationInfo.class, ownerid);
    }

    /**
     * Runs in one transaction, so the profile save and the job-detail write commit or roll back
     * together. The remote subscription calls made first are not part of it.
     */
    @Transactional
    public void savePimUserConfiguration(final PimUserSystemProfileConfigurationInfo configurationInfo,
                                         final ApplicationUser applicationUser, final String lastSynchAccountUsed) {

        // Subscriptions are created before the save so that their new ids and watermarks are
        // persisted together with the rest of the configuration. With sync off, only stored
        // subscriptions need removing.
        if (configurationInfo.isSyncEnabled() || configurationInfo.getEventsCreateSubscriptionId() != null) {
            generateSubscriptions(configurationInfo, lastSynchAccountUsed);
        }
        _configurableObjectService.save(configurationInfo);

        // A job detail is written only when sync is enabled and an automatic schedule is chosen.
        // This method never removes an existing row when sync is turned off.
        if (configurationInfo.isSyncEnabled()) {
            if (!configurationInfo.getSyncingScheduleType().equals(SyncingScheduleType.NO_AUTO_SYNC)) {
                scheduledSyncingJobDetail(applicationUser.getId());
            }
        }
    }

    /**
     * Reconciles the server-side appointment subscription with the profile flags. For example,
     * with sync on, external-to-internal allowed, events enabled and no stored create id, a
     * subscription is created. If events are disabled, the stored one is deleted remotely and
     * cleared locally. With events enabled and an id already stored, nothing changes.
     */
    private void generateSubscriptions(final PimUserSystemProfileConfigurationInfo configurationInfo,
                                       final String lastSynchAccountUsed) {
        boolean isSyncEnabled = configurationInfo.isSyncEnabled();
        SyncingDirection syncingDirection = configurationInfo.getSyncingDirection();
        String userName = configurationInfo.getExternalUsername();
        String syncAccount = configurationInfo.getUserPrimaryEmail();

        // Falls back to the account used last, so a deletion reaches the mailbox where the
        // subscription was made even after the primary email was cleared.
        if (syncAccount == null || syncAccount.length() == 0)
            syncAccount = lastSynchAccountUsed;

        if (isSyncEnabled && configurationInfo.isSyncExternalToInternalAllowed()) {
            boolean isEventsSyncEnabled = configurationInfo.isEventsSyncEnabled();
            boolean isNewSubscription = configurationInfo.getEventsCreateSubscriptionId() == null;

            if (isEventsSyncEnabled && isNewSubscription) {
                SyncSubscription syncSubscription = createSubscription(userName, syncAccount, SubscriptionType.APPOINTMENTS);
                setSubscriptionToConfigurationInfo(configurationInfo, syncSubscription);
            } else if (!isEventsSyncEnabled) {
                SyncSubscription syncSubscription = buildSubscription(SubscriptionType.APPOINTMENTS, configurationInfo);
                deleteSubscription(userName, syncAccount, syncSubscription);
                configurationInfo.deleteSubscriptions(SubscriptionType.APPOINTMENTS);
            }
        }

        // Checked separately from the first branch. With sync off this is the only branch that can
        // run, which is why the caller enters only when a create id is stored.
        if (!isSyncEnabled || syncingDirection.equals(SyncingDirection.INTERNAL_TO_EXTERNAL)) {
            SyncSubscription syncAppointmentsSubscription = buildSubscription(SubscriptionType.APPOINTMENTS, configurationInfo);
            deleteSubscription(userName, syncAccount, syncAppointmentsSubscription);
            configurationInfo.deleteSubscriptions(SubscriptionType.APPOINTMENTS);
        }
    }

    /**
     * Each call builds a fresh manager, and with OAuth enabled this means a fresh token request as
     * well.
     */
    protected SyncSubscription createSubscription(final String userName, final String syncAccount,
                                                  final SubscriptionType subscriptionType) {

        CalendarPimSyncManager pimSyncConnectionManager = getImpersonatedPimSyncManager(userName, syncAccount);
        return pimSyncConnectionManager.createSubscription(subscriptionType);
    }

    protected void deleteSubscription(final String userName, final String syncAccount,
                                      final SyncSubscription syncSubscription) {

        CalendarPimSyncManager pimSyncConnectionManager = getImpersonatedPimSyncManager(userName, syncAccount);
        pimSyncConnectionManager.deleteSubscription(syncSubscription);
    }

    /**
     * Only APPOINTMENTS subscriptions are copied; any other type leaves the profile untouched. All
     * six values are overwritten, including with nulls.
     */
    public void setSubscriptionToConfigurationInfo(PimUserSystemProfileConfigurationInfo configurationInfo,
                                                   SyncSubscription syncSubscription) {

        if (syncSubscription.getType().equals(SubscriptionType.APPOINTMENTS)) {
            configurationInfo.setEventsCreateSubscriptionId(syncSubscription.getCreatedId());
            configurationInfo.setEventsCreateWatermarkId(syncSubscription.getCreatedWatermark());
            configurationInfo.setEventsModifySubscriptionId(syncSubscription.getModifedId());
            configurationInfo.setEventsModifyWatermarkId(syncSubscription.getModifiedWatermark());
            configurationInfo.setEventsDeleteSubscriptionId(syncSubscription.getDeletedId());
            configurationInfo.setEventsDeleteWatermarkId(syncSubscription.getDeletedWatermark());
        }
    }

    /**
     * Inverse of setSubscriptionToConfigurationInfo. For any type other than APPOINTMENTS it
     * returns an ExchangeSubscription with no ids set.
     */
    public SyncSubscription buildSubscription(final SubscriptionType subscriptionType,
                                              final PimUserSystemProfileConfigurationInfo configurationInfo) {

        SyncSubscription syncSubscription = new ExchangeSubscription();

        if (subscriptionType.equals(SubscriptionType.APPOINTMENTS)) {
            syncSubscription.setCreatedId(configurationInfo.getEventsCreateSubscriptionId());
            syncSubscription.setCreatedWatermark(configurationInfo.getEventsCreateWatermarkId());
            syncSubscription.setModifedId(configurationInfo.getEventsModifySubscriptionId());
            syncSubscription.setModifiedWatermark(configurationInfo.getEventsModifyWatermarkId());
            syncSubscription.setDeletedId(configurationInfo.getEventsDeleteSubscriptionId());
            syncSubscription.setDeletedWatermark(configurationInfo.getEventsDeleteWatermarkId());
        }

        return syncSubscription;
    }

    /**
     * Uses only the values passed in, not the stored settings, so unsaved admin input can be
     * tested. A null isOAuthEnabled counts as false, and without OAuth the access token passed on
     * is null.
     */
    public void validateImpersonationCredentials(final PimServiceType serverType, final String pimServerHost,
                                                 final String domain, final String impersonationUserName, final String impersonationUserPassword,
                                                 final Boolean isOAuthEnabled, final String clientId, final String clientSecret, final String tenantId) {

        String accessToken = null;

        if (isOAuthEnabled != null && isOAuthEnabled)
            accessToken = getAccessTokenForSync(clientId, clientSecret, tenantId);

        CalendarPimSyncManager pimSyncingManager = _pimServiceFactory.getImpersonationCheckService(serverType, pimServerHost, domain,
                impersonationUserName, impersonationUserPassword, accessToken);
        pimSyncingManager.checkConnection();
    }

    /**
     * Chooses the server type and token the same way as getImpersonatedPimSyncManager, but
     * connects with the user's own name and password instead of the impersonation account.
     */
    public void validateUserCredentials(final String userName, final String password, final String syncAccount) {
        PimSystemConfigurationInfo pimSystemConfigurationInfo = getPimSystemConfiguration();
        PimServiceType serverType = PimServiceType.EXCHANGE;

        if (pimSystemConfigurationInfo.isOffice365Sync())
            serverType = PimServiceType.OFFICE365;

        String accessToken = null;

        if (pimSystemConfigurationInfo.getEnableOAuth() != null && pimSystemConfigurationInfo.getEnableOAuth())
            accessToken = getAccessTokenForSync(pimSystemConfigurationInfo.getClientId(), pimSystemConfigurationInfo.getClientSecret(),
                    pimSystemConfigurationInfo.getTenantId());

        String domain = pimSystemConfigurationInfo.getDomain();

        CalendarPimSyncManager pimSyncingManager = _pimServiceFactory.getUserCheckService(serverType,
                pimSystemConfigurationInfo.getEwsUrl(), domain, userName, password, syncAccount, accessToken);
        pimSyncingManager.checkConnection();
    }

    /**
     * Creates the job only when no job with this name and group exists. The frequency is therefore
     * copied from the system settings once; later changes to it do not reach an existing job
     * through this method.
     */
    public void createPimSyncingJob() {
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(JOB_NAME, JOB_NAME);

        if (jobDetail == null) {
            jobDetail = new JobConfigurationDetail();
            jobDetail.setName(JOB_NAME);
            jobDetail.setGroupName(JOB_NAME);
            jobDetail.setJobClass(PimSyncingJob.class.getCanonicalName());
            jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
            jobDetail.setTriggerType(TriggerType.MINUTELY);

            PimSystemConfigurationInfo pimSystemConfigurationInfo = getPimSystemConfiguration();
            jobDetail.setTriggerFrequency(pimSystemConfigurationInfo.getJobFrequency());

            Calendar currentTime = Calendar.getInstance();

            // Rounds the first start up to the next full hour: 10:17:42 becomes 11:00:00. At
            // 10:00:42 the minute is already 0, so it stays 10:00:00 once seconds are cleared.
            if (currentTime.get(Calendar.MINUTE) != 0) {
                currentTime.add(Calendar.HOUR_OF_DAY, 1);
                currentTime.set(Calendar.MINUTE, 0);
            }

            currentTime.set(Calendar.SECOND, 0);
            currentTime.set(Calendar.MILLISECOND, 0);
            jobDetail.setTriggerStartDate(currentTime.getTime());

            jobDetail.setEnabled(true);
            _jobSchedulingService.createJob(jobDetail);
        }
    }

    public void deletePimSyncingJob() {
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(JOB_NAME, JOB_NAME);

        // A missing job is ignored, so deleting twice is harmless.
        if (jobDetail != null)
            _jobSchedulingService.deleteJob(jobDetail);
    }

    @Override
    public void synchronizePimByUserAndDates(final ApplicationUser applicationUser,
                                             final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo, final Date dateFrom,
                                             final Date dateTo, final SyncAppointmentType syncAppointmentType) {
        // Both arguments are checked even when sync is disabled; Validate throws for null before
        // the enabled flag is read.
        Validate.notNull(applicationUser);
        Validate.notNull(pimUserSystemProfileConfigurationInfo);

        if (pimUserSystemProfileConfigurationInfo.isSyncEnabled()) {

            String userName = pimUserSystemProfileConfigurationInfo.getExternalUsername();
            String syncAccount = pimUserSystemProfileConfigurationInfo.getUserPrimaryEmail();

            // EWSGeneralConfiguration holds its headers statically. Clearing first removes any
            // anchor header left by a run for another account before this account's header is
            // added.
            if (EWSGeneralConfiguration.getHttpRequestHeaders() != null)
                EWSGeneralConfiguration.getHttpRequestHeaders().clear();

            EWSGeneralConfiguration.addHttpRequestHeaders("X-AnchorMailbox", syncAccount);

            // The manager is built after the header is set, and synchronize receives that manager,
            // so every call in this run uses it.
            CalendarPimSyncManager pimSyncConnectionManager = getImpersonatedPimSyncManager(userName, syncAccount);
            synchronize(applicationUser, pimUserSystemProfileConfigurationInfo, syncAppointmentType, dateFrom, dateTo,
                    pimSyncConnectionManager);
        }
    }

    public void synchronizePimByUser(final ApplicationUser applicationUser,
                                     final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {

        // The window runs from the stored last sync date to now in UTC. A stored date that cannot
        // be parsed is reported as INVALID_CONFIGURATION_VALUE naming lastSyncDate.
        Date dateFrom;

        try {
            dateFrom = pimUserSystemProfileConfigurationInfo.getLastSyncDate();
        } catch (ParseException ex) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_CONFIGURATION_VALUE,
                    new Object[]{"lastSyncDate"});
        }

        Date dateTo = _systemTimeService.getCurrentUtcDateTime().toDate();

        synchronizePimByUserAndDates(applicationUser, pimUserSystemProfileConfigurationInfo, dateFrom, dateTo,
                SyncAppointmentType.MODIFICATION_DATE);

        // With an automatic schedule the job detail's last sync date is set to the same dateTo
        // used as the window end. This expects the row that scheduledSyncingJobDetail creates to
        // exist.
        if (!pimUserSystemProfileConfigurationInfo.getSyncingScheduleType().equals(SyncingScheduleType.NO_AUTO_SYNC)) {
            ScheduledSyncingJobDetail scheduledSyncingJobDetail = _scheduledSyncingJobDetailDao.findByUserId(applicationUser
                    .getId());
            scheduledSyncingJobDetail.setLastSyncDate(dateTo);
            _scheduledSyncingJobDetailDao.update(scheduledSyncingJobDetail);
        }
    }

    private void synchronize(final ApplicationUser applicationUser,
                             final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo,
                             final SyncAppointmentType syncAppointmentType, final Date dateFrom, final Date dateTo,
                             final CalendarPimSyncManager pimSyncConnectionManager) {

        // Runs the event sync when enabled, then stamps and saves the profile. The save also
        // persists any subscription ids and watermarks that syncAppointments replaced.
        LOG.debug("Starting calendar sync for user={0}", new Object[]{applicationUser.getLogin()});

        Validate.notNull(pimUserSystemProfileConfigurationInfo);

        if (pimUserSystemProfileConfigurationInfo.isEventsSyncEnabled()) {
            syncAppointments(applicationUser, pimUserSystemProfileConfigurationInfo, syncAppointmentType, dateFrom, dateTo,
                    pimSyncConnectionManager);
        }

        // A modification-date run stores dateTo, so the next window starts exactly where this one
        // ended. An event-date run stores the current time instead.
        if (syncAppointmentType.equals(SyncAppointmentType.MODIFICATION_DATE))
            pimUserSystemProfileConfigurationInfo.setLastSyncDate(dateTo);
        else
            pimUserSystemProfileConfigurationInfo.setLastSyncDate(_systemTimeService.getCurrentUtcDateTime().toDate());

        // The save runs even when event sync is disabled. Both direction blocks in
        // syncAppointments log failures rather than rethrow them, so a failed direction does not
        // skip the save.
        _configurableObjectService.save(pimUserSystemProfileConfigurationInfo);

        LOG.debug("Ending calendar sync for user={0}", new Object[]{applicationUser.getLogin()});
    }

    private void syncAppointments(final ApplicationUser applicationUser,
                                  final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo,
                                  final SyncAppointmentType syncAppointmentType, final Date dateFrom, final Date dateTo,
                                  final CalendarPimSyncManager pimSyncConnectionManager) {

        Validate.notNull(applicationUser);
        Validate.notNull(pimUserSystemProfileConfigurationInfo);
        Validate.notNull(syncAppointmentType);
        Validate.notNull(dateFrom);
        Validate.notNull(dateTo);

        Set<NoteItem> noteItems;

        // MODIFICATION_DATE selects items changed inside the window, and EVENT_DATE selects items
        // whose event falls inside it. Any other type returns before either direction runs.
        switch (syncAppointmentType) {

            case MODIFICATION_DATE:
                noteItems = _calendarService.findNoteItemsToSyncByModificationDate(applicationUser.getId(),
                        DateTimeZoneUtils.convertDateToDateTime(dateFrom), DateTimeZoneUtils.convertDateToDateTime(dateTo));
                break;

            case EVENT_DATE:
                noteItems = _calendarService.findNoteItemsToSync(applicationUser.getId(),
                        DateTimeZoneUtils.convertDateToDateTime(dateFrom), DateTimeZoneUtils.convertDateToDateTime(dateTo));
                break;

            default:
                return;
        }

        // sync first FootPrints appointments
        if (pimUserSystemProfileConfigurationInfo.isSyncInternalToExternalAllowed()) {
            try {
                // Get all appointments of the user and its containers
                Set<NoteItem> allNoteItems = _pimSyncingHelper.getUserAndContainersAppoitments(applicationUser, dateFrom, dateTo,
                        noteItems);

                Map<Object, PimInformation> appointmentsToSyncByInternalId = _pimSyncingHelper.getPimAppointmentInfo(allNoteItems,
                        applicationUser.getId(), true);
                _pimSyncingHelper.syncAppoitmentsToExchange(appointmentsToSyncByInternalId, pimUserSystemProfileConfigurationInfo,
                        pimSyncConnectionManager);
            } catch (Throwable ex) {
                LOG.error(ex, SYNCING_ERROR_MESSAGE, new Object[]{"appointments", "FootPrints to exchange"});
            }
        }

        // sync exchange appointments
        if (pimUserSystemProfileConfigurationInfo.isSyncExternalToInternalAllowed()) {
            SyncSubscription appointmentsExchangeSubscription = null;
            SyncAppointmentList appointments = null;
            boolean appointmentsFetchFailed = false;
            try {
                switch (syncAppointmentType) {
                    case MODIFICATION_DATE:
                        // The subscription is rebuilt from the stored profile values; the finally
                        // block below deletes this same object remotely.
                        appointmentsExchangeSubscription = getExchangeAppointmentSubscriptionFromUserSystemProfileConfiguration(pimUserSystemProfileConfigurationInfo);

                        // A failed fetch is only logged. The helper below then runs with a null
                        // appointment list, and the finally block keeps the old subscription.
                        try {
                            appointments = pimSyncConnectionManager.getAppointments(appointmentsExchangeSubscription);
                        } catch (CalendarPimSyncServiceException ex) {
                            appointmentsFetchFailed = true;
                            LOG.error(ex, "Could not retrieve appointments from exchange server.", new Object[]{});
                        }

                        break;

                    case EVENT_DATE:
                        // A failure here has no inner catch, so it reaches the outer catch. The
                        // finally block only resubscribes for MODIFICATION_DATE, so it does
                        // nothing in this case.
                        appointments = pimSyncConnectionManager.getAppointments(dateFrom, dateTo);
                        break;

                    default:
                        return;
                }

                // For MODIFICATION_DATE, appointments is null when the fetch failed; that case is
                // described in the comment inside the switch.
                _pimSyncingHelper.syncAppoitments(applicationUser, pimUserSystemProfileConfigurationInfo, noteItems, appointments);

            } catch (Throwable ex) {
                LOG.error(ex, SYNCING_ERROR_MESSAGE, new Object[]{"appointments", "exchange to footprints"});
            } finally {
                // After a modification-date run whose fetch did not fail the old subscription is
                // dropped and a new one is created. The new ids and watermarks are written into the
                // configuration, and the caller saves them, so the next run starts from the new watermark.
                if (syncAppointmentType.equals(SyncAppointmentType.MODIFICATION_DATE) && !appointmentsFetchFailed) {
                    final String userName = pimUserSystemProfileConfigurationInfo.getExternalUsername();
                    final String syncAccount = pimUserSystemProfileConfigurationInfo.getUserPrimaryEmail();

                    // The finally block also runs when the helper above threw after a successful
                    // fetch. The subscription is then still replaced, and the next run starts
                    // after that batch.
                    deleteSubscription(userName, syncAccount, appointmentsExchangeSubscription);

                    SyncSubscription syncSubscription = createSubscription(userName, syncAccount,
                            SubscriptionType.APPOINTMENTS);
                    setSubscriptionToConfigurationInfo(pimUserSystemProfileConfigurationInfo, syncSubscription);
                }
            }

            // Runs after every pull, even when the fetch or the helper failed. It is not inside
            // the try, so its exceptions propagate to the caller and skip the save in synchronize.
            verifyDeletedAppointmentsInExchange(applicationUser, pimSyncConnectionManager);
        }
    }

    /**
     * Issues one remote existence check per stored mapping row of the user, so the cost grows with
     * the number of mapped appointments. The personal calendar is looked up again for each missing
     * item.
     */
    private void verifyDeletedAppointmentsInExchange(final ApplicationUser applicationUser,
                                                     final CalendarPimSyncManager pimSyncConnectionManager) {
        boolean existInExchange;
        List<PimAppointmentInformation> appointments = _pimAppointmentInformationDao.findByUserId(applicationUser.getId());

        for (PimAppointmentInformation appointmentInformation : appointments) {
            // Both the external id and the stored change key are passed, so the answer depends on
            // what the manager does with the key as well as the id.
            existInExchange = pimSyncConnectionManager.doesItemExist(appointmentInformation.getExternalId(),
                    appointmentInformation.getChangeKey());

            if (!existInExchange) {
                String calendarUid = _calendarService.getPersonalCalendarByUserId(applicationUser.getId()).getUid();
                // Deletes the internal appointment from the user's personal calendar by its
                // internal id. The mapping row itself is not removed in this method.
                _calendarService.deleteAppointment(calendarUid, appointmentInformation.getInternalId());
            }
        }
    }

    /**
     * Produces the same values as buildSubscription with APPOINTMENTS; it reads the stored create,
     * modify and delete ids with their watermarks.
     */
    private SyncSubscription getExchangeAppointmentSubscriptionFromUserSystemProfileConfiguration(
            final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {

        SyncSubscription appointmentsExchangeSubscription = new ExchangeSubscription();

        appointmentsExchangeSubscription.setCreatedId(pimUserSystemProfileConfigurationInfo.getEventsCreateSubscriptionId());
        appointmentsExchangeSubscription.setCreatedWatermark(pimUserSystemProfileConfigurationInfo.getEventsCreateWatermarkId());
        appointmentsExchangeSubscription.setModifedId(pimUserSystemProfileConfigurationInfo.getEventsModifySubscriptionId());
        appointmentsExchangeSubscription
                .setModifiedWatermark(pimUserSystemProfileConfigurationInfo.getEventsModifyWatermarkId());
        appointmentsExchangeSubscription.setDeletedId(pimUserSystemProfileConfigurationInfo.getEventsDeleteSubscriptionId());
        appointmentsExchangeSubscription.setDeletedWatermark(pimUserSystemProfileConfigurationInfo.getEventsDeleteWatermarkId());

        return appointmentsExchangeSubscription;
    }

    /**
     * Inserts or updates the user's job detail. A new row gets the current UTC time as last sync
     * date, so the first scheduled run covers only later changes. An existing row keeps its last
     * sync date and only moves the execution date.
     */
    public void scheduledSyncingJobDetail(final Long applicationUserId) {
        ScheduledSyncingJobDetail scheduledSyncingJobDetail = _scheduledSyncingJobDetailDao.findByUserId(applicationUserId);
        Date executionDate = calculateExecutionDate(applicationUserId);
        if (scheduledSyncingJobDetail == null) {
            scheduledSyncingJobDetail = new ScheduledSyncingJobDetail();
            scheduledSyncingJobDetail.setUserId(applicationUserId);
            scheduledSyncingJobDetail.setExecutionDate(executionDate);
            scheduledSyncingJobDetail.setLastSyncDate(_systemTimeService.getCurrentUtcDateTime().toDate());
            _scheduledSyncingJobDetailDao.add(scheduledSyncingJobDetail);
        } else {
            scheduledSyncingJobDetail.setExecutionDate(executionDate);
            _scheduledSyncingJobDetailDao.update(scheduledSyncingJobDetail);
        }
    }

    /**
     * Uses Calendar.getInstance, so it works in the JVM default time zone, unlike the UTC times
     * used elsewhere. Schedule types other than EVERY_HOURS and EVERY_DAY return the current time
     * with seconds cleared.
     */
    @Override
    public Date calculateExecutionDate(long userId) {

        Date executionDate = null;

        PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo = getPimUserSystemProfileConfiguration(userId);

        Calendar systemDate = Calendar.getInstance();

        if (pimUserSystemProfileConfigurationInfo.getSyncingScheduleType().equals(SyncingScheduleType.EVERY_HOURS)) {
            // The frequency must be a numeric string. With "3", 10:00 gives 13:00. At 10:17 the
            // minute is set to 0 and four hours are added, giving 14:00, so a partial hour adds
            // one extra hour.
            int everyHours = Integer.parseInt(pimUserSystemProfileConfigurationInfo.getSyncingFrequency());

            if (systemDate.get(Calendar.MINUTE) == 0) {
                systemDate.add(Calendar.HOUR, everyHours);
            } else {
                systemDate.set(Calendar.MINUTE, 0);
                systemDate.add(Calendar.HOUR, (everyHours + 1));
            }

        } else if (pimUserSystemProfileConfigurationInfo.getSyncingScheduleType().equals(SyncingScheduleType.EVERY_DAY)) {
            // The sync hour must be at least two digits of hour followed by the minutes, as in
            // "0930": 9 and 30. At 10:15 the time has passed, so the result is tomorrow at 09:30.
            // At exactly 09:30 it is also tomorrow, because of the <= comparison.
            int hour = Integer.parseInt(pimUserSystemProfileConfigurationInfo.getSyncingHour().substring(0, 2));
            int minutes = Integer.parseInt(pimUserSystemProfileConfigurationInfo.getSyncingHour().substring(2));

            if (hour < systemDate.get(Calendar.HOUR_OF_DAY)
                    || (hour == systemDate.get(Calendar.HOUR_OF_DAY) && minutes <= systemDate.get(Calendar.MINUTE))) {
                systemDate.add(Calendar.DAY_OF_MONTH, 1);
            }

            systemDate.set(Calendar.HOUR_OF_DAY, hour);
            systemDate.set(Calendar.MINUTE, minutes);
        }

        systemDate.set(Calendar.SECOND, 0);
        systemDate.set(Calendar.MILLISECOND, 0);
        executionDate = systemDate.getTime();

        return executionDate;
    }

    @Override
    public void deleteAppointmentFromExchange(final NoteItem noteItem) {
        // The profile is that of the session user, not the note item's owner, even though the
        // mapping is found by the item uid alone.
        final long userId = getCurrentUserId();

        PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo = getPimUserSystemProfileConfiguration(userId);
        PimAppointmentInformation pimAppointmentInformation = _pimAppointmentInformationDao.findByInternalId(noteItem.getUid());

        // Without a mapping row there is nothing to do. With one, the row is removed locally even
        // when the remote delete is skipped because sync, direction or the item's own flag rules
        // it out.
        if (pimAppointmentInformation != null) {

            if (pimUserSystemProfileConfigurationInfo.isSyncEnabled()
                    && pimUserSystemProfileConfigurationInfo.isSyncInternalToExternalAllowed() && noteItem.isSyncWithOutlook()) {

                String userName = pimUserSystemProfileConfigurationInfo.getExternalUsername();
                String syncAccount = pimUserSystemProfileConfigurationInfo.getUserPrimaryEmail();
                CalendarPimSyncManager pimSyncConnectionManager = getImpersonatedPimSyncManager(userName, syncAccount);
                pimSyncConnectionManager.deleteAppointment(pimAppointmentInformation);
            }
            _pimAppointmentInformationDao.remove(pimAppointmentInformation);
        }
    }

    /**
     * Reads the user from the session context, so it needs a logged-in session on the calling
     * thread.
     */
    protected long getCurrentUserId() {
        return SystemSessionContext.getUser().getId();
    }

    /**
     * Finds the record mapping by item id, definition id and user. When none exists and
     * createInstance is true, it returns a new instance that is not persisted here. When none
     * exists and createInstance is false, it returns null. The dynamic item is attached to
     * whatever is returned.
     */
    public PimRecordInformation getPimRecordInformation(final AggregateDynamicItem dynamicItem, final long definitionId,
                                                        final long applicationUserId, final boolean createInstance) {
        PimRecordInformation pimRecordInformation = _pimRecordInfoDao.findByInternalId(dynamicItem.getId(), definitionId,
                applicationUserId);
        if (pimRecordInformation == null && createInstance) {
            pimRecordInformation = new PimRecordInformation();
            pimRecordInformation.setUserId(applicationUserId);
            pimRecordInformation.setInternalId(dynamicItem.getId());
            pimRecordInformation.setItemDefinitionId(definitionId);
        }
        if (pimRecordInformation != null) {
            pimRecordInformation.setDynamicItem(dynamicItem);
        }
        return pimRecordInformation;
    }

    public PimAppointmentInformation getPimAppointmentInformation(final NoteItem noteItem, final long applicationUserId,
                                                                  final boolean createInstance) {

        return _pimSyncingHelper.getPimAppointmentInformation(noteItem, applicationUserId, createInstance);
    }

    /**
     * The single place where the settings become a connection. The Office 365 flag chooses
     * OFFICE365 over EXCHANGE, and an enabled OAuth flag adds a token from the ADAL flow. Without
     * OAuth the token is null and the stored impersonation user, password and domain are passed
     * on.
     */
    public CalendarPimSyncManager getImpersonatedPimSyncManager(String userName, String syncAccount) {

        PimSystemConfigurationInfo pimSystemConfigurationInfo = getPimSystemConfiguration();
        PimServiceType serverType = PimServiceType.EXCHANGE;

        if (pimSystemConfigurationInfo.isOffice365Sync())
            serverType = PimServiceType.OFFICE365;

        String accessToken = null;

        if (pimSystemConfigurationInfo.getEnableOAuth() != null && pimSystemConfigurationInfo.getEnableOAuth())
            accessToken = getAccessTokenForSync(pimSystemConfigurationInfo.getClientId(),
                    pimSystemConfigurationInfo.getClientSecret(), pimSystemConfigurationInfo.getTenantId());

        return _pimServiceFactory.getSyncService(serverType,
                pimSystemConfigurationInfo.getEwsUrl(), pimSystemConfigurationInfo.getImpersonatedUserName(),
                pimSystemConfigurationInfo.getPassword(), pimSystemConfigurationInfo.getDomain(), userName, syncAccount, accessToken);
    }

    /**
     * Pushes one appointment only when all five conditions hold: sync on, events on,
     * internal-to-external allowed, sync on create/update on, and the item marked for sync.
     * Otherwise it does nothing. The profile is saved after the push.
     */
    public void syncAppointment(final NoteItem appointment, final Long userId) {
        final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo = getPimUserSystemProfileConfiguration(userId);

        if (pimUserSystemProfileConfigurationInfo.isSyncEnabled() && pimUserSystemProfileConfigurationInfo.isEventsSyncEnabled()
                && pimUserSystemProfileConfigurationInfo.isSyncInternalToExternalAllowed()
                && pimUserSystemProfileConfigurationInfo.getEventsSyncOnCreateUpdate() && appointment.isSyncWithOutlook()) {
            // Passing true means a mapping instance is created when the appointment has none yet.
            PimAppointmentInformation pimAppointmentInformation = getPimAppointmentInformation(appointment, userId, true);
            String userName = pimUserSystemProfileConfigurationInfo.getExternalUsername();
            String syncAccount = pimUserSystemProfileConfigurationInfo.getUserPrimaryEmail();
            CalendarPimSyncManager pimSyncConnectionManager = getImpersonatedPimSyncManager(userName, syncAccount);
            _pimSyncingHelper.syncAppoitmentToExchange(pimAppointmentInformation, pimSyncConnectionManager,
                    pimUserSystemProfileConfigurationInfo);
            _configurableObjectService.save(pimUserSystemProfileConfigurationInfo);
        }
    }

    public List<String> onPostUpdate(final NoteItemChangeDetails changeDetails) {
        // Changes flagged as coming from sync are skipped, so an appointment just pulled from the
        // mailbox is not pushed straight back. The returned list is always empty.
        if (!changeDetails.isFromSynch()) {
            onAppointmentChange(changeDetails);
        }

        return Lists.newArrayList();
    }

    public List<String> onPostCreate(final NoteItemChangeDetails changeDetails) {
        if (!changeDetails.isFromSynch()) {
            onAppointmentChange(changeDetails);
        }

        return Lists.newArrayList();
    }

    /**
     * Removals are not handled here; remote deletion goes through deleteAppointmentFromExchange.
     */
    public void onPostRemove(final NoteItemChangeDetails changeDetails) {
        // DO NOTHING
        NopUtils.unused(new Object[]{changeDetails});
    }

    private void onAppointmentChange(final NoteItemChangeDetails changeDetails) {
        final NoteItem noteItem = changeDetails.getAppointment();
        Long owner = noteItem.getOwner();

        // An item without an owner is synced under the session user's profile.
        if (owner == null) {
            owner = SystemSessionContext.getUser().getId();
        }

        syncAppointment(noteItem, owner);
    }

    @Override
    public Long getUserIdByEmailAddress(final String emailAddress) {
        return _pimSyncingHelper.getUserIdByEmailAddress(emailAddress);
    }

    @Override
    public String getEmailAddressByUserId(final Long userId) {
        return _pimSyncingHelper.getEmailAddressByUserId(userId);
    }

    public void verifyAndSetSyncAccountInformation(
            final PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo, final boolean doOverride) {
        String userName = pimUserSystemProfileConfigurationInfo.getExternalUsername();

        if (StringUtils.isBlank(userName))
            return;

        // Check if we need to override current value
        String currentPrimaryEmailValue = pimUserSystemProfileConfigurationInfo.getUserPrimaryEmail();
        if (!doOverride && StringUtils.isNotBlank(currentPrimaryEmailValue) && currentPrimaryEmailValue.contains("@")) {
            // We will not override current value
            return;
        }

        // Starting from the current value means that with doOverride on a non-Office 365 setup, an
        // existing address containing "@" is written back unchanged.
        String userPrimaryEmail = currentPrimaryEmailValue;

        PimSystemConfigurationInfo pimSystemConfigurationInfo = getPimSystemConfiguration();

        if (pimSystemConfigurationInfo.isOffice365Sync())
            userPrimaryEmail = userName;
        else if (StringUtils.isBlank(currentPrimaryEmailValue)
                || !currentPrimaryEmailValue.contains("@")) {
            String domain = pimSystemConfigurationInfo.getDomain();
            userPrimaryEmail = userName + "@" + domain;
        }

        LOG.debug("Setting primary email for user {0} as {1}", new Object[]{userName, userPrimaryEmail});
        pimUserSystemProfileConfigurationInfo.setUserPrimaryEmail(userPrimaryEmail);
    }

    @Override
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public String getAccessToken(final String clientId, final String clientSecret, final String tenantId) {
        // MSAL authority in the form base + tenant id + "/oauth2/v2.0/token". Instance discovery
        // is turned off so that this authority is used as given, including an overridden login
        // URL.
        String tenantSpecificAuthority = microsoftLoginUrl() + tenantId + OAUTH_PATH;
        String accessToken = "";
        try {
            IClientCredential credential = ClientCredentialFactory.createFromSecret(clientSecret);
            ConfidentialClientApplication app = ConfidentialClientApplication.builder(clientId, credential)
                    .authority(tenantSpecificAuthority).instanceDiscovery(false).build();

            // Client credentials flow uses the resource's "/.default" scope
            ClientCredentialParameters clientCredentialParam = ClientCredentialParameters.builder(Collections.singleton(GRAPH_DEFAULT_SCOPE)).build();
            CompletableFuture<IAuthenticationResult> future = app.acquireToken(clientCredentialParam);
            // Blocks until the token request finishes. A null result leaves the empty string as
            // the return value instead of throwing.
            IAuthenticationResult result = future.get();

            if (result != null)
                accessToken = result.accessToken();
        } catch (MalformedURLException | InterruptedException | ExecutionException ex) {
            CalendarPimSyncServiceErrorCode defaultError = CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER;
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, defaultError, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
        return accessToken;
    }

    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public String getAccessTokenForSync(final String clientId, final String clientSecret, final String tenantId) {
        String accessToken = "";
        // Each call creates a one-thread pool for ADAL's asynchronous request and shuts it down in
        // finally, so no thread outlives the call.
        ExecutorService tokenExecutor = Executors.newFixedThreadPool(1);

        try {
            AuthenticationContext context = new AuthenticationContext(microsoftLoginUrl() + tenantId, false, tokenExecutor);
            AuthenticationCallback<AuthenticationResult> callback = new AuthenticationCallback<AuthenticationResult>() {
                @Override
                public void onSuccess(AuthenticationResult result) {
                    LOG.debug("received token", new Object[0]);
                }

                public void onFailure(Throwable exc) {
                    throw new RuntimeException(exc);
                }
            };
            LOG.debug("requesting token", new Object[0]);
            // ADAL client-credential request for the OUTLOOK365_URL resource. future.get blocks
            // until it finishes, and failures surface here as ExecutionException.
            Future<AuthenticationResult> future = context.acquireToken(OUTLOOK365_URL, new ClientCredential(clientId, clientSecret),
                    callback);
            AuthenticationResult result = future.get();
            accessToken = result.getAccessToken();
        } catch (MalformedURLException | InterruptedException | ExecutionException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null,
                    CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        } finally {
            tokenExecutor.shutdown();
        }

        return accessToken;
    }

    public boolean doesUserExistsInOAuth(String accessToken, String emailId) {
        //create new Simple Auth. Provider
        SimpleAuthProvider authProvider = new SimpleAuthProvider(accessToken);

        //create GraphServiceClient instance
        IGraphServiceClient graphClient = GraphServiceClient.builder().authenticationProvider(authProvider).buildClient();
        // A new Graph client is built per call with the given token and pointed at the configured
        // service root.
        graphClient.setServiceRoot(graphServiceRoot());

        //build request options; single quotes are doubled to keep the value inside the OData string literal
        List<Option> requestOptions = new ArrayList<>();
        requestOptions.add(new QueryOption(GRAPH_FILTER, "mail eq '" + StringUtils.replace(emailId, "'", "''") + "'"));

        // A failure of the request itself is not inside the try, so it propagates to the caller.
        IUserCollectionPage userDetails = graphClient.users().buildRequest(requestOptions).get();

        try {
            // Only the first page is checked; any user on it means true. An exception while
            // reading the page results in false.
            List<User> currentUser = userDetails.getCurrentPage();
            if (currentUser == null || currentUser.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            graphClient.shutdown();
            return false;
        }
    }
}
