/*
 * Maps each AssetCore data view type to the string it is stored under, and turns such a string
 * back into a constant. A caller stores a view type by saving getValue() and reads it back through
 * getAssetCoreDataViewType, so changing a stored string breaks settings saved with the old one.
 */
package com.lorlarix.footprints.core.domain.business.importing;

/**
 * Data view types used in AssetCore.
 *
 */
public enum AssetCoreImportDataViewType {
	DEVICE("device"),
	SOFTWARE("software"),
	SOFTWARE_CATALOG("softwareCatalog"),
	SOFTWARE_RELATIONS("softwareRelations"),
	NETWORK_RELATIONS("networkRelations");
		
	/**
	 * Fixed per constant; it is compared case-insensitively, so two constants must not differ only
	 * by letter case.
	 */
	private String _assetCoreDataViewType;
	
	AssetCoreImportDataViewType(String assetCoreDataViewType) {
		_assetCoreDataViewType = assetCoreDataViewType;
	}
	
	/**
	 * Retrieves the associated String value.
	 * @return string value.
	 */
	public String getValue() {
		return _assetCoreDataViewType;
	}
		
	/**
	 * Retrieves the associated AssetCoreImportDataViewType.
	 * @return associated asset core import data view type.
	 */
	public static AssetCoreImportDataViewType getAssetCoreDataViewType(String value) {
		// A null input gives null, the same result as an unmatched string.
		if(value == null) {
			return null;
		}
		
		// Input is trimmed and compared case-insensitively, so " Device " resolves to DEVICE.
		// Since equality is exact, the order of these checks does not change the result.
		if(value.trim().equalsIgnoreCase(AssetCoreImportDataViewType.DEVICE.getValue())) {
			return AssetCoreImportDataViewType.DEVICE;
		}
		
		if(value.trim().equalsIgnoreCase(AssetCoreImportDataViewType.SOFTWARE.getValue())) {
			return AssetCoreImportDataViewType.SOFTWARE;
		}
		
		if(value.trim().equalsIgnoreCase(AssetCoreImportDataViewType.SOFTWARE_RELATIONS.getValue())) {
			return AssetCoreImportDataViewType.SOFTWARE_RELATIONS;
		}
		
		if(value.trim().equalsIgnoreCase(AssetCoreImportDataViewType.SOFTWARE_CATALOG.getValue())) {
			return AssetCoreImportDataViewType.SOFTWARE_CATALOG;
		}
		
		if(value.trim().equalsIgnoreCase(AssetCoreImportDataViewType.NETWORK_RELATIONS.getValue())) {
			return AssetCoreImportDataViewType.NETWORK_RELATIONS;
		}
		
		//no filter applied.
		return null;
	}
}
