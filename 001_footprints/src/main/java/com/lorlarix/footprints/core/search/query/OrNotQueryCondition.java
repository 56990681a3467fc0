/*
 * Overrides only toSql from OrQueryCondition, joining the child conditions with " OR NOT " instead
 * of " || ". Example: conditions A, B and C render as "(A OR NOT B OR NOT C)", so the NOT text
 * comes before every condition after the first. An empty list renders as "[Empty condition]".
 */
package com.lorlarix.footprints.core.search.query;

import java.util.Iterator;

/**
 * Disjunctive combination of queries where "else-after" query includes "NOT"
 * modifier
 *
 */
public class OrNotQueryCondition extends OrQueryCondition {

    private static final long serialVersionUID = 5274905148754171655L;

    @Override
    public String toSql() {
        if (getConditions().isEmpty()) {
            return "[Empty condition]";
        }
      
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        Iterator<PersistableQueryCondition> iterator = getConditions().iterator();
        while (iterator.hasNext()) {
            PersistableQueryCondition condition = iterator.next();
            stringBuilder.append(condition.toSql());
            if (iterator.hasNext()) {
                stringBuilder.append(" OR NOT ");
            }
        }

        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
