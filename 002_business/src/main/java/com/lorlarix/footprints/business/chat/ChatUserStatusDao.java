/*
 * Data access contract for chat user statuses: one user's status, or agents with an active session
 * filtered by agent state and optionally workspace.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.dao.BaseDao;
import com.lorlarix.footprints.core.domain.core.ChatUserStatus;

import java.util.List;

public interface ChatUserStatusDao extends BaseDao<ChatUserStatus>
{

	ChatUserStatus findUserStatus(long userId);

	List<ChatUserStatus> findAgentsByWorkspacesWithActiveSession(Long supportDomainId, String agentState);

	List<ChatUserStatus> findAllAgentsWithActiveSession(String agentState);

}
