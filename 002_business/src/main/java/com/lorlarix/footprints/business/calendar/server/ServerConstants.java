package com.lorlarix.footprints.business.calendar.server;

/*
 * Server constants class
 */
public final class ServerConstants
{
    /*
     * Query paramenter used to send the ticket
     */
    public static final String PARAM_TICKET = "ticket";

    /*
     * Header used to transmit the ticket
     */
    public static final String HEADER_TICKET = "Ticket";

    /*
     * The exception attribute for a service in the request
     */
    public static final String ATTR_SERVICE_EXCEPTION = "server.exception";

    /*
     * Service type for ATOM requests
     */
    public static final String SVC_ATOM = "atom";
    
    /*
     * Service type for WebDAV requests
     */
    public static final String SVC_DAV = "dav";
    
    /*
     * Service type for WebDAV requests related to principal
     */
    public static final String SVC_DAV_PRINCIPAL = "davPrincipal";
    
    /*
     * Service type for requests for the home calendar collection within the WebDAV tree
     */
    public static final String SVC_DAV_CALENDAR_HOME = "davCalendarHome";
    
    /*
     * Service type for PIM requests
     */
    public static final String SVC_PIM = "pim";

    /*
     * Service type for WebCal requests
     */
    public static final String SVC_WEBCAL = "webcal";

    /**
     * Private so this final class of string keys cannot be instantiated; callers use the constants
     * statically.
     */
    private ServerConstants()
    {
        // do nothing
    }
}
