/*
 * Holds one LDAP protocol string per thread. Each thread must call setProtocol before getProtocol,
 * which throws IllegalArgumentException while its value is null.
 */
package com.lorlarix.footprints.infrastructure.utility.net;

import org.apache.commons.lang.Validate;

public class ProtocolUtils
{
    private static ThreadLocal<String> _ThreadLocal = new ThreadLocal<String>()
    {
        @Override
        protected String initialValue()
        {
            return null;
        }
    };


    public static String getProtocol()
    {
        Validate.notNull( _ThreadLocal.get(),
                        "Ldap protocol value is null." );
        return _ThreadLocal.get();
    }


    public static void setProtocol( String protocol )
    {
        // The value stays on this thread, including a pooled one, until it is set again.
        _ThreadLocal.set( protocol );
    }


    protected ProtocolUtils()
    {
    }
}
