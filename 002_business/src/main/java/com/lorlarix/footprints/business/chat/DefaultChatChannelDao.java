/*
 * Implements ChatChannelDao on DefaultBaseDao by running named queries. Channel listing needs no
 * parameters, while the private chat lookup binds both users' ids.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.dao.DefaultBaseDao;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("chatChannelDao")
public class DefaultChatChannelDao extends DefaultBaseDao<ChatChannel> implements ChatChannelDao
{

    public DefaultChatChannelDao()
    {
        // Gives the base DAO the entity class its query helpers work with.
        super(ChatChannel.class);
    }

    // ChatChannelDao implementation
    @Override
    public List<ChatChannel> findAllChatChannels()
    {
        return executeNamedQuery("ChatChannel.findAllChatChannels");
    }
    
    @Override
    public ChatChannel findPrivateChat(ApplicationUser user1, ApplicationUser user2)
    {
        QueryParameter userId1 = new QueryParameter("userId1", user1.getId());
        QueryParameter userId2 = new QueryParameter("userId2", user2.getId());
        // The first user's id is bound as userId1 and the second's as userId2; a null user fails
        // before the query runs.
        return executeSingleResultNamedQuery("ChatChannel.findPrivateChat", new QueryParameter[] {userId1,userId2});
    }
}
