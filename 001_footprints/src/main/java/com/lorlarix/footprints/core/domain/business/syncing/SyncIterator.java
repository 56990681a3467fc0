/*
 * Base iterator that walks a List of E while handing out T. Subclasses must supply next() to turn
 * each element into a T. hasNext and remove both delegate to the iterator taken from the list at
 * construction.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.Iterator;
import java.util.List;

public abstract class SyncIterator<T, E> implements Iterator<T> {

	private List<E> _elements;
	private Iterator<E> _iterator;

	protected List<E> getElements() {
		return _elements;
	}

	protected void setElements(List<E> elements) {
		this._elements = elements;
	}

	protected Iterator<E> getIterator() {
		return _iterator;
	}

	protected void setIterator(Iterator<E> iterator) {
		this._iterator = iterator;
	}

	public SyncIterator(List<E> elements) {
		_elements = elements;
		// The iterator is taken once here, so a null list throws NullPointerException.
		_iterator = elements.iterator();
	}

	@Override
	public boolean hasNext() {
		return _iterator.hasNext();
	}

	@Override
	public void remove() {
		// Removal goes through the list's own iterator, so whether it works depends on that list.
		_iterator.remove();
	}

}
