/*
 * Persists accounts registered for password reset. They can be listed a page at a time with a
 * total count, or looked up singly by application user id or by external account name.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.PasswordResetRegisteredAccount;

import java.util.List;

public interface PasswordResetRegisteredAccountDao extends BaseDao<PasswordResetRegisteredAccount> {

	List<PasswordResetRegisteredAccount> findAll(int firstResult, int maxResults);
	
	public int countRegisteredUsers();

	PasswordResetRegisteredAccount findByApplicationUserId(long id);
	
	PasswordResetRegisteredAccount findByExternalAccountName(String externalAccountName);

}
