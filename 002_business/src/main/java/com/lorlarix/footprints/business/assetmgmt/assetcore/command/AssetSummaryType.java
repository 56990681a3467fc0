package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

/**
 * The inventory summaries of a device; the value is sent to Asset Core as the ObjectClass parameter.
 */
public enum AssetSummaryType {
	GENERAL_INVENTORY("General"),
	HARDWARE_INVENTORY("Hardware"),
	SOFTWARE_INVENTORY("Software"),
	SECURITY_INVENTORY("Security"),
	FINANCIAL_INVENTORY("Financial"),
	ASSET_PAGE_INVENTORY("AssetPage"),
	ACTION_HISTORY_INVENTORY("ActionHistory");

	private String _value;

	AssetSummaryType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}
}
