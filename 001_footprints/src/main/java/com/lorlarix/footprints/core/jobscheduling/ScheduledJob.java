/*
 * Hooks a scheduled job implements: pre-run, a boolean run, post-run, interrupt, and its system
 * component.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.systemsession.SystemComponent;

public interface ScheduledJob
{
    public boolean run(String[] args);
    
    public void preRun(String[] args);

    public void postRun(String[] args);

    public void interrupt();
    
    public SystemComponent getSystemComponent();
}
