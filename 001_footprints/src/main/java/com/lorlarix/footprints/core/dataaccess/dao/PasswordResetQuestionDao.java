/*
 * Persists password reset questions and adds a finder that returns every question.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;

import java.util.List;

public interface PasswordResetQuestionDao extends BaseDao<PasswordResetQuestion> {
	
	List<PasswordResetQuestion> findAll();
	
}
