/*
 * Holds one parsed license: customer details, an optional expiration date, item groups and a
 * name-to-item map, plus a loaded flag and a state that starts as NOT_AVAILABLE. Most setters are
 * package-private, so LicenseBuilder fills the object and then marks it loaded and ENTITLED. Item
 * queries look the name up in the map first, then check expiry against the time from
 * SystemTimeService, falling back to the local clock. Every failure in those queries surfaces as a
 * LicensingServiceException.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class License implements Serializable {
    private static final long serialVersionUID = 7526472295622776148L;
    private String _licenseCode;
    private String _productName;
    private String _customerName;
    private String _customerSerialNumber;
    private Date _expirationDate;
    private String _customerAddress;
    private String _customerCity;
    private String _customerState;
    private String _customerZip;
    private String _customerCountry;
    private String _accountNumber;
    private boolean _isLoaded;
    private LicenseState _licenseState = LicenseState.NOT_AVAILABLE;

    private List<LicenseItemGroup> _groups = new ArrayList<LicenseItemGroup>();
    /**
     * Keyed by item name; Hashtable rejects null keys and values, and setItems replaces the whole
     * map rather than merging into it.
     */
    private Map<String, LicenseItem> _licenseItemsByName = new Hashtable<String, LicenseItem>();

    void setCustomerName(String customerName) {
        this._customerName = customerName;
    }
    public String getCustomerName() {
        return _customerName;
    }
    void setCustomerSerialNumber(String customerSerialNumber) {
        _customerSerialNumber = customerSerialNumber;
    }
    public String getCustomerSerialNumber() {
        return _customerSerialNumber;
    }
    void setProductName(String productName) {
        _productName = productName;
    }
    public String getProductName() {
        return _productName;
    }

    void setExpirationDate(Date expirationDate) {
        _expirationDate = expirationDate;
    }
    public Date getExpirationDate() {
        return _expirationDate;
    }

    void setIsLoaded(boolean isLoaded) {
        _isLoaded = isLoaded;
    }

    public boolean getIsLoaded() {
        return _isLoaded;
    }

    void setItems(Map<String, LicenseItem> licenseItemsByName) {
        _licenseItemsByName = licenseItemsByName;
    }

    public Map<String, LicenseItem> getItems() {
        // Read-only view: callers cannot put or remove entries, but a later setItems call changes
        // what a new getItems call returns.
        return Collections.unmodifiableMap(_licenseItemsByName);
    }

    public String getCustomerAddress() {
        return _customerAddress;
    }

    void setCustomerAddress(String customerAddress) {
        this._customerAddress = customerAddress;
    }

    public String getCustomerCity() {
        return _customerCity;
    }

    void setCustomerCity(String customerCity) {
        this._customerCity = customerCity;
    }

    public String getCustomerState() {
        return _customerState;
    }

    void setCustomerState(String customerState) {
        this._customerState = customerState;
    }

    public String getCustomerZip() {
        return _customerZip;
    }

    void setCustomerZip(String customerZip) {
        this._customerZip = customerZip;
    }

    public String getCustomerCountry() {
        return _customerCountry;
    }

    void setCustomerCountry(String customerCountry) {
        this._customerCountry = customerCountry;
    }

    public String getAccountNumber() {
        return _accountNumber;
    }

    void setAccountNumber(String accountNumber) {
        this._accountNumber = accountNumber;
    }

    public LicenseState getLicenseState() {
        return _licenseState; 
    }

    public void setLicenseState(LicenseState licenseState) {
        this._licenseState = licenseState;
    }

    public List<LicenseItemGroup> getGroups() {
        return _groups; 
    }
    
    void setGroups(List<LicenseItemGroup> groups) {
        _groups = groups;
    }

    public String getLicenseCode() {
    	return _licenseCode;
    }
    
    public void setLicenseCode(String licenseCode) {
    	_licenseCode = licenseCode;
    }
    
    /**
     * A null expiration date means the license never expires; otherwise the comparison with the
     * current UTC time is left to LicenseUtils.
     */
    public boolean isLicenseExpired(){
    	boolean isLicenseExpired = false;
    	if (_expirationDate != null){
    		DateTime currentUtcDateTime = getCurrentUtcDateTime();
    		isLicenseExpired = LicenseUtils.isExpirationDatePassed(_expirationDate, currentUtcDateTime.toDate());
    	}
    	return isLicenseExpired;
    }
    
    /**
     * The lookup runs before the expiry check, so an unknown name throws LICENSE_ITEM_NOT_FOUND
     * even on an expired license. A null result can mean an expired license, or a boolean-typed
     * item, whose quantity LicenseBuilder leaves null.
     */
    public Integer getLicensedQuantity(String itemName) {
        try {
        	if (!getItems().containsKey(itemName)) {
        		throw new LicensingServiceException(LicensingServiceErrorCode.LICENSE_ITEM_NOT_FOUND);
        	}
        	LicenseItem item = getItems().get(itemName);
        	
        	if(isLicenseExpired()) {
        		return null;
        	}
        	return item.getQuantity();
        }
	    catch (LicensingServiceException lex) {
	        throw lex;
	    }
        catch(ApplicationException appEx) {
        	throw new LicensingServiceException(appEx);
        }
        catch(Throwable t) {
        	throw new LicensingServiceException(ErrorCode.UNEXPECTED_ERROR, t);
        }
    }
    
    /**
     * Integer-typed items are built with isLicensed false, so they report false here even while
     * the license is valid.
     */
    public boolean isItemLicensed(String itemName) {
        try {
	        if (!getItems().containsKey(itemName)) {
	            throw new LicensingServiceException(LicensingServiceErrorCode.LICENSE_ITEM_NOT_FOUND);
	        }
	        LicenseItem item = getItems().get(itemName);
	    	if(isLicenseExpired()) {
	    		return false;
	    	}
	        
	        return item.getIsLicensed();
        }
	    catch (LicensingServiceException lex) {
	        throw lex;
	    }
        catch(ApplicationException appEx) {
        	throw new LicensingServiceException(appEx);
        }
        catch(Throwable t) {
        	throw new LicensingServiceException(ErrorCode.UNEXPECTED_ERROR, t);
        }
    }
    
	/**
	 * If the SystemTimeService bean cannot be obtained, any Throwable falls back to the JVM clock.
	 * The instant is the same, but it is in the default zone rather than UTC, and only the instant
	 * matters after toDate().
	 */
	private DateTime getCurrentUtcDateTime(){
		   try {
			   return CoreSpringContext.getBean(SystemTimeService.class).getCurrentUtcDateTime();
		   } catch (Throwable th){
			   return new DateTime();
		   }
	}
}
