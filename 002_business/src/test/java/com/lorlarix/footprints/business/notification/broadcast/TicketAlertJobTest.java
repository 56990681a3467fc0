/*
 * Integration test of how BroadcastService stores ticket alerts. It adds two agent-role alerts for
 * a made-up item id and checks that a new agent sees both as not sent. It then records one as sent
 * through an Alert linking the agent to it, checks that only the other remains, and removes all
 * alerts of the item. The item and definition version ids come from nanoTime and belong to no real
 * item. Unsent lists are filtered to that item id so other alerts in the database are ignored.
 */
package com.lorlarix.footprints.business.notification.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.Alert;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.BroadcastMessage;
import com.lorlarix.footprints.core.domain.core.BroadcastMessageType;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.TicketAlert;
import com.lorlarix.footprints.core.rule.operation.action.RoleType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Ticket alerts (the broadcasts of an item) from the started server: two alerts of an item reach an agent until the
 * agent has seen one; removing the item's alerts removes both.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class TicketAlertJobTest {

	@Autowired
	private BroadcastService _broadcastService;

	@Autowired
	private UserManagementService _userManagementService;

	@Test
	public void alertsReachAnAgentUntilSeenAndGoWithTheirItem() {
		String login = "alert" + Long.toString(System.nanoTime(), 36);
		ApplicationUser agent = _userManagementService.addUser(new ApplicationUser(login, "Alert-pw1"),
				new AgentSystemProfile("Agent " + login, LicenseType.FIXED), new ArrayList<WorkspaceProfile>());
		// A nanoTime value as an unused item id, with the definition version id one above it.
		// removeTicketAlert later takes both ids.
		long itemId = System.nanoTime();
		long definitionVersionId = itemId + 1;
		TicketAlert outage = alert(itemId, definitionVersionId, "The mail server is down");
		TicketAlert restored = alert(itemId, definitionVersionId, "The mail server is back");
		_broadcastService.addTicketAlert(outage);
		_broadcastService.addTicketAlert(restored);
		// List equality compares order, so this expects outage before restored, the order in which
		// they were added.
		assertEquals(Arrays.asList(outage.getId(), restored.getId()), ofItem(_broadcastService.findNotSentTicketAlerts(agent.getId()), itemId));

		// Storing an Alert for the agent and the outage alert is what makes outage count as sent.
		// Afterwards only restored is expected among the not-sent alerts.
		_broadcastService.addAllAlerts(Collections.singletonList(new Alert(agent, outage)));
		List<Long> notSent = ofItem(_broadcastService.findNotSentTicketAlerts(agent.getId()), itemId);
		assertEquals(Collections.singletonList(restored.getId()), notSent);
		assertEquals("The mail server is back",
				_broadcastService.findTicketAlertsByIds(notSent).get(0).getBroadcastMessage().getMessageText());

		// Removes the alerts by definition version id and item id. Afterwards looking up both
		// alert ids must return nothing.
		_broadcastService.removeTicketAlert(definitionVersionId, itemId);
		assertTrue(_broadcastService.findTicketAlertsByIds(Arrays.asList(outage.getId(), restored.getId())).isEmpty());
	}

	/**
	 * Builds a SIMPLE_TEXT message for an AGENT-role alert and links the two both ways, with the
	 * message pointing back at its alert, before the alert is saved.
	 */
	private static TicketAlert alert(long itemId, long definitionVersionId, String text) {
		BroadcastMessage message = new BroadcastMessage(null, text, BroadcastMessageType.SIMPLE_TEXT);
		TicketAlert alert = new TicketAlert.Builder().ticketId(itemId).definitionVersionId(definitionVersionId)
				.role(RoleType.AGENT).broadcastMessage(message).build();
		message.setTicketAlert(alert);
		return alert;
	}

	/**
	 * Collects, in the order given, the ids of alerts whose ticket id equals itemId. It returns an
	 * empty list when none match.
	 */
	private static List<Long> ofItem(List<TicketAlert> alerts, long itemId) {
		List<Long> ids = new ArrayList<>();
		for (TicketAlert alert : alerts) {
			if (alert.getTicketId().longValue() == itemId) {
				ids.add(alert.getId());
			}
		}
		return ids;
	}
}
