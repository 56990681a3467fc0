package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.business.container.definition.DefinitionVersionPublishingHelper;
import com.lorlarix.footprints.business.externalapi.entity.Request;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;

/**
 * Order 2 puts this aspect after any aspect with a lower order value in the before phase, and
 * before it in the after phase.
 */
@Aspect
@Order(2)
public class ExternalApiAspect {

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;
    
    @Autowired
    private DefinitionVersionPublishingHelper _definitionVersionPublishingHelper;

    private static final Log LOG = LogFactory.getLog();

    /**
     * Invalidates the system session for the thread attached to the execution context and ends the active definition
     * version cache access. This is executed after every external API service call.
     */
    @After("execution(* com.lorlarix.footprints.business.externalapi.ExternalApiService.*(..))")
    public void endExecution(){
        // An @After advice runs whether the service method returns or throws, so the session and
        // the cache access are ended on failed calls too.
        SystemSessionContext.invalidateSession();
        // a refused call never began a cache access (ending one it did not begin threw a NullPointerException)
        if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() != null) {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }
    }

    /**
     * Validates that an external API request is done under a user with a permission to execute web service requests. The user effectively executing
     * the request may or may not have this permission, but the system permission of the system user executing the call is validated.
     * In addition, it changes the context of execution to that user by creating an impersonation for the submitter of the request.
     * If a publishing is in progress, the call waits until it completes.
     */
    @Before("execution(* com.lorlarix.footprints.business.externalapi.ExternalApiService.*(..)) && args(request)")
    public void validatePermissionsAndCreateSubmitterSession(Request request) {
    	
        // The wait comes before any other check, so a call started during publishing blocks here
        // and then runs against the published definitions.
        if (_definitionVersionPublishingHelper.isPublishingInProgress()) {
            LOG.debug("Publishing is currently running. Pausing API call until the publishing completes");
            _definitionVersionPublishingHelper.waitForPublishingToComplete();
            LOG.debug("Publishing completed. Resuming API call");
        }
        
        // The permission is checked against the caller's current context, before any
        // impersonation, so the submitter itself needs no web services permission.
        if (SecurityUtils.hasSystemPermission(SystemPermission.CAN_USE_WEB_SERVICES)) {
            String submitter = request.getSubmitter();
            // A null submitter keeps the current session. A blank one is looked up as null and
            // rejected as an invalid submitter.
            if (submitter != null) {
                ApplicationUser user = getRequestSubmitter(submitter);
                if (user == null) {
                    throw new ExternalApiServiceException(ExternalApiServiceErrorCode.INVALID_SUBMITTER, submitter);
                }
                // The current session is dropped first so that the impersonation session replaces
                // it for this thread.
                SystemSessionContext.invalidateSession();
                _systemSessionService.createImpersonationSession(user.getId());
            }
            // Paired with endCacheAccess in endExecution.
            ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        } else {
            throw new ExternalApiServiceException(ExternalApiServiceErrorCode.USER_HAS_NO_PERMISSION);
        }
    }

    /**
     * Returns the submitter user based on the login, looked up within the web services component context.
     *
     * @param submitter The login of the user
     * @return The user matching the criteria. Null if the login is blank or not found
     */
    private ApplicationUser getRequestSubmitter(final String submitter){
        if(StringUtils.isBlank(submitter)){
            return null;
        }
        else{
            // The lookup runs in the web services component context, not in the caller's session.
            ApplicationUser user = SessionContextExecutionCallbackUtils.executeWithComponentContext(
                    SystemComponent.WEB_SERVICES, new SessionContextExecutionCallback<ApplicationUser>(){
                        @Override
                        public ApplicationUser execute(){
                            return _userManagementService.findUserByLogin(submitter);
                        }
                    });
            return user;
        }
    }

}
