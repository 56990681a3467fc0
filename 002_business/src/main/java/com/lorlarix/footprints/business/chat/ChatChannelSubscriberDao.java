/*
 * Data access contract for channel subscribers: lists a channel's subscribers or finds one
 * subscriber by channel and user id.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.dao.BaseDao;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatChannelSubscriber;

import java.util.List;

public interface ChatChannelSubscriberDao extends BaseDao<ChatChannelSubscriber>
{
    List<ChatChannelSubscriber> findSubscribersByChannel(ChatChannel chatChannel);
    ChatChannelSubscriber findSubscriber(ChatChannel chatChannel, Long userId);
}
