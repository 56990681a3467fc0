/*
 * Scheduled job that deletes chat channels when none of their subscribers has an active session.
 * preRun injects the DAOs and the session service from the business Spring context, so it must run
 * before run. run loads every channel and asks the session service for each subscriber's session,
 * keeping the channel as soon as one session is found. A channel whose subscribers all lack
 * sessions, or that has no subscribers, is removed.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatChannelSubscriber;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemsession.SystemSessionServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class MaintenanceChatChannelsJob implements ScheduledJob {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private ChatChannelDao _chatChannelDao;
    @Autowired
    private ChatChannelSubscriberDao _chatChannelSubscriberDao;
    @Autowired
    private SystemSessionService _systemSessionService;

    @Override
    public boolean run(String[] jobParameters) {

        NopUtils.unused(jobParameters);

        try {

            // Reset to true for each channel below, so a channel whose subscriber list is empty is
            // removed.
            boolean deleteChannel = true;
            SystemSessionInfo systemSessionInfo;
            List<ChatChannelSubscriber> chatChannelSubscriberList;

            //All chat channels.
            List<ChatChannel> chatChannelList = _chatChannelDao.findAllChatChannels();
            for (ChatChannel chatChannel : chatChannelList) {
                deleteChannel = true;

                //Looking for each subscriber that has an active session running.
                chatChannelSubscriberList = _chatChannelSubscriberDao.findSubscribersByChannel(chatChannel);

                for (ChatChannelSubscriber chatChannelSubscriber : chatChannelSubscriberList) {
                    // Only the id is copied into a new user object, and only that id is used for
                    // the session lookup.
                    ApplicationUser user = new ApplicationUser();
                    user.setId(chatChannelSubscriber.getUser().getId());

                    try {
                        systemSessionInfo = _systemSessionService.getSessionInfoByUserId(user.getId());
                    } catch (SystemSessionServiceException ex) {
                        systemSessionInfo = null;
                    }

                    //If exists at least one active session for a channel subscriber, 
                    //then this chat channel must not be removed.
                    if (systemSessionInfo != null) {
                        deleteChannel = false;
                        break;
                    }
                }

                //If all subscribers to the channel do not have active sessions,
                //then remove the chat channel.
                if (deleteChannel) {
                    _chatChannelDao.remove(chatChannel);
                }
            }

            return true;
        } catch (Throwable th) {
            LOG.error(th, "Error executing Maintenance Chat Channels job.");
            return false;
        }
    }

    @Override
    public void preRun(String[] jobParameters) {

        NopUtils.unused(jobParameters);
        // The job is registered by class name and has no Spring annotation, so its @Autowired
        // fields are filled here from the business application context.
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

    @Override
    public void postRun(String[] jobParameters) {
        //NOP
        NopUtils.unused(jobParameters);
    }

    @Override
    public void interrupt() {
        //NOP
    }

    @Override
    public SystemComponent getSystemComponent() {
        return SystemComponent.SYSTEM;
    }
}
