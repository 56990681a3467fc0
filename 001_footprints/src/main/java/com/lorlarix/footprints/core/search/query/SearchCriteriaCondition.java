/*
 * A named search criteria condition with an operation, an argument type and a list of arguments,
 * mapped to XML as the searchCriteriaCondition element. Arguments are added one at a time or set
 * as a list, and getField picks the argument of type "field". The clone methods copy the argument
 * list by cloning each element. toSql produces no SQL for this type.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.util.CollectionUtils;

@XmlRootElement(name = "searchCriteriaCondition")
public class SearchCriteriaCondition extends PersistableQueryCondition implements
        CriteriaCondition<SearchCriteriaArgument>
{

	private static final long serialVersionUID = 6800544580170237646L;
	private String _operation;
    private String _name;
    private String _argumentType;
    
    /**
     * Stays null until add or setArguments is called; getField and the clone methods handle the
     * null case.
     */
    private List<SearchCriteriaArgument> _arguments;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getArgumentType()
    {
        return _argumentType;
    }

    public void setArgumentType(String argumentType)
    {
        _argumentType = argumentType;
    }

    public String getOperation()
    {
        return _operation;
    }

    public void setOperation(String operationId)
    {
        this._operation = operationId;
    }


    /**
     * The list is wrapped in a searchCriteriaArgumentList element, and each entry is named by its
     * runtime class, so argument values keep their type when read back from XML.
     */
    @Override
    @XmlElementWrapper(name = "searchCriteriaArgumentList")
    @XmlElements({
            @XmlElement(name = "searchCriteriaArgument", type = SearchCriteriaArgument.class),
            @XmlElement(name = "searchCriteriaArgumentValue", type = SearchCriteriaArgumentValue.class) })
    public List<SearchCriteriaArgument> getArguments()
    {
        return _arguments;
    }

    public void setArguments(List<SearchCriteriaArgument> arguments)
    {
        this._arguments = arguments;
    }
    
    /**
     * Returns the first argument whose argument type is exactly "field", or null when the list is
     * null or holds none; later matches are ignored.
     */
    public SearchCriteriaArgument getField()
    {
    	if (_arguments == null)
    	{
    		return null;
    	}
    	else
    	{
    		for (SearchCriteriaArgument arg : _arguments)
    		{
    			if (arg.getArgumentType() != null && arg.getArgumentType().equals("field"))
    			{
    				return arg;
    			}
    		}
    	}
    	
    	return null;
    }

    /**
     * Spring's isEmpty treats null and an empty list alike, so an empty list passed to
     * setArguments is replaced and the caller's list does not see the addition.
     */
    public void add(SearchCriteriaArgument argument)
    {
        if (CollectionUtils.isEmpty(_arguments))
        {
            _arguments = new ArrayList<>();
        }

        _arguments.add(argument);
    }

    @Override
    public String toSql()
    {
        return null;
    }

    /**
     * Each argument is cloned, so the copy's list is independent of this one. A null list stays
     * null in the copy.
     */
    public SearchCriteriaCondition clone()
    {
        SearchCriteriaCondition condition = (SearchCriteriaCondition)super.clone();

        List<SearchCriteriaArgument> arguments = Lists.newArrayList();
        // When there are no arguments, the loop runs over the new empty list, which avoids a null
        // check inside the loop.
        for (SearchCriteriaArgument searchArgument : _arguments == null ? arguments : _arguments)
        {
            arguments.add(searchArgument.clone());
        }

        condition.setArguments(_arguments == null ? null : arguments);

        return condition;
    }

    /**
     * Same as clone, but clears this copy's id and uses cloneWithNullId for each argument, so
     * nested ids are cleared as well.
     */
    public SearchCriteriaCondition cloneWithNullId()
    {
        SearchCriteriaCondition condition = (SearchCriteriaCondition)super.clone();
        condition.setId(null);

        List<SearchCriteriaArgument> arguments = Lists.newArrayList();
        for (SearchCriteriaArgument searchArgument : _arguments == null ? arguments : _arguments)
        {
            arguments.add(searchArgument.cloneWithNullId());
        }

        condition.setArguments(_arguments == null ? null : arguments);

        return condition;
    }
}
