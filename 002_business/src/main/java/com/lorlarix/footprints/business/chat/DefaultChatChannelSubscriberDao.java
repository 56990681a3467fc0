/*
 * Implements ChatChannelSubscriberDao on DefaultBaseDao with two named queries. Both identify the
 * channel by its id under the name "chatChannelId". The single lookup also binds the user id, and
 * it is expected to return one subscriber for that channel and user.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.dao.DefaultBaseDao;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatChannelSubscriber;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("chatChannelSubscriberDao")
public class DefaultChatChannelSubscriberDao extends DefaultBaseDao<ChatChannelSubscriber> implements ChatChannelSubscriberDao
{

    public DefaultChatChannelSubscriberDao()
    {
        // Gives the base DAO the entity class its query helpers work with.
        super(ChatChannelSubscriber.class);
    }

    // ChatChannelSubscriberDao implementation
    @Override
    public List<ChatChannelSubscriber> findSubscribersByChannel(ChatChannel chatChannel)
    {
        // Only the channel's id is passed to the query, so the channel must be non-null.
        QueryParameter parameter = new QueryParameter("chatChannelId", chatChannel.getId());
        return executeNamedQuery("ChatChannelSubscriber.findSubscribersByChannel", new QueryParameter[]
        {
            parameter
        });
    }
    
    @Override
    public ChatChannelSubscriber findSubscriber(ChatChannel chatChannel, Long userId)
    {
        QueryParameter channelParameter = new QueryParameter("chatChannelId", chatChannel.getId());
        QueryParameter userParameter = new QueryParameter("userId", userId);
        // Both parameters are bound by name, so their order in the array does not matter to the
        // query text.
        return executeSingleResultNamedQuery("ChatChannelSubscriber.findSubscriber", new QueryParameter[]
        {
            channelParameter, userParameter
        });        
    }

}
