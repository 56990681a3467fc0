package com.lorlarix.footprints.core.systemsession;

import java.io.Serializable;

/**
 * Records which system component runs work for a session. During impersonation, the component's id
 * and name are reported in place of the impersonated user's.
 */
public class SessionAuditDetail
        implements Serializable {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = -3366609186392573699L;

    /** System Component which executes on behalf of the owner session */
    private SystemComponent _executingComponent;

    /**
     * @return System Component which executes on behalf of the owner session.
     */
    public SystemComponent getExecutingComponent() {

        return _executingComponent;
    }

    /**
     * Sets executingComponent
     * 
     * @param executingComponent
     *            the executingComponent to set
     */
    public void setExecutingComponent( SystemComponent executingComponent ) {

        this._executingComponent = executingComponent;
    }

    /**
     * @param executingComponent
     *            System Component
     */
    public SessionAuditDetail( SystemComponent executingComponent ) {

        this._executingComponent = executingComponent;
    }

    @SuppressWarnings( "unused" )
    private SessionAuditDetail() {

    }
}
