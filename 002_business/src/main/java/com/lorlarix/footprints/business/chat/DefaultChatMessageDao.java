/*
 * Implements ChatMessageDao on DefaultBaseDao, fetching a user's messages through a named query.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.dao.DefaultBaseDao;
import com.lorlarix.footprints.core.domain.core.ChatMessage;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("chatMessageDao")
public class DefaultChatMessageDao extends DefaultBaseDao<ChatMessage> implements ChatMessageDao
{

    public DefaultChatMessageDao()
    {
        super(ChatMessage.class);
    }
    
    // ChatMessageDao implementation

    @Override
    public List<ChatMessage> findUserMessages(Long receiverId)
    {
        // The receiver id is bound under the name "userId", which is the name the named query
        // expects.
        QueryParameter parameter = new QueryParameter("userId", receiverId);
        return executeNamedQuery("ChatMessage.findUserMessages", new QueryParameter[]
        {
            parameter
        });
    }
    
}
