package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

/**
 * Serializable holder for a device group's id, name, type name and icon. Unlike the asset classes,
 * it does not extend AssetInformation. The id is a boxed Integer, so it stays null until set.
 */
public class DeviceGroup implements Serializable {

	private static final long serialVersionUID = -360780885706963408L;

	private Integer _objectId;
	private String _objectName;
	private String _objectTypeName;
	private String _icon;

	/**
	 * @return the _objectId
	 */
	public Integer getObjectId() {
		return _objectId;
	}

	/**
	 * @param objectId
	 *            the _objectId to set
	 */
	public void setObjectId(Integer objectId) {
		this._objectId = objectId;
	}

	/**
	 * @return the _objectName
	 */
	public String getObjectName() {
		return _objectName;
	}

	/**
	 * @param objectName
	 *            the _objectName to set
	 */
	public void setObjectName(String objectName) {
		this._objectName = objectName;
	}

	/**
	 * @return the _objectTypeName
	 */
	public String getObjectTypeName() {
		return _objectTypeName;
	}

	/**
	 * @param objectTypeName
	 *            the _objectTypeName to set
	 */
	public void setObjectTypeName(String objectTypeName) {
		this._objectTypeName = objectTypeName;
	}

	/**
	 * @return the _icon
	 */
	public String getIcon() {
		return _icon;
	}

	/**
	 * @param icon
	 *            the _icon to set
	 */
	public void setIcon(String icon) {
		this._icon = icon;
	}

}
