package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset to link to a new ticket, given by its field values.
 */
public class Asset {

	private List<AssetField> _assetFields = new ArrayList<>();

	public List<AssetField> getAssetFields() {
		return _assetFields;
	}

	public void setAssetFields(List<AssetField> assetFields) {
		_assetFields = assetFields;
	}
}
