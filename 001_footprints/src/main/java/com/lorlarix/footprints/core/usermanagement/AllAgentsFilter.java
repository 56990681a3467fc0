/*
 * User filter of type ALL_AGENTS, shown as "All Agents"; the type is held in a final field.
 */
package com.lorlarix.footprints.core.usermanagement;

public class AllAgentsFilter implements UserFilter
{
    private final FilterType _type = FilterType.ALL_AGENTS;
    
    @Override
    public FilterType getType()
    {
        return _type;
    }
    
    @Override
    public String getName()
    {
        return "All Agents";
    }
}
