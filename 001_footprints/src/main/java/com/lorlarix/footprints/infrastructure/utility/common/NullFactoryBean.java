package com.lorlarix.footprints.infrastructure.utility.common;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * NullFactoryBean is using for creation instances which mustn't contains anything. They can be using for example in case when one of factory produce miltiple types of object, but the object of some object type isn't expected in certain implementation.<br>
 * NullFactoryBean is singleton factory and it is configured for some class per instance.
 *
 */
public class NullFactoryBean implements FactoryBean
{
    private Class _clazz;

    private Object _object;

    /**
     * Set class of order new instance for this factory.
     *
     * @param clazz the new class
     */
    @Required
    public void setClass(Class clazz)
    {
        this._clazz = clazz;
    }

    /**
     * Set an instance
     *
     * @param object the instance object.
     */
    public void setObject(Object object)
    {
        this._object = object;
    }

    /**
     * {@inheritDoc}
     */
    public Object getObject()
    {
        // Returns null until setObject is called.
        return _object;
    }

    /**
     * {@inheritDoc}
     */
    public Class getObjectType()
    {
        // The type comes from setClass, not from the object, so the bean has a type even when the
        // object is null.
        return _clazz;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSingleton()
    {
        // Spring caches the result and shares one instance.
        return true;
    }
}
