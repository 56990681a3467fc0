package com.lorlarix.footprints.core.search.query;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Stores a list part of a search query (its item queries with their conditions, or its criteria
 * conditions) as the XML that the query's JAXB binding writes, in one text column. The part is
 * chosen by the mapping parameter "part": itemQueries or conditions.
 */
public class SearchQueryPartXmlType implements UserType, ParameterizedType {

	private static final JAXBContext CONTEXT;

	static {
		try {
			CONTEXT = JAXBContext.newInstance(SearchQuery.class);
		} catch (JAXBException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private boolean _isItemQueries = true;

	@Override
	public void setParameterValues(Properties parameters) {
		_isItemQueries = !"conditions".equals(parameters.getProperty("part"));
	}

	@Override
	public int[] sqlTypes() {
		return new int[] {Types.VARCHAR};
	}

	@Override
	public Class<?> returnedClass() {
		return List.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		return Objects.equals(toXml(x), toXml(y));
	}

	@Override
	public int hashCode(Object x) {
		return Objects.hashCode(toXml(x));
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws SQLException {
		return fromXml(rs.getString(names[0]));
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws SQLException {
		String xml = toXml(value);
		if (xml == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, xml);
		}
	}

	@Override
	public Object deepCopy(Object value) {
		return value == null ? null : fromXml(toXml(value));
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) {
		return toXml(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) {
		return fromXml((String) cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) {
		return deepCopy(original);
	}

	@SuppressWarnings("unchecked")
	private String toXml(Object value) {
		if (value == null) {
			return null;
		}
		SearchQuery holder = new SearchQuery();
		if (_isItemQueries) {
			holder.setItemQueries((List<ItemQuery>) value);
		} else {
			holder.setConditions((List<SearchCriteriaCondition>) value);
		}
		try {
			StringWriter writer = new StringWriter();
			CONTEXT.createMarshaller().marshal(holder, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new HibernateException("Cannot write the search query as XML", e);
		}
	}

	private Object fromXml(String xml) {
		if (xml == null) {
			return _isItemQueries ? new ArrayList<ItemQuery>() : new ArrayList<SearchCriteriaCondition>();
		}
		try {
			SearchQuery holder = (SearchQuery) CONTEXT.createUnmarshaller().unmarshal(new StringReader(xml));
			if (_isItemQueries) {
				return new ArrayList<ItemQuery>(holder.getItemQueries());
			}
			return new ArrayList<SearchCriteriaCondition>(holder.getConditions());
		} catch (JAXBException e) {
			throw new HibernateException("Cannot read the search query XML", e);
		}
	}
}
