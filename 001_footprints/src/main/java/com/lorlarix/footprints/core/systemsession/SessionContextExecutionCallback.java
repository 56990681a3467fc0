package com.lorlarix.footprints.core.systemsession;

/**
 * Work run under a temporary session context; its result is returned to the caller.
 */
public interface SessionContextExecutionCallback<T> {

    /**
     * To create and execute code under specified session context(onBehalfOf or Component)
     */
    public T execute();
}
