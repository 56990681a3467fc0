/*
 * Extends ThreadPoolExecutor with a concurrent set of accepted tasks. execute submits a command
 * only if it can add that command to the set. The entry is removed after the task runs, or when
 * the pool rejects it, so an equal command can be submitted again afterwards. Equality is whatever
 * equals and hashCode the Runnable defines.
 */
package com.lorlarix.footprints.business.rule;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that drops a task equal to one already waiting or running, so the same time-based
 * rule job is never queued twice.
 */
public class NonDuplicatesThreadPoolExecutor extends ThreadPoolExecutor {

	private final Set<Runnable> _pendingTasks;

	public NonDuplicatesThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, final RejectedExecutionHandler handler) {
		// The set is created here and passed to the private constructor because the rejection
		// handler must be built before super returns, while the field is still unassigned.
		this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler, ConcurrentHashMap.<Runnable>newKeySet());
	}

	private NonDuplicatesThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, final RejectedExecutionHandler handler, final Set<Runnable> pendingTasks) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				pendingTasks.remove(r);
				handler.rejectedExecution(r, executor);
			}
		});
		_pendingTasks = pendingTasks;
	}

	@Override
	public void execute(Runnable command) {
		// add returns false for a command equal to one already pending, and that command is then
		// dropped without any signal to the caller.
		if (_pendingTasks.add(command)) {
			super.execute(command);
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// ThreadPoolExecutor calls afterExecute even when the task threw, so the entry is removed
		// in that case too.
		_pendingTasks.remove(r);
	}

}
