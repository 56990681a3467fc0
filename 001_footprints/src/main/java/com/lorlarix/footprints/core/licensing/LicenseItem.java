/*
 * Represents one license entry. An integer-typed entry carries a quantity, and a boolean-typed
 * entry carries a licensed flag. Name, quantity and flag are fixed through the package-private
 * constructor and private setters. Hierarchy, start and end dates and description stay publicly
 * settable after construction.
 */
package com.lorlarix.footprints.core.licensing;

import java.io.Serializable;
import java.util.Date;

public class LicenseItem implements Serializable {
    private static final long serialVersionUID = 7526472295622776147L;
    private String _name;
    private int _applicationElementId;
    /**
     * Null for boolean-typed items, as LicenseBuilder only parses a quantity for the integer type.
     */
    private Integer _quantity;
    private boolean _isLicensed;
    private LicenseItemHierarchy _hierarchy;
    private Date _startDate;
    /**
     * Null when the endDate attribute is absent or fails to parse; LicenseBuilder logs the parse
     * failure rather than throwing.
     */
    private Date _endDate;
    private String _description;

    private void setName(String name) {
        this._name = name;
    }
    public String getName() {
        return _name;
    }
    private void setApplicationElementId(int applicationElementId) {
        this._applicationElementId = applicationElementId;
    }
    public int getApplicationElementId() {
        return _applicationElementId;
    }
    private void setQuanity(Integer quantity) {
        this._quantity = quantity;
    }
    public Integer getQuantity() {
        return _quantity;
    }
    private void setIsLicenesed(boolean isLicensed) {
        this._isLicensed = isLicensed;
    }
    public boolean getIsLicensed() {
        return _isLicensed;
    }
    public LicenseItemHierarchy getHierarchy() {
    	return _hierarchy;
    }
    public void setHierarchy(LicenseItemHierarchy hierarchy) {
    	_hierarchy = hierarchy;
    }
    public Date getStartDate() {
		return _startDate;
	}
	public void setStartDate(Date startDate) {
		_startDate = startDate;
	}
	public Date getEndDate() {
		return _endDate;
	}
	public void setEndDate(Date endDate) {
		_endDate = endDate;
	}
	public String getDescription() {
		return _description;
	}
	public void setDescription(String description) {
		_description = description;
	}
    /**
     * Package-private, so only code in the licensing package can create items.
     */
    LicenseItem(String name, Integer quantity, boolean isLicensed) {
        setName(name);
        setQuanity(quantity);
        setIsLicenesed(isLicensed);
    }
}
