/*
 * Contract for serializable domain objects that expose a Long identifier.
 */
package com.lorlarix.footprints.core.domain;

import java.io.Serializable;

public interface DomainObject extends Serializable {

	Long getId();
}
