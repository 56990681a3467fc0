package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import org.apache.commons.lang3.Validate;

/**
 * Abstract superclass for all rule operations that they must be kept in a specific order (when 
 * evaluated/executed) and that their priorities are specified by a sequence number. 
 */
public abstract class RuleOrderableDefinitionVersion extends DefinitionVersion implements Comparable<RuleOrderableDefinitionVersion> {

  /** A long serialVersionUID for serialization. */
  private static final long serialVersionUID = -5927976583733131612L;
  
  /**
   * @return sequence number associated with this rule operation.
   */
  public Long getSequence() {
    return getValue("ruleOperationSequence", Long.class);
  }
  
  /**
   * @param sequence sequence number process wants to associate with this rule operation (must not be null). 
   */
  public void setSequence(final Long sequence) {
    // setSequence rejects null, so a null from getSequence means no sequence was stored through
    // this setter.
    Validate.notNull(sequence);
    updateValue("ruleOperationSequence", sequence);
  }
  
  /** 
   * Orders by sequence; operations without a sequence come last.
   */
  @Override
  public int compareTo(RuleOrderableDefinitionVersion o) {
    // An operation without a sequence sorts after any numbered one.
    if (this.getSequence() == null) {
      return o.getSequence() == null ? 0 : 1;
    } else if (o.getSequence() == null) {
      return -1;
    } else if (this.getSequence() < o.getSequence()) {
      return -1;
    } else if (this.getSequence().longValue() == o.getSequence().longValue()) {
      return 0;
    } else {
      return 1;
    }
  }
}
