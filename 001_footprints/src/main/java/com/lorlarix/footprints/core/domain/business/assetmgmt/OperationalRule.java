/*
 * Serializable class with no fields or behaviour beyond its serial version.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

public class OperationalRule implements Serializable {
	
	private static final long serialVersionUID = 5459642249227221349L;

}
