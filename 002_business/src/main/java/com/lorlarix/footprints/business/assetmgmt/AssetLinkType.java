package com.lorlarix.footprints.business.assetmgmt;

/**
 * What a resource linked to a ticket is: a copy of an asset, a CI, or a CI that is an asset.
 */
public enum AssetLinkType {
	ASSET,
	CI,
	CI_ASSET
}
