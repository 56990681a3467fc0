/*
 * Abstract base for domain objects in this package, adding only a serialization id to
 * DomainObject.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.DomainObject;

public abstract class AbstractDomainObject implements DomainObject {

	private static final long serialVersionUID = 3262091257079578257L;
}
