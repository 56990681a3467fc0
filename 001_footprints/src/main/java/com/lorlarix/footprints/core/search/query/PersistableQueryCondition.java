/*
 * Abstract base for every persistable query condition: an id, an index that fixes the order of
 * conditions, a depth, and an abstract toSql that each subclass implements. clone makes a copy
 * through Object.clone, and compareTo orders conditions by index alone.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "persistableQueryCondition")
public abstract class PersistableQueryCondition implements DomainObject, Cloneable, Comparable<PersistableQueryCondition>{

	private static final long serialVersionUID = 7581446319040239348L;

        private static final Log LOG = LogFactory.getLog();
	
	private Long _id;
	/**
	 * Powers ordering of queries in request builder to stabilize the order of
	 * queries
	 */
	private Long _index;
	
	private Long _depth;
	
	public Long getDepth() {
		return _depth;
	}

	public void setDepth(Long depth) {
		this._depth = depth;
	}

	public Long getIndex() {
		return _index;
	}

	public void setIndex(Long index) {
		this._index = index;
	}

	@Override
	@XmlTransient
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	@Override
	public PersistableQueryCondition clone() {
		PersistableQueryCondition query = null;
		try {
			query = (PersistableQueryCondition) super.clone();
		} catch (CloneNotSupportedException e) {
			LOG.debug("clone not supported");
		}
		return query;
	}
	
	@Override
	public int compareTo(PersistableQueryCondition o) {
		return getIndex().compareTo(o.getIndex());
	}

	public abstract String toSql();
	
}
