/*
 * Serializable search result holding a list of AssetSummary items and the date of the last search.
 * The createEmpty factory gives callers an instance with an empty list, so they can iterate over
 * it without a null check.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
*
* SearchAssetSummaryResult  
* AssetSummary for a search
*
*/
public class SearchAssetSummaryResult implements Serializable {

	private static final long serialVersionUID = -7686640466705196401L;

	private List<AssetSummary> _assetsSummary;
	private Date _lastSearchDate;
	
	public List<AssetSummary> getAssetsSummary() {
		return _assetsSummary;
	}
	public void setAssetsSummary(List<AssetSummary> assetsSummary) {
		this._assetsSummary = assetsSummary;
	}
	
	public Date getLastSearchDate() {
		return _lastSearchDate;
	}
	public void setLastSearchDate(Date lastSearchDate) {
		this._lastSearchDate = lastSearchDate;
	}

	/**
	 * Only the list is initialised, as a new ArrayList; the last search date stays null.
	 */
	public static SearchAssetSummaryResult createEmpty() {
		SearchAssetSummaryResult retObject = new SearchAssetSummaryResult();
		retObject.setAssetsSummary(new ArrayList<AssetSummary>());
		return retObject;
	}
}
