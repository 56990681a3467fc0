/*
 * Serializable type with no state or behaviour of its own beyond the serial version.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

public class VerifyLogin implements Serializable {
	
	private static final long serialVersionUID = 5599116524502472824L;

}
