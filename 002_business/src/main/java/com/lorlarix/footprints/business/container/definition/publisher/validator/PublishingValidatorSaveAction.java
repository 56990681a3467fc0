/*
 * Saves a prepared publishing log entry through the DAO and returns the DAO's result. REQUIRES_NEW
 * gives each call its own transaction, committed apart from any caller transaction, when invoked
 * through the Spring proxy.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.core.dataaccess.dao.PublishingLogDao;
import com.lorlarix.footprints.core.domain.business.PublishingLog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class PublishingValidatorSaveAction {

    @Autowired
    private PublishingLogDao _logDao;

    public PublishingLog persist(PublishingLog preparedPublishingLogEntry) {
        return _logDao.add(preparedPublishingLogEntry);
    }

}
