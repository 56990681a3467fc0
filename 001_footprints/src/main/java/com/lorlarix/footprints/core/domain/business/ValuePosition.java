/*
 * Placement choice, FIRST or LAST, stored on a ValueDefinitionVersion.
 */
package com.lorlarix.footprints.core.domain.business;

public enum ValuePosition
{
	FIRST,
	LAST;
}
