/*
 * Defines the fixed set of built-in subjects that can own a session, each with a negative id, a
 * display name and the kind of session it opens. Two lookups resolve an id back to a constant or
 * its name. getById returns null for a null id and throws for an unknown one. getNameById returns
 * null for a null, non-negative or unknown id, and logs only the unknown negative case.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

public enum SystemComponent {
    /**
     * Every id here is negative and distinct, from -100 to -500. The four constants ending in
     * _GUEST use GUEST_USER and the rest use COMPONENT. The display name is not unique:
     * PASSWORD_RESET_GUEST and PASSWORD_RESET both use "Password Reset", so a name cannot be
     * mapped back to a single constant.
     */
    SYSTEM( -100l, "System", SystemSessionType.COMPONENT ), JOB_SCHEDULING( -200l, "Job Scheduling",
            SystemSessionType.COMPONENT ), RULE( -205l, "Rule", SystemSessionType.COMPONENT ), ANALYTICS( -300l,
                    "Analytics",
                    SystemSessionType.COMPONENT ), ASSET_MANAGEMENT( -305l, "Asset Management",
                            SystemSessionType.COMPONENT ), CALENDAR( -310l, "Calendar",
                                    SystemSessionType.COMPONENT ), EMAIL_REQUEST( -315l, "Email Request",
                                            SystemSessionType.COMPONENT ), IMPORT( -320l, "Import",
                                                    SystemSessionType.COMPONENT ), NOTIFICATION( -325l, "Notification",
                                                            SystemSessionType.COMPONENT ), WEB_SERVICES( -330l,
                                                                    "Web Services",
                                                                    SystemSessionType.COMPONENT ), PORTAL_GUEST( -335l,
                                                                            "Portal",
                                                                            SystemSessionType.GUEST_USER ), SURVEY_GUEST( -340l,
                                                                                    "Survey",
                                                                                    SystemSessionType.GUEST_USER ), PASSWORD_RESET_GUEST(
                                                                                            -345l,
                                                                                            "Password Reset",
                                                                                            SystemSessionType.GUEST_USER ), PASSWORD_RESET(
                                                                                                    -350l,
                                                                                                    "Password Reset",
                                                                                                    SystemSessionType.COMPONENT ), CUSTOMER_SIGN_UP_GUEST(
                                                                                                            -355l,
                                                                                                            "Customer Sign-Up",
                                                                                                            SystemSessionType.GUEST_USER ), MIGRATION_TOOL(
                                                                                                                    -500l,
                                                                                                                    "Migration Tool",
                                                                                                                    SystemSessionType.COMPONENT ),
    ;

    private final String _name;
    private final Long _id;
    private final SystemSessionType _sessionType;

    /**
     * @param id
     * @param name
     * @param sessionType
     */
    private SystemComponent( Long id, String name, SystemSessionType sessionType ) {

        this._id = id;
        this._name = name;
        this._sessionType = sessionType;
    }

    public String getName() {

        return _name;
    }

    public Long getId() {

        return _id;
    }

    public SystemSessionType getSessionType() {

        return _sessionType;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose id equals the
     * argument. For example, getById(-205L) returns RULE, while getById(-1L) throws
     * IllegalArgumentException. Callers that may hold an unknown id should use getNameById, which
     * does not throw.
     */
    public static SystemComponent getById( Long id ) {

        if( id == null ) {
            return null;
        }

        final SystemComponent[] values = SystemComponent.values();

        for( SystemComponent value : values ) {
            // The ids are boxed Longs, so they are compared with equals. Using == here would fail
            // for most ids, such as -205, which fall outside the -128..127 range that Long.valueOf
            // caches.
            if( value.getId().equals( id ) ) {
                return value;
            }
        }

        throw new IllegalArgumentException( "SystemComponent with id='" + id + "' doesn't exists." );
    }

    /**
     * The enum constants are created before this static field is initialised. Only getNameById
     * uses it.
     */
    private static final Log LOG = LogFactory.getLog();

    /**
     * Returns a System Component name based on an ID. A <code>null</code> is returned if the id can not be matched with
     * a System Component.
     *
     * @param id
     *            the id of the System Component
     * @return a System Component's name
     */
    public static String getNameById( Long id ) {

        String systemComponentName = null;

        // Every constant id is negative, so a null, zero or positive id skips the scan. For
        // example, getNameById(5L) returns null without logging.
        if( ( id != null ) && ( id < 0L ) ) {
            // Loop thru the System Components
            for( SystemComponent sc : SystemComponent.values() ) {
                // The loop does not break early. Because the ids are distinct, at most one
                // constant can match.
                if( sc.getId().equals( id ) ) {
                    systemComponentName = sc.getName();
                }
            }
            if( systemComponentName == null ) {
                // Only negative ids that match no constant reach this log line, for example -999.
                LOG.debug( "System Component with ID=" + id + " does not exist." );
            }
        }
        return systemComponentName;
    }

}
