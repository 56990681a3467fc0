package com.lorlarix.footprints.core.rule.operation.action;

/**
 * Portal service operations.
 */
public interface PortalServiceDelegate {

	/**
	 * Check if the portal can be browsed anonymously.
	 * @param portalId the portal identifier.
	 * @return true if anonymously browsable otherwise false.
	 */
	boolean isAnonymouslyBrowsable(long portalId);
}
