/*
 * Looks up teams by id outside the caller's own security context. A Spring-managed instance exists
 * only so that its init hook can copy the team service holder from the Spring context into a
 * static field. The static lookup then calls the team delegate inside a SYSTEM component context,
 * so the holder must already be set, by init or by the setter.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.security.authentication.UserManagementTeamServiceHolder;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * DependsOn makes Spring create the context and holder beans before this one, so the getBean call
 * in init can resolve the holder.
 */
@Component("securityTeamUtils")
@DependsOn({"coreSpringContext", "userManagementTeamServiceHolder"})
public final class TeamUtils {

    @PostConstruct
    public void init() {
        // The holder is fetched only while it is still null, so a holder set earlier through
        // setUserManagementTeamService is kept.
        if (_UserManagementTeamService == null) {
            _UserManagementTeamService = CoreSpringContext.getBean(UserManagementTeamServiceHolder.class);
        }
    }

    // Static and volatile, so static callers on any thread see the holder once init or the setter
    // publishes it. It is null until then.
    private volatile static UserManagementTeamServiceHolder _UserManagementTeamService;

    private TeamUtils() {
    }

    public static void setUserManagementTeamService(final UserManagementTeamServiceHolder userManagementTeamService) {
        _UserManagementTeamService = userManagementTeamService;
    }

    static UserManagementTeamServiceHolder getUserManagementTeamService() {
        return _UserManagementTeamService;
    }

    public static Team getTeamByIdUnsecured(final Long teamId) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Team>() {
            @Override
            public Team execute() {
                return _UserManagementTeamService.getService().getTeamById(teamId);
            }
        });
    }
}
