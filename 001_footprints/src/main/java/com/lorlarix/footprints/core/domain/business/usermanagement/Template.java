/*
 * Contract for building a built-in instance of T from a template for the given configuration id.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public interface Template<T> {
	
	T createBuiltInFromTemplate(Long configurationId);

}
