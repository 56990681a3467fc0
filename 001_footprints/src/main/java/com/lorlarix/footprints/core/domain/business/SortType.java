/*
 * Sort modes: CUSTOM, ASC or DESC.
 */
package com.lorlarix.footprints.core.domain.business;

public enum SortType {
	CUSTOM, ASC, DESC,
}
