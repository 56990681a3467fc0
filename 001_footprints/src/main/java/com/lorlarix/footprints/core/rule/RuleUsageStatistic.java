/*
 * Domain object holding usage figures for one rule definition, keyed by its definition UUID: when
 * it was last hit, how often, and its impact. Hit count and impact start at zero unless the
 * four-argument constructor sets them, and afterwards the hit count changes only through
 * addHitCount. The three string constants name queries by one definition UUID, by a set of them,
 * and by item version id.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;

public class RuleUsageStatistic implements DomainObject {

  private static final long serialVersionUID = -7762653797082431393L;

  public static final String NAMED_QUERY_FIND_BY_DEFINITION_UUID = "RuleUsageStatistic.findByDefinitionUuid";
  public static final String NAMED_QUERY_FIND_BY_DEFINITION_UUIDS = "RuleUsageStatistic.findByDefinitionUuids";
  public static final String NAMED_QUERY_FIND_BY_ITEM_VERSION_ID = "RuleUsageStatistic.findByItemVersionId";
  
  private Long _id;
  private String _definitionUuid;
  private DateTime _lastHitTimestamp;
  private Integer _hitCount = 0;
  private Integer _impact = 0;

  @Override
  public Long getId() {
    return _id;
  }

  public void setId(Long id) {
    _id = id;
  }

  public String getDefinitionUuid() {
    return _definitionUuid;
  }

  public void setDefinitionUuid(String definitionUuid) {
    _definitionUuid = definitionUuid;
  }

  public DateTime getLastHitTimestamp() {
    return _lastHitTimestamp;
  }

  public void setLastHitTimestamp(DateTime lastHistTimestamp) {
    this._lastHitTimestamp = lastHistTimestamp;
  }

  public Integer getHitCount() {
    return _hitCount;
  }

  /**
   * Adds to the running total, so 3 plus 2 gives 5. A null argument or a null current count, which
   * the four-argument constructor allows, throws NullPointerException on unboxing, and a sum past
   * Integer.MAX_VALUE wraps negative.
   */
  public void addHitCount(Integer hitCount) {
    _hitCount = _hitCount + hitCount;
  }

  private void setHitCount(Integer hitCount) {
    _hitCount = hitCount;
  }

  public Integer getImpact() {
    return _impact;
  }

  public void setImpact(Integer impact) {
    this._impact = impact;
  }

  public RuleUsageStatistic() {
    super();
  }

  /**
   * Copies every field except the id, so the copy starts with a null id.
   */
  public RuleUsageStatistic(RuleUsageStatistic stat) {
    super();
    _definitionUuid = stat._definitionUuid;
    _hitCount = stat._hitCount;
    _impact = stat._impact;
    _lastHitTimestamp = stat._lastHitTimestamp;
  }

  public RuleUsageStatistic(String definitionUuid, Integer hitCount, Integer impact,
          DateTime lastHitTimestamp) {
    super();
    this._definitionUuid = definitionUuid;
    this._hitCount = hitCount;
    this._impact = impact;
    this._lastHitTimestamp = lastHitTimestamp;
  }

  public RuleUsageStatistic(String definitionUuid) {
    super();
    // Throws NullPointerException for a null UUID, which none of the other constructors check.
    Validate.notNull(definitionUuid);
    _definitionUuid = definitionUuid;
  }

  @Override
  public String toString() {
    return "RuleUsageStatistic [_id=" + _id + ", _definitionUuid=" + _definitionUuid
            + ", _lastHitTimestamp=" + _lastHitTimestamp + ", _hitCount=" + _hitCount + ", _impact="
            + _impact + "]";
  }
  
}
