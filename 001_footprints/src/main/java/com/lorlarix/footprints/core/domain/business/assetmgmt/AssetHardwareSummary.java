/*
 * Holds one hardware component entry, made of a name, a component string and a list of detail
 * strings, which asMap exposes as keys NAME, COMPONENT and DETAILS. Equality, hashing and ordering
 * use only the component. Entries with different names or details but the same component therefore
 * count as duplicates.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.util.List;

public class AssetHardwareSummary extends AssetInformation implements Comparable<AssetHardwareSummary>
{
    private static final long serialVersionUID = -5384375607956967386L;

    private String _name;

    private String _component;

    private List<String> _details;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getComponent()
    {
        return _component;
    }

    public void setComponent(String component)
    {
        _component = component;
    }

    public List<String> getDetails()
    {
        return _details;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setDetails(List<String> details)
    {
        _details = details;
    }

    /**
     * Returns 0 when the components match; otherwise a null component sorts first and non-null
     * ones follow case-sensitive String order. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(AssetHardwareSummary asset)
    {
        if (equals(asset))
        {
            return 0;
        }
        else
        {
            if (_component == null)
            {
                return asset._component == null ? 0 : -1;
            }
            if (asset._component == null)
            {
                return 1;
            }
            return _component.compareTo(asset._component);
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 93;

        if (_component != null)
        {
            result += _component.hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AssetHardwareSummary other = (AssetHardwareSummary) obj;

        if (_component == null)
        {
            if (other._component != null)
                return false;
        }
        else if (!_component.equals(other._component))
            return false;

        return true;
    }

}
