/*
 * Represents one argument of a search criteria condition. Because it extends
 * SearchCriteriaCondition, it can hold nested arguments of its own, and it also keeps a separate
 * list of SearchCriteriaArgumentValue children. A single value is stored as text, along with a
 * predicate, two identifiers and an internal name. In XML the value is written as a string
 * element, while the values list is excluded. The clone methods rebuild both nested lists
 * recursively, and cloneWithNullId also clears the id at every level.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "searchCriteriaArgument")
public class SearchCriteriaArgument extends SearchCriteriaCondition implements
        CriteriaArgument<SearchCriteriaArgumentValue>
{
    private static final long serialVersionUID = 3581637729671530144L;

    private List<SearchCriteriaArgumentValue> _values;
    /**
     * Declared as Object, but setValue only ever stores a String, which is what the XmlElement
     * type on getValue relies on.
     */
    private Object _value;
    private String _predicate;

    private String _definitionGuid;
    private String _guid;
	private String _internalName;

    public SearchCriteriaArgument()
    {
    }

    public SearchCriteriaArgument(Object value)
    {
        setValue(value);
    }

    @XmlElement( type = String.class )
    public Object getValue()
    {
        return _value;
    }

    public String getDefinitionGuid()
    {
        return _definitionGuid;
    }

    public void setDefinitionGuid(String definitionGuid)
    {
        this._definitionGuid = definitionGuid;
    }

    public String getGuid()
    {
        return _guid;
    }

    public void setGuid(String guid)
    {
        this._guid = guid;
    }

    public String getInternalName() {
		return _internalName;
	}

	public void setInternalName(String internalName) {
		this._internalName = internalName;
	}

	/**
	 * Lists are joined with commas, so [1, 2] becomes "1,2", and any other non-null value becomes
	 * its string form, so 5 becomes "5". A null argument leaves the previous value in place rather
	 * than clearing it.
	 */
	public void setValue(Object value)
    {
        if (value instanceof List)
        {
            _value = StringUtils.join((List) value, ",");
        }
        else if (value != null)
        {
            _value = value + "";
        }
    }

    public String getPredicate()
    {
        return _predicate;
    }

    public void setPredicate(String predicate)
    {
        _predicate = predicate;
    }

    @Override
    @XmlTransient
    public List<SearchCriteriaArgumentValue> getValues()
    {
        return _values;
    }

    @Override
    public void setValues(List<SearchCriteriaArgumentValue> values)
    {
        this._values = values;
    }

    /**
     * Starts a new list when the current one is null or empty, so an empty list the caller passed
     * to setValues does not receive the added value.
     */
    public void add(SearchCriteriaArgumentValue value)
    {
        if (CollectionUtils.isEmpty(_values))
        {
            _values = new ArrayList<>();
        }

        _values.add(value);
    }

    /**
     * Deep copy of values and nested arguments. A null list stays null in the copy.
     */
    @Override
    public SearchCriteriaArgument clone()
    {
        SearchCriteriaArgument argument = (SearchCriteriaArgument) super.clone();

        List<SearchCriteriaArgumentValue> values = Lists.newArrayList();
        for (SearchCriteriaArgumentValue value : CollectionUtils.emptyIfNull(_values))
        {
            values.add(value.clone());
        }

        // Keeps null apart from empty: a null source list yields null, and an empty one yields an
        // empty copy.
        argument.setValues(_values == null ? null : values);

        List<SearchCriteriaArgument> arguments = Lists.newArrayList();
        for (SearchCriteriaArgument arg : CollectionUtils.emptyIfNull(getArguments()))
        {
            arguments.add(arg.clone());
        }

        argument.setArguments(getArguments() == null ? null : arguments);

        return argument;
    }

    @Override
    public SearchCriteriaArgument cloneWithNullId()
    {
        // Starts from the ordinary clone of the condition part and clears only the top-level id
        // here. The nested lists are then replaced with cloneWithNullId copies, so ids are cleared
        // all the way down.
        SearchCriteriaArgument argument = (SearchCriteriaArgument) super.clone();
        argument.setId(null);

        List<SearchCriteriaArgumentValue> values = Lists.newArrayList();
        for (SearchCriteriaArgumentValue value : CollectionUtils.emptyIfNull(_values))
        {
            values.add(value.cloneWithNullId());
        }

        argument.setValues(_values == null ? null : values);

        List<SearchCriteriaArgument> arguments = Lists.newArrayList();
        for (SearchCriteriaArgument arg : CollectionUtils.emptyIfNull(getArguments()))
        {
            arguments.add(arg.cloneWithNullId());
        }

        argument.setArguments(getArguments() == null ? null : arguments);

        return argument;
    }
}
