/*
 * Counts each job's lifecycle calls in three static maps keyed by the first job parameter. A test
 * that gives each job a unique name can therefore read its own counts while the scheduler calls
 * the job on other threads. ConcurrentHashMap and AtomicInteger keep concurrent increments and
 * reads consistent without locking.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.systemsession.SystemComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the business jobs in the tests: counts its preRun, run and postRun calls under
 * its first job parameter.
 */
public class CountingTestJob implements ScheduledJob
{
    static final Map<String, AtomicInteger> PRE_RUNS = new ConcurrentHashMap<String, AtomicInteger>();

    static final Map<String, AtomicInteger> RUNS = new ConcurrentHashMap<String, AtomicInteger>();

    static final Map<String, AtomicInteger> POST_RUNS = new ConcurrentHashMap<String, AtomicInteger>();

    static int count(Map<String, AtomicInteger> counters, String key)
    {
        // A key that was never incremented reads 0 instead of failing on a missing entry.
        return counters.containsKey(key) ? counters.get(key).get() : 0;
    }

    private static void increment(Map<String, AtomicInteger> counters, String key)
    {
        // computeIfAbsent creates the counter atomically on a ConcurrentHashMap, so two concurrent
        // first calls for one key both land on the same counter.
        counters.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    @Override
    public void preRun(String[] args)
    {
        // The job parameters must hold at least one value; the first one is the counter key.
        increment(PRE_RUNS, args[0]);
    }

    @Override
    public boolean run(String[] args)
    {
        increment(RUNS, args[0]);
        return true;
    }

    @Override
    public void postRun(String[] args)
    {
        increment(POST_RUNS, args[0]);
    }

    @Override
    public void interrupt()
    {
    }

    @Override
    public SystemComponent getSystemComponent()
    {
        return SystemComponent.JOB_SCHEDULING;
    }
}
