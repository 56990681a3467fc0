/*
 * A Spring bean that, once constructed, registers itself with ErrorManager. Error handling then
 * takes its locale from the thread-bound session, falling back to the system locale when no
 * session is bound.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorManager;
import com.lorlarix.footprints.infrastructure.framework.error.ExecutionContextProvider;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class SystemSessionExecutionContextProvider
        implements ExecutionContextProvider {

    @PostConstruct
    public void init() {

        ErrorManager.setExecutionContextProvider( this );
    }

    @Override
    public String getExecutionContextLocaleCode() {

        return SystemSessionContext.getLocaleCode();
    }
}
