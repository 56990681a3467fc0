/*
 * Holds one licensed feature's validity window, amount limit and mode. The public constructor
 * fills defaults: NOT_AVAILABLE mode, epoch start, unlimited amount, and a fixed expiry constant
 * when none is given. The start-date and mode setters ignore null, so those defaults survive null
 * input. Two entitlements can be compared by mode order or by expiry.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.Validate;

public class Entitlement implements Serializable {
	private static final long serialVersionUID = 5129850985353086766L;
	/**
	 * -1 marks no amount limit.
	 */
	public static final long UNLIMITED_AMOUNT = -1;
	public static final EntitlementMode DEFAULT_ENTITLEMENT_MODE = EntitlementMode.NOT_AVAILABLE;
	public static final Date DEFAULT_FROM_DATE = DateTimeZoneUtils.convertMillisecondsToUtcDateTime(0).toDate();
	/**
	 * Expiry used when the license gives none, and the expiry of getNotDefinedEntitlement.
	 */
	private static final long UNLIMITED_DATE_MILLIS = 253373350320000L;
	public static final Date UNLIMITED_DATE = DateTimeZoneUtils.convertMillisecondsToUtcDateTime(UNLIMITED_DATE_MILLIS).toDate();

	private Date _fromDate;
	private Date _expirationDate;
	private String _featureName;
	private long _maxAmount;
	private EntitlementMode _entitlementMode;
	
	public Date getFromDate() {
		return _fromDate;
	}
	
	public void setFromDate(final Date fromDate) {
		if (fromDate != null) {
			this._fromDate = fromDate;
		}
	}

	public Date getExpirationDate() {
		return _expirationDate;
	}
	
	public void setExpirationDate(final Date expirationDate) {
		this._expirationDate = expirationDate;
	}
	
	public String getFeatureName() {
		return _featureName;
	}
	
	public void setFeatureName(final String featureName) {
		this._featureName = featureName;
	}
	
	public long getMaxAmount() {
		return _maxAmount;
	}
	
	public void setMaxAmount(final long maxAmount) {
		this._maxAmount = maxAmount;
	}
	
	public EntitlementMode getEntitlementMode() {
		return _entitlementMode;
	}
	
	public void setEntitlementMode(final EntitlementMode entitlementMode) {
		if (entitlementMode != null) {
			this._entitlementMode = entitlementMode;
		}
	}

	/**
	 * Leaves every field at its Java default: null dates, null name, null mode and zero amount.
	 */
	private Entitlement() {
	}
	
	public Entitlement(final String featureName, final Date expirationDate) {
		// Validate.notEmpty throws NullPointerException for a null name and
		// IllegalArgumentException for an empty one; a name of only spaces passes.
		Validate.notEmpty(featureName, "Feature name is required for entitlement");
		
		_featureName = featureName;
		_entitlementMode = DEFAULT_ENTITLEMENT_MODE;
		_fromDate = DEFAULT_FROM_DATE;
		_maxAmount = UNLIMITED_AMOUNT;
		if (expirationDate == null) {
			_expirationDate =  UNLIMITED_DATE;
		} else {
			// Normalize date of expiration date from license to DateTime specific
			_expirationDate = DateTimeZoneUtils.convertMillisecondsToUtcDateTime(expirationDate.getTime()).toDate(); 
		}
	}
	
	public static Entitlement getNotDefinedEntitlement() {
		final Date expirationDate = UNLIMITED_DATE;
		final String featureName = "Undefined";
		final Entitlement notDefinedEntitlement = new Entitlement(featureName, expirationDate);
		// Everything else keeps the public constructor's defaults: epoch start and unlimited
		// amount.
		notDefinedEntitlement.setEntitlementMode(EntitlementMode.NOT_DEFINED);
		return notDefinedEntitlement;
	}
	
	public int compareEntitlementMode(final Entitlement anotherEntitlement) {
		// Follows enum declaration order, so ENTITLED compared with EXPIRED gives a negative
		// result; a null mode on either side throws NullPointerException.
		return this.getEntitlementMode().compareTo(anotherEntitlement.getEntitlementMode());
	}	
	
	public boolean isLonger(final Entitlement anotherEntitlement) {
		// Strictly later expiry only; equal dates return false.
		return this.getExpirationDate().after(anotherEntitlement.getExpirationDate());
	}
}
