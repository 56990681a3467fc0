/*
 * Base visitor that passes on only nodes whose runtime class is assignable to a filter class;
 * those are cast to that type and sent to filteredVisit, and other nodes are ignored.
 */
package com.lorlarix.footprints.business.container.definition.traversal.visitor;

import com.lorlarix.footprints.business.container.definition.traversal.GraphTraversal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class FilteringNodeVisitor <T, N> implements GraphTraversal.NodeVisitor<N> {
	private Class<T> _class;

	public FilteringNodeVisitor(){
		setFilterClass(determineGenericTypeClass(0));		
	}
	
	public FilteringNodeVisitor(Class<T> filterByClass) {
		setFilterClass(filterByClass);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void visit(N node) {
		if (_class.isAssignableFrom(node.getClass())) {
			T subclass = (T)node;
			filteredVisit(subclass);
		}	
	}

	@Override
	public void clearState() {}

	@SuppressWarnings("unchecked")
	protected Class<T> determineGenericTypeClass(int typeIndex) {
		// Reads type arguments from the concrete class's direct generic superclass. For a class
		// declared as extending FilteringNodeVisitor<RuleSpecification, DefinitionVersion>, index
		// 0 yields RuleSpecification. A direct superclass without type arguments makes this cast
		// fail.
		ParameterizedType parameterizedType = (ParameterizedType)getClass().getGenericSuperclass();
		Type[] types = parameterizedType.getActualTypeArguments();
		return (Class<T>) types[typeIndex];
	}
	
	protected void setFilterClass(Class<T> filterClass) {
		_class = filterClass;
	}
	
	protected abstract void filteredVisit(T value);
}
