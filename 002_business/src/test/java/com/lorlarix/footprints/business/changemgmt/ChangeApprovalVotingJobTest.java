/*
 * Runs change-approval voting inside the started server. publishWithVoting builds a status field
 * whose workflow carries a voting definition tied to "Pending approval" and publishes it as a
 * ticket workspace. addTicketInVoting stores a ticket and begins voting for exactly two approvers.
 * Votes are then cast in two ways: directly through DefaultDynamicItemVotingService under the
 * EMAIL_REQUEST component context, or as mails to a GreenMail mailbox that
 * EmailIncomingProcessorJob reads over IMAP. The administrator's session is opened for set-up and
 * configuration and invalidated afterwards, so each vote runs without that user session.
 */
package com.lorlarix.footprints.business.changemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.business.emailrequest.DefaultIncomingEmailAdministration;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingProcessorJob;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.rule.Vote;
import com.lorlarix.footprints.core.rule.VoteHistory;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument.SpecialField;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Change-approval voting from the started server: a workspace whose status workflow has a voting definition for the
 * "Pending approval" state is published; voting begins on a ticket with two approvers (agents of the workspace), each
 * votes as the e-mail vote command does (the item locked by its component, the ON_VOTE update run on the approver's
 * behalf), and the counts are as the code makes them; an agent of the workspace who is not an approver is refused.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ChangeApprovalVotingJobTest {

	/**
	 * Used both to begin voting and cast votes and to read the vote counts and each approver's
	 * vote state.
	 */
	@Autowired
	private DefaultDynamicItemVotingService _votingService;

	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	/**
	 * Registers the test's IMAP mailbox and the workspace's e-mail command settings, and removes
	 * the mailbox at the end.
	 */
	@Autowired
	private DefaultIncomingEmailAdministration _incomingEmailAdministration;

	/**
	 * Points outgoing SMTP at the GreenMail server and saves the workspace's notification
	 * settings.
	 */
	@Autowired
	private DefaultNotificationAdministrationService _notificationAdministrationService;

	@Test
	public void twoApproversVoteAndAnOutsiderIsRefused() {
		ItemDefinitionVersion ticket = publishWithVoting();
		long workspaceId = ticket.getParentDefinitionVersion().getDefinition().getId();
		// All three are agents of the workspace, but only the first two are passed as approvers
		// when voting begins.
		ApplicationUser first = agent("cabA", workspaceId);
		ApplicationUser second = agent("cabB", workspaceId);
		ApplicationUser outsider = agent("cabC", workspaceId);
		long votingId = votingIdOf(ticket);
		// nanoTime modulo 10^9 gives a ticket number below one billion that differs between runs.
		long ticketId = addTicketInVoting(ticket, votingId, System.nanoTime() % 1000000000L, first, second);

		vote(first, ticket, ticketId, votingId, VotingState.APPROVED);
		vote(second, ticket, ticketId, votingId, VotingState.REJECTED);
		try {
			vote(outsider, ticket, ticketId, votingId, VotingState.APPROVED);
			fail("an agent who is not an approver voted");
		} catch (VotingBadApproverIdException expected) {
			// the code checks that the voter holds a vote in the process
		}
		// The counts are read in a new transaction, after each vote's own transaction has
		// finished.
		Map<String, Double> counts = TransactionCallbackUtils.executeInNewTransaction(() -> _votingService.getVotesCounts(ticketId, votingId));
		// One approval and one rejection out of two approvers: 1 / 2 × 100 gives the 50 percent. A
		// delta of 0 demands exact values, and the refused outsider must have added nothing.
		assertEquals(1d, counts.get(SpecialField.NUMBER_OF_APPROVAL_VOTES.name()), 0);
		assertEquals(1d, counts.get(SpecialField.NUMBER_OF_REJECTION_VOTES.name()), 0);
		assertEquals(2d, counts.get(SpecialField.NUMBER_OF_APPROVERS.name()), 0);
		assertEquals(50d, counts.get(SpecialField.APPROVAL_VOTES_PERCENTAGE.name()), 0);
		// The test expects that one approval plus one rejection leave the process still in
		// progress.
		assertEquals(VotingState.VOTING_IN_PROGRESS, _votingService.getVotingProcess(ticketId, votingId).getVotingState());
	}

	/**
	 * Vote by e-mail: each approver mails "VOTE=..." naming the ticket to the desk's IMAP mailbox (GreenMail), and the
	 * incoming-mail job, run as the scheduler runs it, records the vote.
	 */
	@Test
	public void approversVoteByMail() throws Exception {
		ItemDefinitionVersion ticket = publishWithVoting();
		long workspaceId = ticket.getParentDefinitionVersion().getDefinition().getId();
		ApplicationUser first = agent("cabD", workspaceId);
		ApplicationUser second = agent("cabE", workspaceId);
		long votingId = votingIdOf(ticket);
		// The number goes into the ticket's itemNumber field and into the mail subject's TICKET=
		// key.
		long number = System.nanoTime() % 1000000000L;
		long ticketId = addTicketInVoting(ticket, votingId, number, first, second);
		// Ports the operating system reports free, on the loopback address, for the mail server's
		// SMTP and IMAP listeners.
		ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		ServerSetup imap = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
		GreenMail greenMail = new GreenMail(new ServerSetup[] { smtp, imap });
		greenMail.start();
		// A base-36 nanoTime suffix gives the mailbox an address that no earlier run used.
		String desk = "cab" + Long.toString(System.nanoTime(), 36) + "@example.com";
		// GreenMail's user has the address as both e-mail and login, matching the account id and
		// password of the mailbox registered below.
		greenMail.setUser(desk, desk, "Desk-pw1");
		// The configuration saves below are made in the administrator's session.
		asAdministrator();
		MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
		// A new MessagingConfigurationInfo is used when nothing is stored yet.
		messaging = messaging == null ? new MessagingConfigurationInfo() : messaging;
		// Outgoing mail from the server is sent to GreenMail's SMTP port.
		messaging.setSmtpServerName("127.0.0.1");
		messaging.setSmtpServerPort(Long.valueOf(smtp.getPort()));
		_notificationAdministrationService.saveConfigurationInfo(messaging);
		EmailIncomingServer mailbox = new EmailIncomingServer();
		mailbox.setEmailAddress(desk);
		mailbox.setEmailAccountId(desk);
		mailbox.setEmailAccountPassword("Desk-pw1");
		// The job reads this mailbox over IMAP at GreenMail's IMAP port.
		mailbox.setEmailRetrievalProtocol("IMAP");
		mailbox.setEmailServerAddress("127.0.0.1");
		mailbox.setEmailServerPort(Long.valueOf(imap.getPort()));
		mailbox = _incomingEmailAdministration.addEmailServer(mailbox);
		EmailIncomingWorkspaceConfigurationInfo commandsByMail = new EmailIncomingWorkspaceConfigurationInfo(workspaceId);
		// Agents may send commands by mail in this workspace, and incoming mail is configured for
		// the ticket item type only.
		commandsByMail.setAgentsAreAllowedToSendCommands(Boolean.TRUE);
		_incomingEmailAdministration.saveConfigurationInfo(commandsByMail,
				Collections.singletonList(new ItemEmailIncomingConfigurationInfo(ticket.getDefinition().getId())));
		_notificationAdministrationService.saveConfiguration(new NotificationWorkspaceConfigurationInfo(workspaceId),
				Collections.singletonList(new ItemNotificationConfigurationInfo(ticket.getDefinition().getId())));
		// The administrator's session ends before the job runs, so the job acts only in its
		// component context.
		SystemSessionContext.invalidateSession();
		try {
			// The subject names the ticket by its number, the workspace id and the item-definition
			// id.
			String subject = "Re: Replace the core switch TICKET=" + number + " WS=" + workspaceId + " ITEMTYPE=" + ticket.getDefinition().getId();
			// Each sender address is the approver's primary e-mail as agent() sets it; the body
			// carries the vote and its comment.
			GreenMailUtil.sendTextEmail(desk, first.getLogin() + "@example.com", subject, "VOTE=Approve\nVOTE COMMENT=Low risk", smtp);
			GreenMailUtil.sendTextEmail(desk, second.getLogin() + "@example.com", subject, "VOTE=Reject\nVOTE COMMENT=Not this week", smtp);
			VotingState secondVote = null;
			// Up to 30 job runs, 300 ms apart, until the second approver's vote reads REJECTED,
			// because delivered mail may not be readable at once.
			for (int run = 0; run < 30 && secondVote != VotingState.REJECTED; run++) {
				// A fresh job each run, with preRun, run and postRun called in the scheduler's
				// order; postRun runs even when run throws.
				EmailIncomingProcessorJob job = new EmailIncomingProcessorJob();
				_systemSessionService.executeWithComponentContext(job.getSystemComponent(), () -> {
					job.preRun(null);
					try {
						return job.run(null);
					} finally {
						job.postRun(null);
					}
				});
				// Polls the second vote; the first is checked only once the loop ends.
				secondVote = _votingService.getVotingProcess(ticketId, votingId).getVoteByApprover(second.getId()).getVotingState();
				Thread.sleep(300);
			}
			assertEquals(VotingState.REJECTED, secondVote);
			assertEquals(VotingState.APPROVED, _votingService.getVotingProcess(ticketId, votingId).getVoteByApprover(first.getId()).getVotingState());
		} finally {
			asAdministrator();
			_incomingEmailAdministration.deleteEmailServer(mailbox.getId());
			SystemSessionContext.invalidateSession();
			greenMail.stop();
		}
	}

	/** Two state changes of a vote recorded at the same instant both stay in its history, as the vote adds them. */
	@Test
	public void twoStateChangesAtOneInstantBothStayInTheHistory() {
		// One instant for both entries, so the history must keep two changes that share a
		// timestamp.
		DateTime now = new DateTime();
		Vote vote = new Vote(now, 1L);
		vote.addVoteHistory(new VoteHistory(now, VotingState.APPROVED, "Low risk", "cab@example.com"));
		vote.addVoteHistory(new VoteHistory(now, VotingState.REJECTED, "Not this week", "cab@example.com"));
		assertEquals(2, vote.getVoteHistories().size());
	}

	/** A workspace whose status field has a workflow with a voting definition for its "Pending approval" state. */
	private ItemDefinitionVersion publishWithVoting() {
		// A combo field given the STATUS role, to which the four states are added as values.
		FieldDefinitionVersion status = TicketWorkspace.field("status", FieldType.COMBO);
		status.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.STATUS);
		ValueDefinitionVersion pending = null;
		for (String state : new String[] { "Open", "Pending approval", "Approved", "Rejected" }) {
			ValueDefinitionVersion value = name((ValueDefinitionVersion) DefinitionType.VALUE.instantiate(), state);
			value.setValue(state);
			status.addValueDefinitionVersion(value);
			// Keeps the "Pending approval" value, whose definition guid the voting definition
			// names as its approval state.
			pending = "Pending approval".equals(state) ? value : pending;
		}
		WorkflowDefinitionVersion workflow = name((WorkflowDefinitionVersion) DefinitionType.WORKFLOW.instantiate(), "Change approval");
		status.addChildDefinitionVersion(workflow);
		VotingMetadataDefinitionVersion voting = name((VotingMetadataDefinitionVersion) DefinitionType.VOTING_METADATA.instantiate(), "CAB");
		voting.setEnabled(true);
		// Votes need no approval password, so the vote calls can pass null where a password would
		// go.
		voting.setApprovalPasswordRequired(false);
		voting.setApprovalState(pending.getDefinitionGuid());
		workflow.addVotingMetadataDefinitionVersion(voting);
		// Publishing returns the ticket's item definition version, from which callers reach the
		// workspace and the voting definition.
		return TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, status);
	}

	private long votingIdOf(ItemDefinitionVersion ticket) {
		// Reloads the version in a new transaction and walks the status field to its first
		// workflow and that workflow's first voting definition. publishWithVoting builds exactly
		// one of each. The id returned is the voting definition's definition id.
		return TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.getItemDefinitionVersionById(ticket.getId())
				.findFieldByFieldRole(FieldRole.STATUS).findWorkflowDefinitionVersions().iterator().next()
				.findVotingMetadataDefinitionVersions().iterator().next().getDefinition().getId());
	}

	/** A ticket with the given number on which voting has begun, as the BeginVoting rule action begins it (workflow rule specifications produce no rules yet). */
	private long addTicketInVoting(ItemDefinitionVersion ticket, long votingId, long number, ApplicationUser... approvers) {
		asAdministrator();
		try {
			return TransactionCallbackUtils.executeInNewTransaction(() -> {
				AggregateDynamicItem item = new AggregateDynamicItem(ticket.getDefinition().getId());
				item.setDynamicFieldValue("title", "Replace the core switch");
				// The itemNumber is the number the mail subject quotes in its TICKET= key.
				item.setDynamicFieldValue("itemNumber", Long.valueOf(number));
				long ticketId = _dynamicItemService.add(ticket.getId(), item, new DependencyFilter.Builder().build()).getId();
				// Only the first two approvers are used: extra arguments are ignored, and fewer
				// than two throw ArrayIndexOutOfBoundsException.
				_votingService.beginVoting(item(ticket, ticketId), votingId, Arrays.asList(approvers[0].getId(), approvers[1].getId()));
				return ticketId;
			});
		} finally {
			// The administrator's session ends even if adding the ticket or beginning the vote
			// fails.
			SystemSessionContext.invalidateSession();
		}
	}

	private void asAdministrator() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
	}

	private static int freePort() throws IOException {
		// Port 0 lets the operating system pick a port; the socket is closed before its number is
		// returned.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Votes as the only caller of the vote, the e-mail request's vote command, does: in the e-mail request component's context. */
	private void vote(ApplicationUser voter, ItemDefinitionVersion ticket, long ticketId, long votingId, VotingState state) {
		_systemSessionService.executeWithComponentContext(SystemComponent.EMAIL_REQUEST,
				() -> _votingService.vote(TransactionCallbackUtils.executeInNewTransaction(() -> item(ticket, ticketId)), votingId, voter.getId(),
						voter.getLogin(), null, state, "As " + voter.getLogin(), ticket, voter.getLogin() + "@example.com"));
	}

	private AggregateDynamicItem item(ItemDefinitionVersion ticket, long ticketId) {
		// An empty DependencyFilter builds the default filter for the load.
		return _dynamicItemService.getById(ticket.getId(), ticketId, new DependencyFilter.Builder().build());
	}

	/** An agent of the workspace, as the administrator adds one. */
	private ApplicationUser agent(String prefix, long workspaceId) {
		// A base-36 nanoTime suffix keeps each login unique, for example "cabA" followed by the
		// suffix.
		String login = prefix + Long.toString(System.nanoTime(), 36);
		AgentSystemProfile profile = new AgentSystemProfile("Agent " + login, LicenseType.FIXED);
		profile.setPrimaryEmail(login + "@example.com");
		// The agent signs in with the internal authentication method, using password "Vote-pw1".
		profile.setAuthenticationMethod(_securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
		AgentProfile inWorkspace = new AgentProfile();
		inWorkspace.setDefinitionId(workspaceId);
		// The agent is given the first AGENT role that the workspace reports.
		inWorkspace.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.AGENT).get(0));
		return _userManagementService.addUser(new ApplicationUser(login, "Vote-pw1"), profile, Collections.<WorkspaceProfile>singletonList(inWorkspace));
	}

	private static <T extends DefinitionVersion> T name(T version, String name) {
		// Spaces become underscores and a nanoTime suffix is added, so "Pending approval" gives
		// "Pending_approval" plus base-36 digits. Each call also gets new random guids and starts
		// as a DRAFT.
		version.setInternalName(name.replace(' ', '_') + Long.toString(System.nanoTime(), 36));
		version.setExternalName(name);
		version.setGuid(UUID.randomUUID().toString());
		version.setDefinitionGuid(UUID.randomUUID().toString());
		version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
		return version;
	}
}
