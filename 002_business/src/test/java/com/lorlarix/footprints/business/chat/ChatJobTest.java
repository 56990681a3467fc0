package com.lorlarix.footprints.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ChatChannel;
import com.lorlarix.footprints.core.domain.core.ChatMessage;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.ArrayList;
import java.util.Collection;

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

	@After
	public void endSession() {
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void privateChatCarriesAMessage() {
		ApplicationUser alice = addAgent();
		final ApplicationUser bob = addAgent();
		ChatChannel channel = _chatService.createPrivateChat(null, null, alice, bob);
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
		assertEquals(1, received.size());
		assertEquals("Hello Bob", received.iterator().next().getMessage());
		assertTrue(_chatService.getNewMessages(bob.getId()).isEmpty());
	}

	@Test
	public void cleanUpJobRemovesChannelsWithNobodySignedIn() {
		assertNotNull(_jobSchedulingService.getJobConfiguration("MaintenanceChatChannelsJob", "MaintenanceChatChannelsJob"));
		ApplicationUser alice = addAgent();
		ApplicationUser bob = addAgent();
		ApplicationUser carol = addAgent();
		ChatChannel withBob = _chatService.createPrivateChat(null, null, alice, bob);
		ChatChannel withCarol = _chatService.createPrivateChat(null, null, alice, carol);
		_systemSessionService.createUserSession(bob);

		MaintenanceChatChannelsJob job = new MaintenanceChatChannelsJob();
		job.preRun(null);
		assertTrue(job.run(null));
		job.postRun(null);

		assertNotNull(_chatChannelDao.findById(withBob.getId()));
		assertNull(_chatChannelDao.findById(withCarol.getId()));
	}

	private ApplicationUser addAgent() {
		String login = "chat" + Long.toString(System.nanoTime(), 36);
		return _userManagementService.addUser(new ApplicationUser(login, "Chat-pw1"),
				new AgentSystemProfile("Agent " + login, LicenseType.FIXED), new ArrayList<WorkspaceProfile>());
	}
}
