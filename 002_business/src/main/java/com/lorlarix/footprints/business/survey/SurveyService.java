/*
 * Declares how SurveySent records are found by email address and rule action id, added and
 * updated.
 */
package com.lorlarix.footprints.business.survey;

import com.lorlarix.footprints.core.domain.core.SurveySent;

/**
 * Records the surveys sent by rules.
 */
public interface SurveyService {

    SurveySent getByEmailAndRuleAction(String email, long ruleActionId);

    SurveySent addSurveySent(SurveySent surveySent);

    void updateSurveySent(SurveySent surveySent);
}
