/*
 * Contract for conditions that take persistable child conditions singly or as a list and expose
 * them.
 */
package com.lorlarix.footprints.core.search.query;

import java.util.List;

public interface QueryCondition
{
    public PersistableQueryCondition add(PersistableQueryCondition condition);
    public PersistableQueryCondition add(List<PersistableQueryCondition> conditions);
    public List<PersistableQueryCondition> getConditions();
}
