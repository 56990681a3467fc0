package com.lorlarix.footprints.core.rule;

import java.util.concurrent.ThreadFactory;

/**
 * Inner threadFactory used for delayed rule scheduled threads
 */
public class RuleDelayedActionThreadFactory implements ThreadFactory
{
    /**
     * The counter is static, so numbering continues across all factory instances. It is
     * incremented before use, so the first thread gets suffix 1.
     */
    private static int _Id;      // always start at 0

    @Override
    public Thread newThread(Runnable r)
    {
        int id;
        synchronized (RuleDelayedActionThreadFactory.class)
        {
            id = ++_Id;
        }
        return new Thread(r, "RuleDelayedActoinThread-" + id);
    }
}
