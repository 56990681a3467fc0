package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.analytics.pojo.User;

/**
 * The users reports are run for, and their sessions.
 */
public interface AnalyticsUserPreferencesService {

    User getUserById(Long userId);

    User getCurrentUser();

    User getCurrentUserFromImpersonateSession();

    void keepSessionActive();

    Boolean isImpersonateSession();

    String getRolePermissions(Long userId);
}
