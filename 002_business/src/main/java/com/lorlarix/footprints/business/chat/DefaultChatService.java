/*
 * Implements chat. Channels and their subscribers are persisted through DAOs, while each user's
 * unread messages and presence status live in two caches created in init. publish appends a
 * message to every subscriber's cached queue under a per-user cache lock and then stores it.
 * getNewMessages swaps the caller's queue for an empty one under the same lock and records, per
 * channel, the newest delivered message date as that subscriber's last query time. getContactsList
 * combines chat settings, the active session list and cached presence statuses to list the agents
 * the current user may chat with. init runs as the bean's @PostConstruct step.
 */
package com.lorlarix.footprints.business.chat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.business.settings.ChatConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatChannelSubscriber;
import com.lorlarix.footprints.core.domain.core.ChatMessage;
import com.lorlarix.footprints.core.domain.core.ChatUserStatus;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.PresenceStatus;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultChatService implements ChatService {

    /**
     * Cache keyed by user id that holds a ChatUserStatus; init registers a loader for it that
     * reads the stored status or creates an AVAILABLE one.
     */
    public static final String CHAT_STATUS_CACHE_NAME = "ChatStatus";
    /**
     * Cache keyed by user id that holds a ConcurrentLinkedQueue of messages that user has not
     * fetched yet; it is created without a loader.
     */
    public static final String NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME = "NewMessagesBySubscribers";

    /**
     * These three values are passed to both caches in init, together with the LRU policy and the
     * non-transactional mode.
     */
    public static final int LIVE_TIME_IN_MINUTES = 0;
    public static final int IDLE_TIME_IN_MINUTES = 30;
    public static final int MAX_ELEMENTS_IN_MEMORY = 1000;

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;
    @Autowired
    private ChatMessageDao _chatMessageDao;
    @Autowired
    private ChatChannelDao _chatChannelDao;
    @Autowired
    private ChatUserStatusDao _chatUserStatusDao;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private DataAccessService _dataAccessService;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private CachingService _cachingService;

    /**
     * Builds a channel with no subscribers and returns whatever the DAO add returns;
     * createPrivateChat subscribes users to that returned channel.
     */
    @Override
    public ChatChannel createChannel(String type, String subtype) {
        ChatChannel chatChannel = new ChatChannel();
        chatChannel.setType(type);
        chatChannel.setSubtype(subtype);

        return _chatChannelDao.add(chatChannel);
    }

    /**
     * @param channel Channel to subscribe the users to.
     * @param users List of users to whom we want to subscribe to the channel.
     */
    @Override
    public void subscribe(ChatChannel channel, List<ApplicationUser> users) {
        // An empty users list still reaches persist, with an empty list.
        List<ChatChannelSubscriber> subscribersList = new ArrayList<ChatChannelSubscriber>();
        ChatChannelSubscriber chatChannelSubscriber;
        for (ApplicationUser user : users) {
            chatChannelSubscriber = new ChatChannelSubscriber();
            chatChannelSubscriber.setChatChannel(channel);
            chatChannelSubscriber.setUser(user);

            // The time is read inside the loop, so each subscriber gets its own current UTC
            // timestamp; getNewMessages later moves it forward to the newest message date it
            // delivers.
            DateTime dateTime = _systemTimeService.getCurrentUtcDateTime();
            chatChannelSubscriber.setLastTimeQueried(dateTime);

            subscribersList.add(chatChannelSubscriber);
        }
        
        //Persisting all users at the same time.
        _dataAccessService.persist(subscribersList);
    }

    /**
     * Stamps the message with the current UTC time and reloads its channel by id, so the
     * subscriber list comes from the DAO rather than from the caller's object. It then pushes the
     * message into every subscriber's queue and only afterwards stores it. Example: a channel with
     * subscribers 7 and 9 causes one append under lock 7 and one under lock 9.
     */
    @Override
    public void publish(ChatMessage message) {
    	DateTime dateTime = _systemTimeService.getCurrentUtcDateTime();
        message.setDate(dateTime);
        ChatChannel chatChannel = _chatChannelDao.findById(message.getChatChannel().getId());
        message.setChatChannel(chatChannel);

        Long subscriberId;
        for (ChatChannelSubscriber subscriber : chatChannel.getChatChannelSubscribers()) {
            subscriberId = subscriber.getUser().getId();
            // The lock covers the read, the append and the put, so a concurrent getNewMessages,
            // which takes the same lock, cannot swap the queue between those steps; finally
            // releases the lock even if a cache call throws.
            _cachingService.lockForUpdate(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, subscriberId);
            try {
                //Store message on cache memory linked to subscriber
                Collection<ChatMessage> sMessages = 
                        (ConcurrentLinkedQueue<ChatMessage>) _cachingService.getObjectForUpdate(
                                NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, subscriberId);

                if (sMessages != null) {
                    //Current Queue Not null, means existing messages
                    sMessages.add(message);
                } else {
                    //New Queue, means no messages.
                    sMessages  = new ConcurrentLinkedQueue<ChatMessage>();
                    sMessages.add(message);
                }
                // Put back in both branches, so a newly created queue is stored and an appended
                // one is written back as well.
                _cachingService.putObject(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, subscriberId, (Serializable)sMessages);
            } finally {
                _cachingService.releaseLockForUpdate(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, subscriberId);
            }
        }

        // Stored after caching and after the locks are released, so a subscriber can fetch the
        // message from its queue before this add completes.
        _chatMessageDao.add(message);
    }

    @Override
    public Collection<ChatMessage> getNewMessages(Long userId) {
        List<ChatChannelSubscriber> chatChannelSubscribers = new ArrayList<ChatChannelSubscriber>();
        Collection<ChatMessage> newMessages;
        ChatChannelSubscriber chatChannelSubscriber;
        boolean channelFound = false;
        
        // Same per-user lock as publish, so a message appended there lands either in the queue
        // read here or in the fresh empty one, never between the read and the reset.
        _cachingService.lockForUpdate(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, userId);
        try {
            newMessages = (ConcurrentLinkedQueue<ChatMessage>)_cachingService.getObject(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, userId);
            //reset message Queue for the specific user.
            _cachingService.putObject(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, userId, new ConcurrentLinkedQueue<ChatMessage>());
        } finally {
            _cachingService.releaseLockForUpdate(NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, userId);
        }
        // chatChannelSubscribers collects one subscriber per channel seen in this batch, and later
        // messages of the same channel only advance its date. Example: messages at 10:00 and 10:05
        // in channel A and at 10:02 in channel B give two subscribers, A at 10:05 and B at 10:02.
        if (newMessages != null) {            
            Iterator<ChatMessage> itMsgs = newMessages.iterator();
            while (itMsgs.hasNext()) {
                ChatMessage chatMessage = itMsgs.next();
                
                channelFound = false;
                for (ChatChannelSubscriber chatSub : chatChannelSubscribers) {
                    
                    if (chatMessage.getChatChannel().getId().equals(chatSub.getChatChannel().getId())) {
                        channelFound = true;
                        
                        //Update the last time queried of the subscriber.
                        if (chatMessage.getDate().isAfter(chatSub.getLastTimeQueried())) {
                            chatSub.setLastTimeQueried(chatMessage.getDate());
                        }                        
                    }
                }
                
                //Check this avoiding duplications for multiples querys while users chat.
                if (!channelFound) {            
                    // The subscriber row comes from the message's own channel object, which
                    // publish loaded from the DAO. If the user is not among its subscribers,
                    // nothing is added for that message.
                    List<ChatChannelSubscriber> chatChannelSubscribersAux = chatMessage.getChatChannel().getChatChannelSubscribers();
                    for (ChatChannelSubscriber chatChannelSubscriber1 : chatChannelSubscribersAux) {
                        if (chatChannelSubscriber1.getUser().getId().equals(userId)) {
                            chatChannelSubscriber1.setLastTimeQueried(chatMessage.getDate());
                            chatChannelSubscribers.add(chatChannelSubscriber1);                        
                            break;
                        }
                    }
                }
            }
        }
        
        //Persisting the last query time of the subscribers.
        _dataAccessService.persist(chatChannelSubscribers);
                
        // Null is returned as is when the user had no queue; the persist above then received an
        // empty list.
        return newMessages;
    }

    @Override
    public List<ChatUserStatus> getContactsList() {
        ChatConfigurationInfo chatSystemConfigurationInfo = getSystemSettings();
        
        //If chat is not enabled then returns "null"
        if(!chatSystemConfigurationInfo.isChatEnabled()){
            return null;
        }
        
        //Checks if the current user is "agent" or "customer"
        boolean hasCurrentUserACustomerRole = SystemSessionContext.getSessionInfo().getSystemLevelRole().getType() == UserType.CUSTOMER;
        //If user is a customer, has the permission to chat with agents?
        if(hasCurrentUserACustomerRole){
            if(!SecurityUtils.hasSystemPermission(SystemPermission.CAN_CHAT_WITH_AGENTS)){
                return null;
            }
        }
        
        // filterSessions returns a lazy Guava view, so its predicate runs during the loop below
        // and reads the session context at that time.
        Iterable<SystemSessionInfo> activeUserSessions = _systemSessionService.findUserSessions();
        //Check system configuration to filter or not by "Agents from wpspace".
        boolean showOnlyAgentsFromWorkspace = chatSystemConfigurationInfo.showOnlyAgentsFromWorkspace();
        // Workspace filtering applies only to customers, and only when the setting is on; both
        // branches still drop the user's own session and every non-agent session.
        if(hasCurrentUserACustomerRole && showOnlyAgentsFromWorkspace) {
            activeUserSessions = filterSessions(activeUserSessions, true);
        }else{     
            activeUserSessions = filterSessions(activeUserSessions, false);
        }
        
        List<ChatUserStatus> onlineAndAllowedContactList = new ArrayList<ChatUserStatus>();       
        for (SystemSessionInfo systemSessionInfo : activeUserSessions) {
            //Getting status from Cache memory                  
            ChatUserStatus contactChatStatus = getUserStatus(systemSessionInfo.getUser());
            // The display name is copied from the session onto the status object on every call
            // rather than taken from the cached status.
            contactChatStatus.setUserName(systemSessionInfo.getUserNameInSystemProfile());
            
            RoleInfo systemLevelRoleOfContact = systemSessionInfo.getSystemLevelRole();
            boolean isContactAnAgent = systemLevelRoleOfContact.getType() == UserType.AGENT;
            boolean isContactStatusInvisible = contactChatStatus.getStatus() == PresenceStatus.INVISIBLE;
            boolean isContactStatusInvisibleToCustomers = contactChatStatus.getStatus() == PresenceStatus.INVISIBLE_TO_CUSTOMERS;
            
            // Example: an agent contact set to INVISIBLE is hidden from everyone; one set to
            // INVISIBLE_TO_CUSTOMERS is hidden only when the viewer is a customer, so agents still
            // see it.
            boolean isInvisible = (isContactAnAgent && isContactStatusInvisible) || (hasCurrentUserACustomerRole && isContactStatusInvisibleToCustomers);
            //If user status is "Invisible" or "Invisible to customers (if the current user is a customer)"
            if(isInvisible) {
                continue;
            }
            
            //Getting permissions to chat of the contact's role.
            boolean canAgentChatWithAgents = SecurityUtils.hasRoleSystemPermission(SystemPermission.CAN_CHAT_WITH_AGENTS, systemLevelRoleOfContact.getId());
            boolean canAgentChatWithCustomers = SecurityUtils.hasRoleSystemPermission(SystemPermission.CAN_CHAT_WITH_CUSTOMERS, systemLevelRoleOfContact.getId());
                
            if((hasCurrentUserACustomerRole && !canAgentChatWithCustomers) || (!hasCurrentUserACustomerRole && !canAgentChatWithAgents)){
                continue;
            }
                                
            onlineAndAllowedContactList.add(contactChatStatus);
        }

        return onlineAndAllowedContactList;
    }
    
    /**
     * Keeps sessions of agents other than the current user. With filterByWorkspace it also
     * requires a role definition id, other than the tenant partition, that the current user also
     * holds.
     */
    private Iterable<SystemSessionInfo> filterSessions(Iterable<SystemSessionInfo> activeUserSessions, final boolean filterByWorkspace){        
        // Built once and eagerly from the current session, while the predicate runs each time the
        // returned view is iterated.
        final Map<Long,RoleInfo> currentUserRolesByDefinitionId = getCurrentUserRolesByDefinitionId();

        Iterable<SystemSessionInfo> filteredSessions = Iterables.filter(activeUserSessions, new Predicate<SystemSessionInfo>(){
            @Override
            public boolean apply(SystemSessionInfo systemSessionInfo) {
                if ( systemSessionInfo == null) {
                    return false;
                }
                if (systemSessionInfo.equals(SystemSessionContext.getSessionInfo())) {
                    return false;
                }
                if ( systemSessionInfo.getSystemLevelRole().getType() != UserType.AGENT ) {
                    return false;
                }
                if(filterByWorkspace) {
                    for ( RoleInfo roleInfo : systemSessionInfo.getRolesInfo()) {
                        // The tenant partition id is skipped, so holding that role alone never
                        // counts as sharing a workspace. Example: the current user holds {tenant,
                        // 5}; a session with {tenant, 8} is dropped and one with {8, 5} is kept.
                        if ( !(roleInfo.getDefinitionId().equals(OwnerId.TENANT_PARTITION.getId()) )) {
                            if ( currentUserRolesByDefinitionId.get(roleInfo.getDefinitionId()) != null ) {
                                return true;
                            }   
                        }
                    }
                    return false;
                }
                return true;
            }
        });
             
        return filteredSessions;
    }

    /**
     * Maps each role definition id of the current session to its role; with a duplicate id the
     * last role wins, which does not affect filterSessions because it only checks that a key is
     * present.
     */
    private Map<Long,RoleInfo> getCurrentUserRolesByDefinitionId() {
        Map<Long,RoleInfo> currentUserRolesByDefinitionId = new HashMap<Long,RoleInfo>();
        for (RoleInfo roleInfo : SystemSessionContext.getSessionInfo().getRolesInfo()) {
            currentUserRolesByDefinitionId.put(roleInfo.getDefinitionId(), roleInfo);
        }
        return currentUserRolesByDefinitionId;
    }

    @Override
    public ChatConfigurationInfo getSystemSettings() {
        return createConfigurationInfo();
    }

    /**
     * Loads the chat configuration of the tenant partition.
     */
    protected ChatConfigurationInfo createConfigurationInfo() {
        // Each call queries the configurable-object service; this class keeps no copy of the
        // settings.
        return _configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.CHAT_CONFIGURATION,
                ChatConfigurationInfo.class, OwnerId.TENANT_PARTITION.getId());
    }

    /**
     * The annotation requires the SYSTEM_CONFIGURATION permission for this save.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    @Override
    public void saveSystemSettings(ChatConfigurationInfo chatSystemConfigurationInfo) {
        _configurableObjectService.save(chatSystemConfigurationInfo);
    }
    
    @Override
    public ChatUserStatus getUserStatus(ApplicationUser contact) {
    	// The monitor is the passed ApplicationUser instance, so it only serializes callers that
    	// share that same object; the status cache was created in init with the loader below.
    	synchronized (contact) {
    		return (ChatUserStatus) _cachingService.getObject(CHAT_STATUS_CACHE_NAME, contact.getId());
		}
    }

    @Override
    public void setUserStatus(ChatUserStatus chatUserStatusText) {
        // The DAO update comes first and the cache put second, so the cached status matches what
        // was saved, and later getUserStatus calls read it from the cache.
        _chatUserStatusDao.update(chatUserStatusText);
        _cachingService.putObject(CHAT_STATUS_CACHE_NAME, chatUserStatusText.getUser().getId(), chatUserStatusText);
    }

    @Override
    public ChatChannel createPrivateChat(String type, String subtype, ApplicationUser sender, ApplicationUser recipient) {

        NopUtils.unused(type, subtype);

        ChatChannel chatChannel = _chatChannelDao.findPrivateChat(sender, recipient);

        if (chatChannel == null) {

            chatChannel = createChannel(ChatChannelType.CHAT.getDescription(), ChatChannelSubtype.PRIVATE.getDescription());
            List<ApplicationUser> users = new ArrayList<ApplicationUser>();
            users.add(sender);
            users.add(recipient);
            subscribe(chatChannel, users);
        }

        return chatChannel;
    }

    @PostConstruct
    public void init() {

        // Loader for the status cache. A user with no stored status gets a new AVAILABLE status,
        // which is saved before it is returned, so the next load finds it in storage.
        CacheValueLoader<Long, Serializable> chatStatusValueLoader = new CacheValueLoader<Long, Serializable>() {

            @Override
            public Serializable loadValueByKey(Long userId) {

                ChatUserStatus chatUserStatus = _chatUserStatusDao.findUserStatus(userId);

                if (chatUserStatus == null) {
                    chatUserStatus = new ChatUserStatus();
                    chatUserStatus.setUser(UserUtils.getUserByIdUnsecured(userId));
                    chatUserStatus.setStatus(PresenceStatus.AVAILABLE);
                    _chatUserStatusDao.add(chatUserStatus);
                }

                return chatUserStatus;
            }
        };

        // Both caches share the LRU policy, element cap, live and idle times and non-transactional
        // mode; only the status cache gets a loader.
        CacheConfigurationInfo chatStatusCacheConfigurationInfo = new CacheConfigurationInfo(
                CHAT_STATUS_CACHE_NAME, CacheEvictionPolicy.LRU, MAX_ELEMENTS_IN_MEMORY, LIVE_TIME_IN_MINUTES, IDLE_TIME_IN_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL);

        _cachingService.createCache(chatStatusCacheConfigurationInfo, chatStatusValueLoader);

        CacheConfigurationInfo newMessagesCacheConfigurationInfo = new CacheConfigurationInfo(
                NEW_MESSAGES_BY_SUBSCRIBERS_CACHE_NAME, CacheEvictionPolicy.LRU, MAX_ELEMENTS_IN_MEMORY, LIVE_TIME_IN_MINUTES, IDLE_TIME_IN_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL);
        
        // These three copy flags are set only on the new-messages cache; the status cache keeps
        // its defaults.
        newMessagesCacheConfigurationInfo.setCloneOnGetForUpdate(false);
        newMessagesCacheConfigurationInfo.setCloneOnLoadByLoader(true);
        newMessagesCacheConfigurationInfo.setCloneOnPut(false);

        _cachingService.createCache(newMessagesCacheConfigurationInfo);
    }
}
