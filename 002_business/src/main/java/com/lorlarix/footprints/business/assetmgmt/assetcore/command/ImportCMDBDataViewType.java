package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

/**
 * The Asset Core views that can be exported for a CMDB import; the value is sent as the View parameter.
 */
public enum ImportCMDBDataViewType {
	DEVICE("device"),
	DEVICE_FINANCIAL_DATA("deviceFinancialData"),
	SOFTWARE("software"),
	SOFTWARE_CATALOG("softwareCatalog"),
	SOFTWARE_REL("softwareRelations"),
	NETWORK_REL("networkRelations");

	private String _value;

	ImportCMDBDataViewType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}
}
