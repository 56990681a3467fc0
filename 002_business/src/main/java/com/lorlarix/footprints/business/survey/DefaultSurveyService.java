/*
 * Persists and looks up records of surveys already sent by passing each call straight to the
 * SurveySentDao, adding no checks of its own.
 */
package com.lorlarix.footprints.business.survey;

import com.lorlarix.footprints.core.dataaccess.dao.SurveySentDao;
import com.lorlarix.footprints.core.domain.core.SurveySent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultSurveyService implements SurveyService {
    /**
     * Injected by Spring and replaceable through the setter below; every method throws
     * NullPointerException if it is left null.
     */
    @Autowired
    private SurveySentDao _surveySentDao;

    public SurveySentDao getSurveySentDao() {
        return _surveySentDao;
    }

    public void setSurveySentDao(SurveySentDao surveySentDao) {
        _surveySentDao = surveySentDao;
    }

    /**
     * Lookup by recipient email and rule action id; the result is whatever the DAO returns for
     * that pair.
     */
    public SurveySent getByEmailAndRuleAction(String email,
                                              long ruleActionId) {
        return _surveySentDao.getByEmailAndRuleAction(email,
                                                                ruleActionId);
    }

    /**
     * Returns the DAO's result of add rather than the argument passed in.
     */
    public SurveySent addSurveySent(SurveySent surveySent) {
        return _surveySentDao.add(surveySent);
    }

    public void updateSurveySent(SurveySent surveySent) {
        _surveySentDao.update(surveySent);
    }
}
