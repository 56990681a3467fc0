/*
 * Copies a task list and iterates it through EwsTaskIterator, which yields elements typed only as
 * ExchangeSyncronizableObject.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExchangeTaskList implements SyncTaskList {
	private List<EwsTask> _tasks;
	/**
	 * A null list throws NullPointerException from the copy.
	 */
	public ExchangeTaskList(List<EwsTask>tasks){
		_tasks = new ArrayList<EwsTask>(tasks);
	}
	
	
		
	@Override
	public Iterator<ExchangeSyncronizableObject> iterator() {
		return new EwsTaskIterator(_tasks);
	}

}
