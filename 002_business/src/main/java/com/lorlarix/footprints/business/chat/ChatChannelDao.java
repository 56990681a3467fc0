/*
 * Data access contract for chat channels: lists every channel and looks up the private chat
 * between two users.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.dao.BaseDao;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;

import java.util.List;

public interface ChatChannelDao extends BaseDao<ChatChannel>
{

    List<ChatChannel> findAllChatChannels();
 
    ChatChannel findPrivateChat(ApplicationUser user1, ApplicationUser user2);
}
