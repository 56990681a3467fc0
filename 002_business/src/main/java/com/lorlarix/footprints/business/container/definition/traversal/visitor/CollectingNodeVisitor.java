/*
 * Adds every visited node of the filter type to a collection. The filter type is the first type
 * argument read from the subclass declaration. A collector must be set before visit or clearState,
 * because both use it.
 */
package com.lorlarix.footprints.business.container.definition.traversal.visitor;

import java.util.Collection;

public abstract class CollectingNodeVisitor <T, N> extends FilteringNodeVisitor<T,N> {
	private Collection<T> _collector;

	public CollectingNodeVisitor() {
		setFilterClass(determineGenericTypeClass(0));
	}

	public CollectingNodeVisitor(Collection<T> collection) {
		this();
		_collector = collection;
	}

	@Override
	protected void filteredVisit(T subclass) {
		_collector.add(subclass);
	}
	
	@Override
	public void clearState() {
		_collector.clear();
	}
	
	public void setCollector(Collection<T> collector) {
		_collector = collector;
	}
	
	public Collection<T> getCollector() {
		return _collector;
	}	
}
