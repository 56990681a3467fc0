package com.lorlarix.footprints.business.container.link;

import java.util.Collection;
import java.util.List;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;

/**
 * Licence filter of link types: a link type is offered only when the licence entitles the item
 * types at both of its ends.
 */
public final class RelationshipEntitlementHelper {

	private RelationshipEntitlementHelper() {
	}

	public static List<LinkTypeDefinitionVersion> filterAllowedLinkTypes(Collection<LinkTypeDefinitionVersion> linkTypes) {
		List<LinkTypeDefinitionVersion> result = Lists.newArrayList();
		for (LinkTypeDefinitionVersion linkType : linkTypes) {
			if (EntitlementHelper.isEntitled(LicenseItemType.ITEM_DESIGN, linkType.getItemTypeNode1())
					&& EntitlementHelper.isEntitled(LicenseItemType.ITEM_DESIGN, linkType.getItemTypeNode2())) {
				result.add(linkType);
			}
		}
		return result;
	}

}
