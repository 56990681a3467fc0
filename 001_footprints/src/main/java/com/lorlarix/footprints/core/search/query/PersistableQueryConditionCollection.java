/*
 * Wraps a mutable list of persistable query conditions and renders it as a bracketed,
 * comma-separated text built from each condition's own toSql output. The list starts empty and can
 * be replaced through the constructor or extended with addAll. getCollection and iterator expose
 * the live list, so changes made through them show up in later size and toSql calls.
 */
package com.lorlarix.footprints.core.search.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersistableQueryConditionCollection implements Serializable
{

	private static final long serialVersionUID = -1406668296005848672L;
	private List<PersistableQueryCondition> _conditionsCollection = new ArrayList<>();

    /**
     * A null argument keeps the empty default; otherwise the caller's list itself is kept, not
     * copied.
     */
    public PersistableQueryConditionCollection(List<PersistableQueryCondition> conditionsCollection)
    {
        if (conditionsCollection != null)
        {
            _conditionsCollection = conditionsCollection;
        }
    }

    public List<PersistableQueryCondition> getCollection()
    {
        return _conditionsCollection;
    }

    public void addAll(PersistableQueryConditionCollection conditionsCollection)
    {
        if (conditionsCollection != null) 
        {
            _conditionsCollection.addAll(conditionsCollection.getCollection());
        }
    }

    public Iterator<PersistableQueryCondition> iterator()
    {
        return _conditionsCollection.iterator();
    }

    public int size()
    {
        return _conditionsCollection.size();
    }

    /**
     * Example: two conditions rendering "a" and "b" give "[a, b]", and an empty collection gives
     * "[]".
     */
    public String toSql()
    {
        StringBuilder stringBuilder = new StringBuilder();

        Iterator<PersistableQueryCondition> iterator = _conditionsCollection.iterator();

        stringBuilder.append("[");
        while (iterator.hasNext())
        {
            PersistableQueryCondition condition = iterator.next();
            stringBuilder.append(condition.toSql());
            if (iterator.hasNext())
            {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");

        return stringBuilder.toString();
    }
}
