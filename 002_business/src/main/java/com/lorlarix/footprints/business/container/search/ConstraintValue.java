/*
 * Holds the ordered list of terms parsed from one search input, each a SearchString tagged with a
 * SearchOperator. ConstraintValueParser builds these and stores them in its caches.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConstraintValue implements Serializable {

  private static final long serialVersionUID = 2257151027059839779L;

  /**
   * Created empty and never replaced; the getter returns this list itself, so callers share it
   * with any cached copy.
   */
  private final List<SearchString> _searchStrings;

  public ConstraintValue() {
    _searchStrings = new ArrayList<>();
  }

  public List<SearchString> getSearchStrings() {
    return _searchStrings;
  }

  public void addSearchString(String string, SearchOperator operator) {
    _searchStrings.add(new SearchString(string, operator));
  }

  public void addWildcardString(String string, SearchOperator operator) {
    _searchStrings.add(new SearchString(string, operator, true));
  }

  /**
   * The prefix may be null, which the parser passes for a bare numeric id.
   */
  public void addIdentifier(String prefix, String itemId, SearchOperator operator) {
    Identifier identifier = new Identifier(prefix, itemId);
    _searchStrings.add(new SearchString(identifier, operator));
  }
}
