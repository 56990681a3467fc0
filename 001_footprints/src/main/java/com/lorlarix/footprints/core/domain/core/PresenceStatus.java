/*
 * Lists user presence states, each with a display description, and maps a description back to its
 * constant.
 */
package com.lorlarix.footprints.core.domain.core;

@SuppressWarnings("nls")
public enum PresenceStatus {
    AVAILABLE("Available"),
    AWAY("Away"),
    INVISIBLE_TO_CUSTOMERS("Invisible to Customers"),
    INVISIBLE("Invisible"),
    BUSY("Busy"),
    OFFLINE("Offline");


    private String _description;

    public String getDescription() { return _description; }

    void setDescription(String description)
    {
        _description = description;
    }



    PresenceStatus (String description) {
        _description = description;
    }

    /**
     * Scans the constants in declaration order and returns the first whose description equals the
     * argument exactly, case included: "Away" gives AWAY, while "away", null or unknown text give
     * null.
     */
    public static PresenceStatus getByDescription(String description)
    {
        PresenceStatus[] presenceStatusList = PresenceStatus.values();
        for(PresenceStatus presenceStatus : presenceStatusList)
        {
            if(presenceStatus.getDescription().equals(description))
            {
                return presenceStatus;
            }
        }

        return null;
    }
}
