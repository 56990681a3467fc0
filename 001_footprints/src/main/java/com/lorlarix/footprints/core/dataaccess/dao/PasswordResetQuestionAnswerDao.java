/*
 * Stores answers to password reset questions and lists either all answers or those of one
 * registered account id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;

import java.util.List;

public interface PasswordResetQuestionAnswerDao extends BaseDao<PasswordResetQuestionAnswer> {

	List<PasswordResetQuestionAnswer> findAll();
	
	List<PasswordResetQuestionAnswer> findAnsweredQuestionsByRegisteredAccountId(long id);

}
