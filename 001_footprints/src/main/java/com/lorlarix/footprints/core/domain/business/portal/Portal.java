/*
 * Extends the guid-identified portal record with a list of console associations and folds that
 * list into equality and hashing, so two portals sharing a guid still differ when their lists
 * differ. New associations go through addConsole, which rebuilds each one to point at this portal.
 */
package com.lorlarix.footprints.core.domain.business.portal;

import com.google.common.collect.Lists;

import java.util.List;

public class Portal extends PortalLwo {
    private static final long serialVersionUID = -6053527284585051437L;

    public final static String FIND_SYSTEM = "Portal.findSystem";
    public final static String COUNT_ASSOCIATONS_WITH_CONSOLE = "Portal.countAssociationsWithConsole";
    public final static String FIND_ASSOCIATONS_BY_PORTAL_AND_CONSOLE = "Portal.findAssociationByPortalAndConsole";

    private List<PortalConsoleAssociation> _consoleAssociations = Lists.newArrayList();

    public List<PortalConsoleAssociation> getConsoleAssociations() {
        return _consoleAssociations;
    }

    public void setConsoleAssociations(List<PortalConsoleAssociation> consoleAssociations) {
        this._consoleAssociations = consoleAssociations;
    }

    /**
     * Copies only the console and the visible flag into a fresh association bound to this portal;
     * the argument's own portal and closable flag are ignored, so closable starts false.
     */
    public void addConsole(PortalConsoleAssociation portalConsoleAssociation) {
        PortalConsoleAssociation consoleAssociation = new PortalConsoleAssociation();
        consoleAssociation.setPortalLwo(this);
        consoleAssociation.setConsoleLwo(portalConsoleAssociation.getConsoleLwo());
        consoleAssociation.setVisible(portalConsoleAssociation.isVisible());
        getConsoleAssociations().add(consoleAssociation);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // With an empty list the ArrayList hash is 1, so a super hash of h gives 31h + 1; a null
        // list leaves 31h.
        result = prime * result;
        if (_consoleAssociations != null) {
            result += _consoleAssociations.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Reached only with a non-null obj, since super.equals rejects null; this keeps a plain
        // PortalLwo with the same guid from equalling a Portal here.
        if (getClass() != obj.getClass()) {
            return false;
        }

        Portal other = (Portal) obj;
        if (_consoleAssociations == null) {
            if (other._consoleAssociations != null) {
                return false;
            }
        } else if (!_consoleAssociations.equals(other._consoleAssociations)) {
            return false;
        }
        return true;
    }
}
