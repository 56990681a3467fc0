/*
 * A single value attached to a search criteria argument. As a subclass of SearchCriteriaArgument
 * it carries the same fields and can sit in either the arguments list or the values list. Its
 * clone methods return the subclass type and rebuild both nested lists after the parent's copy.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections4.CollectionUtils;

@XmlRootElement(name = "searchCriteriaArgumentValue")
public class SearchCriteriaArgumentValue extends SearchCriteriaArgument implements
        CriteriaArgumentValue
{
    private static final long serialVersionUID = -4679791384072079646L;

    /**
     * Nested arguments are read from the copy and nested values from this object. A null list
     * stays null in the copy.
     */
    @Override
    public SearchCriteriaArgumentValue clone()
    {
        // super.clone() already runs the parent's deep copy, so the loop below copies the copy's
        // arguments once more. Each nested value's clone dispatches to its own override.
        SearchCriteriaArgumentValue value = (SearchCriteriaArgumentValue) super.clone();

        List<SearchCriteriaArgument> arguments = Lists.newArrayList();
        for (SearchCriteriaArgument argument : CollectionUtils.emptyIfNull(value.getArguments()))
        {
            arguments.add(argument.clone());
        }
        value.setArguments(value.getArguments() == null ? null : arguments);

        List<SearchCriteriaArgumentValue> values = Lists.newArrayList();
        for (SearchCriteriaArgumentValue val : CollectionUtils.emptyIfNull(getValues()))
        {
            values.add(val.clone());
        }
        value.setValues(getValues() == null ? null : values);

        return value;
    }

    @Override
    public SearchCriteriaArgumentValue cloneWithNullId()
    {
        // Nested arguments are taken from the copy and nested values from this object, each
        // through cloneWithNullId, so no id survives below the top level either.
        SearchCriteriaArgumentValue value = (SearchCriteriaArgumentValue) super.clone();
        value.setId(null);

        List<SearchCriteriaArgument> arguments = Lists.newArrayList();
        for (SearchCriteriaArgument argument : CollectionUtils.emptyIfNull(value.getArguments()))
        {
            arguments.add(argument.cloneWithNullId());
        }
        value.setArguments(value.getArguments() == null ? null : arguments);

        List<SearchCriteriaArgumentValue> values = Lists.newArrayList();
        for (SearchCriteriaArgumentValue val : CollectionUtils.emptyIfNull(getValues()))
        {
            values.add(val.cloneWithNullId());
        }
        value.setValues(getValues() == null ? null : values);

        return value;
    }
}
