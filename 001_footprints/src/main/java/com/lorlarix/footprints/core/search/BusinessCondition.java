/*
 * Marker type for the conditions passed to BusinessPermissionsSearchQueryDelegate.
 */
package com.lorlarix.footprints.core.search;

public interface BusinessCondition {

}
