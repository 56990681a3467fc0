/*
 * Contract for a user filter: a FilterType plus a display name.
 */
package com.lorlarix.footprints.core.usermanagement;

public interface UserFilter 
{
    public FilterType getType();
    
    public String getName();
}
