/*
 * Spring repository that reads ChatUserStatus rows through named queries of the base DAO, binding
 * each method's arguments as named parameters. findUserStatus looks up one status by user id;
 * DefaultChatService's status loader treats a null result as no stored status. The agent lookups
 * bind an expiration time string and, in the workspace variant, the workspace id under the
 * parameter name definitionId.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.dao.DefaultBaseDao;
import com.lorlarix.footprints.core.domain.core.ChatUserStatus;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("chatUserStatusDao")
public class DefaultChatUserStatusDao extends DefaultBaseDao<ChatUserStatus> implements ChatUserStatusDao {

    public DefaultChatUserStatusDao() {
        super(ChatUserStatus.class);
    }

    @Override
    public ChatUserStatus findUserStatus(long userId) {
        QueryParameter parameter = new QueryParameter("userId", userId);
        return executeSingleResultNamedQuery("ChatUserStatus.findUserStatus", parameter);

    }

    @Override
    public List<ChatUserStatus> findAgentsByWorkspacesWithActiveSession(Long workspaceId, String expirationTime) {
        QueryParameter wsParameter = new QueryParameter("definitionId", workspaceId);
        QueryParameter timeParameter = new QueryParameter("expirationTime", expirationTime);
        return executeNamedQuery("ChatUserStatus.findAgentsByWorkspacesWithActiveSession", new QueryParameter[] { wsParameter, timeParameter });
    }

    @Override
    public List<ChatUserStatus> findAllAgentsWithActiveSession(String expirationTime) {
        QueryParameter timeParameter = new QueryParameter("expirationTime", expirationTime);
        return executeNamedQuery("ChatUserStatus.findAllAgentsWithActiveSession", new QueryParameter[] { timeParameter });
    }
}
