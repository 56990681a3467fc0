package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.util.List;

/**
 * Security details for an asset, held as lists of strings in three groups: antivirus, firewall and
 * shared resources. Every field starts null until its setter is called, so readers must allow for
 * a null list as well as an empty one.
 */
public class AssetSecuritySummary extends AssetInformation {

	private static final long serialVersionUID = 8408101105558476928L;

	/**
	 * Status values such as up-to-date are kept as strings, not booleans. Any parsing is left to
	 * the caller.
	 */
	private List<String> _antivirusInfosUptoDates;
	private List<String> _iAntivirusProductVersions;
	private List<String> _iAntivirusVendors;
	private List<String> _iAntivirusNames;

	/**
	 * The on-access and real-time values below are strings too, so their spelling is whatever the
	 * producer wrote.
	 */
	private List<String> _antivirusInfosOnAccessScanningEnabled;
	private List<String> _iAntivirusRealTimeProtections;

	/**
	 * Nothing in this class ties the lists together or checks their lengths against each other.
	 * Code that reads them side by side must check each size.
	 */
	private List<String> _iFirewallStatuses;
	private List<String> _iFirewallProductVersions;
	private List<String> _iFirewallVendors;
	private List<String> _iFirewallNames;

	/**
	 * Shared resources are split into three separate lists of types, paths and remarks, with no
	 * length check between them either.
	 */
	private List<String> _sharedResourcesTypes;
	private List<String> _sharedResourcesPaths;
	private List<String> _sharedResourcesRemarks;

	/**
	 * @return the _antivirusInfosUptoDates
	 */
	public List<String> getAntivirusInfosUptoDates() {
		// Returns the stored list itself, so changes made through it are seen by this object.
		return _antivirusInfosUptoDates;
	}

	/**
	 * @param antivirusInfosUptoDates
	 *            the _antivirusInfosUptoDates to set
	 */
	public void setAntivirusInfosUptoDates(List<String> antivirusInfosUptoDates) {
		// Keeps the caller's list reference as given, so later changes by the caller show up here.
		// Passing null clears the value.
		_antivirusInfosUptoDates = antivirusInfosUptoDates;
	}

	/**
	 * @return the _iAntivirusProductVersions
	 */
	public List<String> getIAntivirusProductVersions() {
		return _iAntivirusProductVersions;
	}

	/**
	 * @param iAntivirusProductVersions
	 *            the _iAntivirusProductVersions to set
	 */
	public void setIAntivirusProductVersions(List<String> iAntivirusProductVersions) {
		_iAntivirusProductVersions = iAntivirusProductVersions;
	}

	/**
	 * @return the _iAntivirusVendors
	 */
	public List<String> getIAntivirusVendors() {
		return _iAntivirusVendors;
	}

	/**
	 * @param iAntivirusVendors
	 *            the _iAntivirusVendors to set
	 */
	public void setIAntivirusVendors(List<String> iAntivirusVendors) {
		_iAntivirusVendors = iAntivirusVendors;
	}

	/**
	 * @return the _iAntivirusNames
	 */
	public List<String> getIAntivirusNames() {
		return _iAntivirusNames;
	}

	/**
	 * @param iAntivirusNames
	 *            the _iAntivirusNames to set
	 */
	public void setIAntivirusNames(List<String> iAntivirusNames) {
		_iAntivirusNames = iAntivirusNames;
	}

	/**
	 * @return the _antivirusInfosOnAccessScanningEnabled
	 */
	public List<String> getAntivirusInfosOnAccessScanningEnabled() {
		return _antivirusInfosOnAccessScanningEnabled;
	}

	/**
	 * @param antivirusInfosOnAccessScanningEnabled
	 *            the _antivirusInfosOnAccessScanningEnabled to set
	 */
	public void setAntivirusInfosOnAccessScanningEnabled(List<String> antivirusInfosOnAccessScanningEnabled) {
		_antivirusInfosOnAccessScanningEnabled = antivirusInfosOnAccessScanningEnabled;
	}

	/**
	 * @return the _iAntivirusRealTimeProtections
	 */
	public List<String> getIAntivirusRealTimeProtections() {
		return _iAntivirusRealTimeProtections;
	}

	/**
	 * @param iAntivirusRealTimeProtections
	 *            the _iAntivirusRealTimeProtections to set
	 */
	public void setIAntivirusRealTimeProtections(List<String> iAntivirusRealTimeProtections) {
		_iAntivirusRealTimeProtections = iAntivirusRealTimeProtections;
	}

	/**
	 * @return the _iFirewallStatuses
	 */
	public List<String> getIFirewallStatuses() {
		return _iFirewallStatuses;
	}

	/**
	 * @param iFirewallStatuses
	 *            the _iFirewallStatuses to set
	 */
	public void setIFirewallStatuses(List<String> iFirewallStatuses) {
		_iFirewallStatuses = iFirewallStatuses;
	}

	/**
	 * @return the _iFirewallProductVersions
	 */
	public List<String> getIFirewallProductVersions() {
		return _iFirewallProductVersions;
	}

	/**
	 * @param iFirewallProductVersions
	 *            the _iFirewallProductVersions to set
	 */
	public void setIFirewallProductVersions(List<String> iFirewallProductVersions) {
		_iFirewallProductVersions = iFirewallProductVersions;
	}

	/**
	 * @return the _iFirewallVendors
	 */
	public List<String> getIFirewallVendors() {
		return _iFirewallVendors;
	}

	/**
	 * @param iFirewallVendors
	 *            the _iFirewallVendors to set
	 */
	public void setIFirewallVendors(List<String> iFirewallVendors) {
		_iFirewallVendors = iFirewallVendors;
	}

	/**
	 * @return the _iFirewallNames
	 */
	public List<String> getIFirewallNames() {
		return _iFirewallNames;
	}

	/**
	 * @param iFirewallNames
	 *            the _iFirewallNames to set
	 */
	public void setIFirewallNames(List<String> iFirewallNames) {
		_iFirewallNames = iFirewallNames;
	}

	/**
	 * @return the _sharedResourcesTypes
	 */
	public List<String> getSharedResourcesTypes() {
		return _sharedResourcesTypes;
	}

	/**
	 * @param sharedResourcesTypes
	 *            the _sharedResourcesTypes to set
	 */
	public void setSharedResourcesTypes(List<String> sharedResourcesTypes) {
		_sharedResourcesTypes = sharedResourcesTypes;
	}

	/**
	 * @return the _sharedResourcesPaths
	 */
	public List<String> getSharedResourcesPaths() {
		return _sharedResourcesPaths;
	}

	/**
	 * @param sharedResourcesPaths
	 *            the _sharedResourcesPaths to set
	 */
	public void setSharedResourcesPaths(List<String> sharedResourcesPaths) {
		_sharedResourcesPaths = sharedResourcesPaths;
	}

	/**
	 * @return the _sharedResourcesRemarks
	 */
	public List<String> getSharedResourcesRemarks() {
		return _sharedResourcesRemarks;
	}

	/**
	 * @param sharedResourcesRemarks
	 *            the _sharedResourcesRemarks to set
	 */
	public void setSharedResourcesRemarks(List<String> sharedResourcesRemarks) {
		_sharedResourcesRemarks = sharedResourcesRemarks;
	}

}
