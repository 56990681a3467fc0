/*
 * User filter that always reports type AVAILABLE_AGENTS with the fixed display name "Available
 * Agents".
 */
package com.lorlarix.footprints.core.usermanagement;

public class AvailabilityFilter implements UserFilter 
{
    @Override
    public FilterType getType() 
    {
        return FilterType.AVAILABLE_AGENTS;
    }

    @Override
    public String getName() 
    {
        return "Available Agents";
    }
}
