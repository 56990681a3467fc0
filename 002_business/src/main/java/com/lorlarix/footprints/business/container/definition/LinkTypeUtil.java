package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

/**
 * Maps between the role names of a link type and the direction seen from the owner: the owner of a
 * NODE1_TO_NODE2 relationship plays node 1's role, the owner of a NODE2_TO_NODE1 one node 2's role.
 */
public final class LinkTypeUtil {

	private LinkTypeUtil() {
	}

	/**
	 * UNDIRECTED (symmetric link types) gives node 1's role name.
	 */
	public static String getRoleNameByDirection(LinkTypeDefinitionVersion linkType, Directionality directionality) {
		return directionality == Directionality.NODE2_TO_NODE1 ? linkType.getNode2Name() : linkType.getNode1Name();
	}

	/**
	 * Node 1's role name is tried first, so a link type whose two roles share a name gives NODE1_TO_NODE2.
	 */
	public static Directionality getDirectionalityByRoleName(LinkTypeDefinitionVersion linkType, String roleName) {
		if (linkType.getNode1Name().equals(roleName)) {
			return Directionality.NODE1_TO_NODE2;
		}
		if (linkType.getNode2Name().equals(roleName)) {
			return Directionality.NODE2_TO_NODE1;
		}
		throw new IllegalArgumentException("Link type " + linkType.getExternalName() + " has no role " + roleName);
	}

}
