/*
 * Looks up the record of a survey sent to an email address for one rule action, using a
 * single-result named query.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.SurveySent;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link SurveySentDao}.
 */
@Repository("surveySentDao")
public class DefaultSurveySentDao extends DefaultBaseDao<SurveySent> implements SurveySentDao {

    public DefaultSurveySentDao() {
        super(SurveySent.class);
    }

    @Override
    public SurveySent getByEmailAndRuleAction(String emailAddress, long ruleId) {
        Validate.notNull(emailAddress);
        // The ruleId argument is bound under the name ruleActionId. The address is checked for
        // null first, while the id is a primitive.
        return executeSingleResultNamedQuery("SurveySent.getByEmailAndRuleAction", new QueryParameter(
                "emailAddress", emailAddress), new QueryParameter("ruleActionId", ruleId));
    }
}
