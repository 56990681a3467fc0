/*
 * Hibernate interceptor that hooks statement preparation and passes every SQL string through
 * unchanged.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import org.hibernate.EmptyInterceptor;

public class HibernateQueryInterceptor extends EmptyInterceptor {

	private static final long serialVersionUID = -7361256888167132652L;

    @Override
    public String onPrepareStatement(String sql) {

         return sql;

    }

}
