package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.core.TextUserType;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;

/**
 * Stores a list part of a search query (its item queries with their conditions, or its criteria
 * conditions) as the XML that the query's JAXB binding writes, in one text column. The part is
 * chosen by the mapping parameter "part": itemQueries or conditions.
 */
public class SearchQueryPartXmlType extends TextUserType implements ParameterizedType {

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
	@SuppressWarnings("unchecked")
	protected String toText(Object value) {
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

	@Override
	protected Object fromText(String xml) {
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
