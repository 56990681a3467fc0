/*
 * Registers itself with ErrorManager once Spring has built the bean, so error handling can ask it
 * for the current system session's locale code.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorContextProvider;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorManager;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class SystemSessionErrorContextProvider implements ErrorContextProvider
{
    @PostConstruct
    public void init()
    {
        ErrorManager.setErrorContextProvider( this );
    }

    @Override
    public String getErrorContextLocaleCode()
    {
        return SystemSessionContext.getLocaleCode();
    }
}
