/*
 * Exercises agent chat in the started server through ChatService, ChatChannelDao and user
 * sessions. Agents are created with the system administrator's system role and no workspace.
 * Private channels are created between them, and the tests check message delivery, the channel
 * clean-up job run by hand, and the contact list while chat is switched on. Sessions that a test
 * binds to the thread are ended in the @After method, so the next test starts without one.
 */
package com.lorlarix.footprints.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.business.settings.ChatConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatMessage;
import com.lorlarix.footprints.core.domain.core.ChatUserStatus;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Agent chat from the started server: a private chat carries a message to the other agent, and the chat-channel
 * clean-up job (scheduled at start) removes the channels whose subscribers have no session and keeps the others.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ChatJobTest {

	@Autowired
	private ChatService _chatService;

	@Autowired
	private ChatChannelDao _chatChannelDao;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Autowired
	private JobSchedulingService _jobSchedulingService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@After
	public void endSession() {
		// Invalidated only when a session is still bound, so tests that end their own sessions
		// leave nothing for this method to do.
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void privateChatCarriesAMessage() {
		ApplicationUser alice = addAgent();
		final ApplicationUser bob = addAgent();
		ChatChannel channel = _chatService.createPrivateChat(null, null, alice, bob);
		// The same pair in reverse order must give back the existing channel, not a second one.
		assertEquals(channel.getId(), _chatService.createPrivateChat(null, null, bob, alice).getId());

		final ChatMessage message = new ChatMessage();
		message.setChatChannel(channel);
		message.setFrom(alice);
		message.setMessage("Hello Bob");
		// In one transaction, as a request of the (absent) web client runs: publish reads the channel's subscribers.
		Collection<ChatMessage> received = TransactionCallbackUtils.executeInNewTransaction(
				new TransactionExecutionCallback<Collection<ChatMessage>>() {
					@Override
					public Collection<ChatMessage> execute() {
						_chatService.publish(message);
						return _chatService.getNewMessages(bob.getId());
					}
				});
		// Bob's new messages are read inside the same transaction as publish, and he receives
		// exactly one.
		assertEquals(1, received.size());
		assertEquals("Hello Bob", received.iterator().next().getMessage());
		// A second read comes back empty, so the earlier read consumed the new messages.
		assertTrue(_chatService.getNewMessages(bob.getId()).isEmpty());
	}

	@Test
	public void cleanUpJobRemovesChannelsWithNobodySignedIn() {
		// The clean-up job must have been scheduled at startup, under a name and group that are
		// both "MaintenanceChatChannelsJob".
		assertNotNull(_jobSchedulingService.getJobConfiguration("MaintenanceChatChannelsJob", "MaintenanceChatChannelsJob"));
		ApplicationUser alice = addAgent();
		ApplicationUser bob = addAgent();
		ApplicationUser carol = addAgent();
		ChatChannel withBob = _chatService.createPrivateChat(null, null, alice, bob);
		ChatChannel withCarol = _chatService.createPrivateChat(null, null, alice, carol);
		// Only Bob gets a session; Alice and Carol have none.
		_systemSessionService.createUserSession(bob);

		MaintenanceChatChannelsJob job = new MaintenanceChatChannelsJob();
		// The job is run by hand in the scheduler's order of preRun, run and postRun, and run must
		// report true.
		job.preRun(null);
		assertTrue(job.run(null));
		job.postRun(null);

		// The channel with Bob survives because one subscriber is signed in; the one with Carol is
		// removed because no subscriber is.
		assertNotNull(_chatChannelDao.findById(withBob.getId()));
		assertNull(_chatChannelDao.findById(withCarol.getId()));
	}

	/**
	 * With chat on, an agent's contact list holds the other agent signed in: each session's system-level role is the
	 * user's role of the tenant partition (the system administrator's here, who may chat with agents).
	 */
	@Test
	public void theContactListHoldsTheOtherAgentSignedIn() {
		// Every existing user session is ended first, so the contact list can hold only the
		// sessions this test creates.
		for (SystemSessionInfo session : _systemSessionService.findUserSessions()) {
			SystemSessionContext.invalidateSessionByToken(session.getToken());
		}
		ApplicationUser alice = addAgent();
		ApplicationUser bob = addAgent();
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		ChatConfigurationInfo chat = _chatService.getSystemSettings();
		// The previous chat setting is kept so that the finally block can restore it.
		Boolean enabled = chat.isChatEnabled();
		chat.setChatEnabled(true);
		_chatService.saveSystemSettings(chat);
		SystemSessionContext.invalidateSession();
		try {
			_systemSessionService.createUserSession(bob);
			// Unbinding leaves Bob's session alive but detached from this thread, so Alice's
			// session can be bound while Bob stays signed in.
			SystemSessionContext.unbindSession();
			_systemSessionService.createUserSession(alice);
			// Alice's contact list must be exactly Bob's display name, "Agent " followed by his
			// login.
			assertEquals(Collections.singletonList("Agent " + bob.getLogin()), _chatService.getContactsList().stream()
					.map(ChatUserStatus::getUserName).collect(Collectors.toList()));
		} finally {
			// Bob's session is ended by user id and Alice's as the current one; the administrator
			// then restores the saved chat setting.
			SystemSessionContext.invalidateSessionByUserId(bob.getId());
			SystemSessionContext.invalidateSession();
			_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
			chat.setChatEnabled(enabled);
			_chatService.saveSystemSettings(chat);
		}
	}

	/** An agent with the system administrator's system profile role. */
	private ApplicationUser addAgent() {
		// A base-36 nanoTime suffix keeps each login unique, for example "chat" followed by the
		// suffix.
		String login = "chat" + Long.toString(System.nanoTime(), 36);
		AgentSystemProfile profile = new AgentSystemProfile("Agent " + login, LicenseType.FIXED);
		profile.setRole(_userManagementRoleService.getSystemAdminRole());
		// An empty list of workspace profiles, so the agent belongs to no workspace.
		return _userManagementService.addUser(new ApplicationUser(login, "Chat-pw1"), profile, new ArrayList<WorkspaceProfile>());
	}
}
