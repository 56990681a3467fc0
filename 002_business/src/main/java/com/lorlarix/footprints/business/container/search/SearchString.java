/*
 * Holds one search term: a value, the operator to apply to it, and a wildcard flag. All three stay
 * mutable through setters after construction, and the class is serializable.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;

import java.io.Serializable;

/**
 * A search specification unit: a search value together with its {@link SearchOperator search operator}
 * and a wildcard flag.
 */
public class SearchString implements Serializable {

  /**
   * Serialized instances only deserialize while this value stays unchanged.
   */
  private static final long serialVersionUID = -4068963641085482043L;

  /**
   * Typed as Object, so the two-argument constructor accepts non-string values, while the wildcard
   * constructor accepts only a String.
   */
  private Object _string;
  private boolean _isWildcard;
  private SearchOperator _searchOperator;

  public Object getString() {
    return _string;
  }

  public boolean isWildcard() {
    return _isWildcard;
  }

  public void setIsWildcard(final boolean isWildcard) {
    this._isWildcard = isWildcard;
  }

  public SearchOperator getSearchOperator() {
    return _searchOperator;
  }

  public void setString(final Object string) {
    this._string = string;
  }

  public void setSearchOperator(final SearchOperator searchOperator) {
    this._searchOperator = searchOperator;
  }

  /**
   * Wildcard matching is off unless setIsWildcard enables it later.
   */
  public SearchString(final Object string, final SearchOperator searchOperator) {
    this._string = string;
    this._searchOperator = searchOperator;
    this._isWildcard = false;
  }

  public SearchString(final String string, final SearchOperator searchOperator, final boolean isWildcard) {
    this._string = string;
    this._isWildcard = isWildcard;
    this._searchOperator = searchOperator;
  }

  @Override
  public String toString() {
    // The wildcard flag is left out, so "abc" yields "abc=" plus the operator's text, and a null
    // value prints "null".
    return _string + "=" + _searchOperator;
  }
}
