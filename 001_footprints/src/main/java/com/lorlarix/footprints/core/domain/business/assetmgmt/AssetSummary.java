package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 * Summary row for one asset. Equality, hashing and ordering all use only the device name, so two
 * summaries with different ids but the same name are equal and compare as 0.
 */
public class AssetSummary extends AssetInformation implements Comparable<AssetSummary> {

	private static final long serialVersionUID = 8482062657110758126L;

	private String _id;
	private String _netBIOSName;
	private String _ipAddress;
	private String _macAddress;
	private String _name;
	private String _domainName;
	private String _operatingSystemName;
	private String _user;
	private String _type;
	private String _serialNumber;
	private String _topologyType;
	private String _objectSmallIcon;
	private String _indexContexts;
	/**
	 * These are boxed so that a missing hit count or score can stay null rather than read as zero.
	 */
	private Integer _indexFileHit;
	private Integer _indexFileScore;

	/**
	 * @return the _id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @param deviceId
	 *            the _id to set
	 */
	public void setId(String deviceId) {
		_id = deviceId;
	}

	/**
	 * @return the _netBIOSName
	 */
	public String getDeviceNetBIOSName() {
		return _netBIOSName;
	}

	/**
	 * @param assetNetBIOSName
	 *            the _netBIOSName to set
	 */
	public void setDeviceNetBIOSName(String assetNetBIOSName) {
		_netBIOSName = assetNetBIOSName;
	}

	/**
	 * @return the _ipAddress
	 */
	public String getDeviceIpAddress() {
		return _ipAddress;
	}

	/**
	 * @param ipAddress
	 *            the _ipAddress to set
	 */
	public void setDeviceIpAddress(String ipAddress) {
		_ipAddress = ipAddress;
	}

	/**
	 * @return the _macAddress
	 */
	public String getMacAddress() {
		return _macAddress;
	}

	/**
	 * @param macAddress
	 *            the _macAddress to set
	 */
	public void setMacAddress(String macAddress) {
		_macAddress = macAddress;
	}

	/**
	 * @return the _name
	 */
	public String getDeviceName() {
		return _name;
	}

	/**
	 * @param assetName
	 *            the _name to set
	 */
	public void setDeviceName(String assetName) {
		// Changing the name changes equals, hashCode and compareTo. Do not rename an instance
		// while it is a key in a hash set or map, or while it sits in a sorted collection.
		_name = assetName;
	}

	/**
	 * @return the _domainName
	 */
	public String getDomainName() {
		return _domainName;
	}

	/**
	 * @param domainName
	 *            the _domainName to set
	 */
	public void setDomainName(String domainName) {
		_domainName = domainName;
	}

	/**
	 * @return the _operatingSystemName
	 */
	public String getOperatingSystemName() {
		return _operatingSystemName;
	}

	/**
	 * @param operatingSystemName
	 *            the _operatingSystemName to set
	 */
	public void setOperatingSystemName(String operatingSystemName) {
		_operatingSystemName = operatingSystemName;
	}

	/**
	 * @return the _user
	 */
	public String getUser() {
		return _user;
	}

	/**
	 * @param user
	 *            the _user to set
	 */
	public void setUser(String user) {
		_user = user;
	}

	/**
	 * @return the _type
	 */
	public String getType() {
		return _type;
	}

	/**
	 * @param type
	 *            the _type to set
	 */
	public void setType(String type) {
		_type = type;
	}

	/**
	 * @return the _serialNumber
	 */
	public String getSerialNumber() {
		return _serialNumber;
	}

	/**
	 * @param serialNumber
	 *            the _serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		_serialNumber = serialNumber;
	}

	/**
	 * @return the _topologyType
	 */
	public String getTopologyType() {
		return _topologyType;
	}

	/**
	 * @param topologyType
	 *            the _topologyType to set
	 */
	public void setTopologyType(String topologyType) {
		_topologyType = topologyType;
	}

	/**
	 * @return the _objectSmallIcon
	 */
	public String getObjectSmallIcon() {
		return _objectSmallIcon;
	}

	/**
	 * @param objectSmallIcon
	 *            the _objectSmallIcon to set
	 */
	public void setObjectSmallIcon(String objectSmallIcon) {
		_objectSmallIcon = objectSmallIcon;
	}

	/**
	 * @return the _indexContexts
	 */
	public String getIndexContexts() {
		return _indexContexts;
	}

	/**
	 * @param indexContexts
	 *            the _indexContexts to set
	 */
	public void setIndexContexts(String indexContexts) {
		_indexContexts = indexContexts;
	}

	/**
	 * @return the _indexFileHit
	 */
	public Integer getIndexFileHit() {
		return _indexFileHit;
	}

	/**
	 * @param indexFileHit
	 *            the _indexFileHit to set
	 */
	public void setIndexFileHit(Integer indexFileHit) {
		_indexFileHit = indexFileHit;
	}

	/**
	 * @return the _indexFileScore
	 */
	public Integer getIndexFileScore() {
		return _indexFileScore;
	}

	/**
	 * @param indexFileScore
	 *            the _indexFileScore to set
	 */
	public void setIndexFileScore(Integer indexFileScore) {
		_indexFileScore = indexFileScore;
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(AssetSummary asset) {
		// Equal names, including two null names, give 0 before the name comparison runs.
		if (this.equals(asset))
			return 0;
		else if (this._name == null)
			return asset.getDeviceName() == null ? 0 : -1;
		else if (asset.getDeviceName() == null)
			return 1;
		else
			return this._name.compareTo(asset.getDeviceName());
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The result is 93 plus the name's hash, or just 93 when the name is null; for example,
		// the name "a" gives 93 + 97 = 190. Equal names therefore always hash alike, matching
		// equals.
		int result = 93;
		if (_name != null)
			result += _name.hashCode();
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This needs an exact class match, so an instance of a subclass is never equal to a plain
		// AssetSummary, even with the same name.
		if (getClass() != obj.getClass())
			return false;
		AssetSummary other = (AssetSummary) obj;
		// Two null names count as equal.
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		return true;
	}

}
