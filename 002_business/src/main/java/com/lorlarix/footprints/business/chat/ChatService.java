/*
 * Declares the chat contract: channels are created from type and subtype strings, users are
 * subscribed to a channel, messages are published, and each user's new messages are fetched by
 * user id. It also reads the contact list with statuses and a single contact's status, sets a
 * status, and reads and saves the system-wide chat settings.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.domain.business.settings.ChatConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatMessage;
import com.lorlarix.footprints.core.domain.core.ChatUserStatus;

import java.util.Collection;
import java.util.List;

/**
 * Chat channels, messages and user statuses.
 */
public interface ChatService {

    ChatChannel createChannel(String type, String subtype);

    void subscribe(ChatChannel channel, List<ApplicationUser> users);

    void publish(ChatMessage message);

    Collection<ChatMessage> getNewMessages(Long userId);

    List<ChatUserStatus> getContactsList();

    ChatConfigurationInfo getSystemSettings();

    void saveSystemSettings(ChatConfigurationInfo chatSystemConfigurationInfo);

    ChatUserStatus getUserStatus(ApplicationUser contact);

    void setUserStatus(ChatUserStatus chatUserStatusText);

    /**
     * Unlike createChannel, this also takes the sender and recipient, the two parties of the
     * conversation.
     */
    ChatChannel createPrivateChat(String type, String subtype, ApplicationUser sender, ApplicationUser recipient);
}
