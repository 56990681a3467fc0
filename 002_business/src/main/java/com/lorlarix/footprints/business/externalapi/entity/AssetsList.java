package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets to link to a new ticket.
 */
public class AssetsList {

	private List<Asset> _assets = new ArrayList<>();

	public List<Asset> getAssets() {
		return _assets;
	}

	public void setAssets(List<Asset> assets) {
		_assets = assets;
	}
}
