/*
 * Base for the Exchange wrappers, holding a PIM id apart from the wrapped item's own id.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public abstract class ExchangeItem {
	//PIM object id
	private String _pimId;

	public String getPimId() {
		return _pimId;
	}

	public void setPimId(String pimId) {
		this._pimId = pimId;
	}
	
}
