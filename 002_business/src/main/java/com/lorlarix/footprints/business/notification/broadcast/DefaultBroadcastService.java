/*
 * Implements BroadcastService by passing each call to TicketAlertDao, ProfileDao or the generic
 * DataAccessService, with no caching or state of its own beyond those three injected
 * collaborators. Only addTicketAlert checks its input, rejecting null before the DAO is reached.
 */
package com.lorlarix.footprints.business.notification.broadcast;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.dao.ProfileDao;
import com.lorlarix.footprints.core.dataaccess.dao.TicketAlertDao;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.core.Alert;
import com.lorlarix.footprints.core.domain.core.TicketAlert;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultBroadcastService implements BroadcastService {

    @Autowired
    private TicketAlertDao _ticketAlertDao;
    
    @Autowired
    private ProfileDao _profileDao;

    @Autowired
    private DataAccessService _dataAccessService;

    @Override
    public void removeTicketAlert(Long defnVerId, Long itemId) {
        List<TicketAlert> ticketAlerts = _ticketAlertDao.findByDefinitionVersionAndItemId(defnVerId, itemId);
        for (TicketAlert ticketAlert : ticketAlerts) {
        	_ticketAlertDao.remove(ticketAlert);
        }
    }

    @Override
    public void addTicketAlert(TicketAlert ticketAlert) {
        // Validate.notNull throws NullPointerException here, so a null alert never reaches the
        // DAO.
        Validate.notNull(ticketAlert);
        _ticketAlertDao.add(ticketAlert);
    }

    @Override
    public List<TicketAlert> findNotSentTicketAlerts(Long userId) {
        return _ticketAlertDao.findNotSentTicketAlertsByUserId(userId);
    }

    @Override
    public List<Profile> getProfiles(Long userId) {
        return _profileDao.findProfilesByUserId(userId);
    }
    
    @Override
    public void addAllAlerts(List<Alert> alerts) {
        _dataAccessService.insertBatch(alerts);
    }

    @Override
    public List<TicketAlert> findTicketAlertsByIds(List<Long> ids) {
        return _ticketAlertDao.findByIds(ids);
    }
    
}
