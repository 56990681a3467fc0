/*
 * Declares operations on broadcast ticket alerts: adding one ticket alert or a whole list of
 * alerts, removing one by definition version and item ids, and finding them by user or by a list
 * of ids.
 */
package com.lorlarix.footprints.business.notification.broadcast;

import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.core.Alert;
import com.lorlarix.footprints.core.domain.core.TicketAlert;

import java.util.List;

/**
 * Adds, removes and finds broadcast ticket alerts.
 */
public interface BroadcastService {

    void removeTicketAlert(Long defnVerId, Long itemId);

    void addTicketAlert(TicketAlert ticketAlert);

    List<TicketAlert> findNotSentTicketAlerts(Long userId);

    List<Profile> getProfiles(Long userId);

    void addAllAlerts(List<Alert> alerts);

    List<TicketAlert> findTicketAlertsByIds(List<Long> ids);
}
