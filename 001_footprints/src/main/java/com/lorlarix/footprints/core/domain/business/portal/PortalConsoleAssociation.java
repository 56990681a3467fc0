/*
 * Serializable link pairing one portal with one console, plus visible and closable flags for that
 * pairing; it has no equals or hashCode of its own, so list comparisons in Portal match
 * associations by identity.
 */
package com.lorlarix.footprints.core.domain.business.portal;

import java.io.Serializable;

public class PortalConsoleAssociation implements Serializable {

    private static final long serialVersionUID = -87325499681578668L;

    private PortalLwo _portalLwo;
    private ConsoleLwo _consoleLwo;
    private boolean _visible;
    /**
     * Starts false, and Portal.addConsole leaves it that way.
     */
    private boolean _closable;

    public PortalLwo getPortalLwo() {
        return _portalLwo;
    }

    public void setPortalLwo(PortalLwo portalLwo) {
        this._portalLwo = portalLwo;
    }

    public ConsoleLwo getConsoleLwo() {
        return _consoleLwo;
    }

    public void setConsoleLwo(ConsoleLwo consoleLwo) {
        this._consoleLwo = consoleLwo;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        this._visible = visible;
    }

    public boolean isClosable() {
        return _closable;
    }

    public void setClosable(boolean closable) {
        this._closable = closable;
    }
}
