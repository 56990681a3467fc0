/*
 * Stores a console whose TAB_PANE root widget has one child, links that console to a new portal
 * through a visible association, and reads all of it back through the portal, console, widget and
 * lookup DAOs. The console must be saved first, because the association is built from the
 * console's lightweight record, which is looked up by name. Each run uses a nanosecond-stamped
 * name, so rows from earlier runs in the same database do not match the lookups.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;
import com.lorlarix.footprints.core.domain.business.portal.Portal;
import com.lorlarix.footprints.core.domain.business.portal.PortalConsoleAssociation;
import com.lorlarix.footprints.core.domain.business.portal.Widget;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * A portal showing a console whose root widget has a child widget.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultPortalDaoTest {

    @Autowired
    private PortalDao _portalDao;

    @Autowired
    private PortalLdao _portalLdao;

    @Autowired
    private ConsoleDao _consoleDao;

    @Autowired
    private ConsoleLdao _consoleLdao;

    @Autowired
    private WidgetDao _widgetDao;

    @Test
    public void storesPortalWithConsoleAndWidgetAndFindsThemBack() {
        // The nanoTime suffix keeps names apart across runs, so the lookups by name and the widget
        // count below do not pick up older rows.
        String name = "portal" + System.nanoTime();
        Widget root = new Widget();
        root.setName(name);
        root.setType(WidgetType.TAB_PANE.name());
        Widget child = new Widget();
        child.setName(name + "-child");
        // The child is reached only through the root's children list, so saving the console is
        // expected to store it along with the root.
        root.getChildren().add(child);
        Console console = new Console();
        console.setName(name);
        console.setWidget(root);
        // Only the console is handed to the DAO, and the widgets travel with it; the returned id
        // is kept so the console can be reloaded later.
        Long consoleId = _consoleDao.add(console).getId();

        PortalConsoleAssociation association = new PortalConsoleAssociation();
        // The association needs the console's lightweight record, which is found by the name just
        // stored, so the console has to be added before this line.
        association.setConsoleLwo(_consoleLdao.findByName(name));
        association.setVisible(true);
        Portal portal = new Portal();
        portal.setName(name);
        portal.getConsoleAssociations().add(association);
        _portalDao.add(portal);

        // Reloads the console by id to check that the one child widget was stored under the root.
        assertEquals(1, _consoleDao.findById(consoleId).getWidget().getChildren().size());
        // Expects 1 because the root is the only widget given the TAB_PANE type.
        assertEquals(1L, _widgetDao.getCountOfWidgets(WidgetType.TAB_PANE, name, null));
        // The DAO returns an Integer, hence Integer.valueOf; the count is 1 because this new
        // console has only the one portal association.
        assertEquals(Integer.valueOf(1), _portalDao.countAssociationsWithConsole(consoleId));
        // Finds the portal's id by name, reloads the full portal, and checks that its first
        // association points at the stored console.
        ConsoleLwo shown = _portalDao.findById(_portalLdao.findByName(name).getId()).getConsoleAssociations().get(0)
                .getConsoleLwo();
        assertEquals(consoleId, shown.getId());
    }
}
