/*
 * Keeps the team service in a shared static field so static callers can fetch teams. Spring builds
 * the bean after coreSpringContext, and init copies the service from the context unless the setter
 * already stored one. getTeamByIdUnsecured then runs the lookup under the SYSTEM component
 * context.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("coreSpringContext")
public final class TeamUtils 
{
    /**
     * Volatile so that a service stored by init or by the setter is visible to every thread that
     * uses the static methods.
     */
    private static volatile UserManagementTeamService _UserManagementTeamService;
    
    private TeamUtils() {
    }
    
    @PostConstruct
    public void init()
    {
        if (null == _UserManagementTeamService) {
            _UserManagementTeamService = CoreSpringContext.getBean(UserManagementTeamService.class);
        }
    }
    
    public static void setUserManagementTeamService(UserManagementTeamService userManagementTeamService) 
    {
        _UserManagementTeamService = userManagementTeamService;
    }

    static UserManagementTeamService getUserManagementTeamService() 
    {
        return _UserManagementTeamService;
    }
    
    /**
     * Needs init or the setter to have run first, because the callback reads the static field
     * directly.
     */
    public static Team getTeamByIdUnsecured(Long teamId)
    {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<Team>()
        {
            @Override
            public Team execute()
            {
                return _UserManagementTeamService.getTeamById(teamId);
            }
        });
    }
}
