/*
 * The service side of PIM synchronization. It reads the system-wide and per-user PIM configuration
 * and runs a sync for one user over a date span and appointment type. It also computes when a
 * user's next run falls, removes a note's appointment from Exchange, and maps users to e-mail
 * addresses both ways. Access tokens are obtained from a client id, secret and tenant id. As an
 * AppointmentPostProcessor, it also takes part in appointment post-processing.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.business.calendar.AppointmentPostProcessor;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.settings.PimSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.Date;

/**
 * PIM (Exchange) synchronization: configuration, scheduled and immediate sync, account checks.
 */
public interface CalendarPimSyncService extends AppointmentPostProcessor {

    PimSystemConfigurationInfo getPimSystemConfiguration();

    PimUserSystemProfileConfigurationInfo getPimUserSystemProfileConfiguration(Long ownerid);

    /**
     * The user's profile configuration is passed in rather than looked up, so the caller can take
     * it from getPimUserSystemProfileConfiguration.
     */
    void synchronizePimByUserAndDates(ApplicationUser applicationUser, PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo, Date dateFrom, Date dateTo, SyncAppointmentType syncAppointmentType);

    Date calculateExecutionDate(long userId);

    void deleteAppointmentFromExchange(NoteItem noteItem);

    /**
     * Together with getEmailAddressByUserId, maps between users and addresses in both directions.
     */
    Long getUserIdByEmailAddress(String emailAddress);

    String getEmailAddressByUserId(Long userId);

    String getAccessToken(String clientId, String clientSecret, String tenantId);
}

