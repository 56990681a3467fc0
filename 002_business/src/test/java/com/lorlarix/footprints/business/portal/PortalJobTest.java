/*
 * Exercises the portal service as the admin user: adminSession opens the session before each test
 * and endSession closes it afterwards. Console and widget names carry a base-36 stamp, so
 * getCountOfWidgets counts only this run's TAB_PANE widgets, and each console from console() holds
 * two of them. The fromTheForm helpers swap entity lists for plain ArrayLists before a read object
 * is saved again. portal() links each given console to the new portal through a visible
 * association.
 */
package com.lorlarix.footprints.business.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.Portal;
import com.lorlarix.footprints.core.domain.business.portal.PortalConsoleAssociation;
import com.lorlarix.footprints.core.domain.business.portal.Widget;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Portals, consoles and widgets through the portal service from the started server, in the administrator's session:
 * the system portal is built and resolved; two consoles with widgets are added, renamed, copied, counted and deleted;
 * two portals showing them are added, read, renamed, copied and deleted; the system portal and a taken console name
 * are refused.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class PortalJobTest {

	@Autowired
	private PortalService _portalService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Before
	public void adminSession() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
	}

	@After
	public void endSession() {
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void systemPortalIsBuiltAndResolvedAndCannotBeRemoved() {
		// The system portal comes back with console associations already in place.
		Portal system = _portalService.addSystemPortal();
		assertTrue(_portalService.doesSystemPortalExist());
		assertFalse(system.getConsoleAssociations().isEmpty());
		// With all arguments null, resolution returns the system portal with one console info per
		// association.
		PortalFullInfo resolved = _portalService.resolvePortal(null, null, null);
		assertEquals(system.getId(), resolved.getPortal().getId());
		assertEquals(system.getConsoleAssociations().size(), resolved.getConsoleInfos().size());
		try {
			// Deleting the system portal must throw REMOVING_SYSTEM_PORTAL.
			_portalService.deletePortal(system.getId());
			fail("the system portal was removed");
		} catch (PortalServiceException ex) {
			assertEquals(PortalServiceErrorCode.REMOVING_SYSTEM_PORTAL, ex.getErrorCode());
		}
	}

	@Test
	public void consolesWidgetsAndPortalsAreAddedReadUpdatedCopiedAndDeleted() {
		String stamp = Long.toString(System.nanoTime(), 36);
		Console queue = _portalService.addConsole(console("Queue " + stamp, stamp));
		Console reports = _portalService.addConsole(console("Reports " + stamp, stamp));
		// 2 consoles times 2 stamped widgets each gives 4.
		assertEquals(4, _portalService.getCountOfWidgets(WidgetType.TAB_PANE, "Pane " + stamp, null));
		queue.setName("My queue " + stamp);
		_portalService.updateConsole(queue);
		Console read = _portalService.findConsoleById(queue.getId());
		assertEquals("My queue " + stamp, read.getName());
		// After the rename the root widget still holds its one child.
		assertEquals(1, read.getWidget().getChildren().size());
		try {
			// The name of an existing console is refused with CONSOLE_NAME_ALREADY_EXISTS.
			_portalService.addConsole(console("Reports " + stamp, stamp));
			fail("a second console took a source console's name");
		} catch (PortalServiceException ex) {
			assertEquals(PortalServiceErrorCode.CONSOLE_NAME_ALREADY_EXISTS, ex.getErrorCode());
		}
		// The copy is renamed and stored through addConsole, which gives its root widget a new
		// guid. Its two widgets raise the count to 6, and the source console still has its single
		// child.
		Console copy = _portalService.copyConsole(reports.getId());
		copy.setName("Reports copy " + stamp);
		copy = _portalService.addConsole(fromTheForm(copy));
		assertNotEquals(reports.getWidget().getGuid(), copy.getWidget().getGuid());
		assertEquals(6, _portalService.getCountOfWidgets(WidgetType.TAB_PANE, "Pane " + stamp, null));
		assertEquals(1, _portalService.findConsoleById(reports.getId()).getWidget().getChildren().size());

		// A one-byte logo is stored as a temporary logo; the portal reads its name back as the
		// name, a dot and the extension.
		String logo = _portalService.saveTempPortalLogo(new ByteArrayInputStream(new byte[] { 7 }), "logo " + stamp, "png").getLogoGuid();
		// The last test passes true here to make its portal the default; this one passes false.
		PortalInfo help = _portalService.addPortal(portal("Help " + stamp, queue, reports), false, logo);
		PortalInfo readHelp = _portalService.findPortalById(help.getPortal().getId());
		assertEquals(2, readHelp.getPortal().getConsoleAssociations().size());
		assertEquals("logo " + stamp + ".png", readHelp.getLogoFileName());
		// Help shows reports, so reports is in use by a portal.
		assertTrue(_portalService.hasAssociationsWithConsole(reports.getId()));
		Portal renamed = fromTheForm(readHelp.getPortal());
		renamed.setName("Service desk " + stamp);
		// Index 1 holds reports, the second console passed to portal(). Removing it leaves reports
		// unlinked, which the check after the update confirms.
		renamed.getConsoleAssociations().remove(1);
		_portalService.updatePortal(renamed, false);
		assertEquals("Service desk " + stamp, _portalService.findPortalById(renamed.getId()).getPortal().getName());
		assertFalse(_portalService.hasAssociationsWithConsole(reports.getId()));

		// The copy is renamed and added with the source's logo guid. It gets a new guid and keeps
		// the one remaining association.
		PortalInfo copied = _portalService.copyPortal(renamed.getId());
		copied.getPortal().setName("Service desk copy " + stamp);
		Portal second = _portalService.addPortal(fromTheForm(copied.getPortal()), false, copied.getPortal().getLogoGuid()).getPortal();
		assertNotEquals(renamed.getGuid(), second.getGuid());
		assertEquals(1, second.getConsoleAssociations().size());

		// Portals are deleted first, then the three consoles. Afterwards no stamped TAB_PANE
		// widgets are left.
		_portalService.deletePortal(second.getId());
		_portalService.deletePortal(renamed.getId());
		for (Console console : new Console[] { queue, reports, copy }) {
			_portalService.deleteConsole(console.getId());
		}
		assertEquals(0, _portalService.getCountOfWidgets(WidgetType.TAB_PANE, "Pane " + stamp, null));
	}

	@Test
	public void deletingTheDefaultPortalLeavesTheSystemPortalToResolve() {
		// Makes sure a system portal exists, so something remains to resolve after the default is
		// deleted.
		Portal system = _portalService.addSystemPortal();
		String stamp = Long.toString(System.nanoTime(), 36);
		String logo = _portalService.saveTempPortalLogo(new ByteArrayInputStream(new byte[] { 7 }), "logo " + stamp, "png").getLogoGuid();
		// true makes this portal the default.
		Portal help = _portalService.addPortal(portal("Default " + stamp), true, logo).getPortal();
		try {
			_portalService.deletePortal(help.getId());
			// With the default deleted, resolution falls back to the system portal.
			assertEquals(system.getId(), _portalService.resolvePortal(null, null, null).getPortal().getId());
		} finally {
			// Runs even when the assertion fails, so later tests still resolve to the system
			// portal.
			_portalService.setPortalAsDefault(system.getId());
		}
	}

	/**
	 * A portal or console comes back from the UI's form with plain lists, not the lists of the session that read it.
	 */
	private static Portal fromTheForm(Portal portal) {
		// Replaces the association list with a plain ArrayList of the same elements.
		portal.setConsoleAssociations(new ArrayList<>(portal.getConsoleAssociations()));
		return portal;
	}

	/**
	 * pop takes from the front and addAll appends, so the widget tree is walked level by level.
	 * Each widget's child list is replaced before its children are queued, so every widget in the
	 * tree is reached.
	 */
	private static Console fromTheForm(Console console) {
		Deque<Widget> widgets = new ArrayDeque<>(Collections.singleton(console.getWidget()));
		while (!widgets.isEmpty()) {
			Widget widget = widgets.pop();
			widget.setChildren(new ArrayList<>(widget.getChildren()));
			widgets.addAll(widget.getChildren());
		}
		return console;
	}

	/**
	 * The root and its child share the stamped name and type TAB_PANE, so each console adds
	 * exactly two to the widget count.
	 */
	private static Console console(String name, String stamp) {
		Widget root = new Widget();
		root.setName("Pane " + stamp);
		root.setType(WidgetType.TAB_PANE.name());
		Widget child = new Widget();
		child.setName("Pane " + stamp);
		child.setType(WidgetType.TAB_PANE.name());
		root.getChildren().add(child);
		Console console = new Console();
		console.setName(name);
		console.setWidget(root);
		return console;
	}

	/**
	 * Each association points to both the portal and the console, is visible, and is added in the
	 * order the consoles are given.
	 */
	private static Portal portal(String name, Console... consoles) {
		Portal portal = new Portal();
		portal.setName(name);
		for (Console console : consoles) {
			PortalConsoleAssociation association = new PortalConsoleAssociation();
			association.setPortalLwo(portal);
			association.setConsoleLwo(console);
			association.setVisible(true);
			portal.addConsole(association);
		}
		return portal;
	}
}
