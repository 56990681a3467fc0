package com.lorlarix.footprints.business.assetmgmt;

/**
 * The asset attribute ids of the built-in fields of an asset definition. Device id and name match the
 * keys of AssetInformation.asMap() of the asset page summary.
 */
public enum AssetFieldConstants {
	ADDED_BY("ADDEDBY"),
	DATE_ADDED("DATEADDED"),
	DEVICE_ID("DEVICEID"),
	RESOURCE_NAME("DEVICENAME"),
	RESOURCE_TYPE("RESOURCETYPE");

	private String _name;

	AssetFieldConstants(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
