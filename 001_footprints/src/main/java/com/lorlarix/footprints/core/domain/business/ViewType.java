/*
 * Device categories that each ViewNameType constant maps onto.
 */
package com.lorlarix.footprints.core.domain.business;

public enum ViewType
{
	DESKTOP, MOBILE;
}
