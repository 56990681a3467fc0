/*
 * Records surveys sent, found by email address together with rule id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.SurveySent;

public interface SurveySentDao extends BaseDao<SurveySent> {
	
	SurveySent getByEmailAndRuleAction(String emailAddress, long ruleId);

}
