/*
 * Data access contract for chat messages, looked up by receiving user.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.dataaccess.dao.BaseDao;
import com.lorlarix.footprints.core.domain.core.ChatMessage;

import java.util.List;

public interface ChatMessageDao extends BaseDao<ChatMessage>
{

    List<ChatMessage> findUserMessages(Long receiverId);
}
