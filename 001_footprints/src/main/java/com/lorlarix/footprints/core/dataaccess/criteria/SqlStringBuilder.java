/*
 * Accumulates generated SQL text in one StringBuilder. Every method appends or inserts and returns
 * this, so calls chain, and toString yields the text so far.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

public class SqlStringBuilder {

	private final StringBuilder _result = new StringBuilder();

	/**
	 * Appends through String.valueOf, so a null argument writes the text null.
	 */
	public SqlStringBuilder build(final Object o) {
		_result.append(o);
		return this;
	}

	public SqlStringBuilder buildln() {
		_result.append("\n");
		return this;
	}

	public SqlStringBuilder buildln(final Object o) {
		_result.append(o + "\n");
		return this;
	}

	public SqlStringBuilder build(final char c) {
		_result.append(c);
		return this;
	}

	public SqlStringBuilder buildln(final char c) {
		_result.append(c + "\n");
		return this;
	}

	@Override
	public String toString() {
		return _result.toString();
	}

	public SqlStringBuilder addToBegin(final Object obj) {
		// Inserts at position 0, so a prefix can be added after the body is built; everything
		// already written shifts right.
		_result.insert(0, obj);
		return this;
	}
}
