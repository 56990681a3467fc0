/*
 * Gives subclasses a reflective asMap that turns their JavaBeans getters into a map from
 * upper-cased property name to current value; for example, getComponent gives the key COMPONENT.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.rule.operation.action.AssetManagementServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AssetInformation implements Serializable
{
    private static final Log LOG = LogFactory.getLog();

    private static final long serialVersionUID = -5351370767469707813L;
    
    public Map<String, Object> asMap()
    {
        PropertyDescriptor[] descriptors = null;
        Map<String, Object> summaryAsMap = new HashMap<String, Object>();

        try
        {
            final Class<?> beanClass = getClass();

            // Introspecting the runtime class picks up getters declared in subclasses, and a
            // failure here becomes an AssetManagementException.
            descriptors = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
        }
        catch (IntrospectionException ex1)
        {
            throw new AssetManagementServiceWrapper.AssetManagementException();
        }

        for (PropertyDescriptor pd : descriptors)
        {
            if (pd.getReadMethod() != null && !pd.getName().equals("class") && !pd.getName().equals("asMap"))
            {
                try
                {
                    // Values may be null. A getter that throws is logged with its cause and left
                    // out, while the other properties still go into the unordered HashMap.
                    summaryAsMap.put(pd.getName().toUpperCase(), pd.getReadMethod().invoke(this));
                }
                catch (Throwable ex)
                {
                    LOG.error(ex.getCause(), "Error getting the value for the {0} field", pd.getName());
                }
            }
        }
        return summaryAsMap;
    }
}
