/*
 * Contract for objects that are marked deleted with the deleting user's id and can be undeleted.
 */
package com.lorlarix.footprints.core.domain;

public interface SoftDeletableObject {

	public void softDelete(Long softDeletedBy);

	public void undelete();

}
