/*
 * Holds an asset's financial data: purchase cost, residual value, actual cost, support provider
 * and phone, support and warranty expiry text, and a service start date. The base class asMap
 * reads it as a bean. The start date can be set directly as a Date or from text, in which case the
 * text is parsed first and both forms are then stored. Support and warranty expiry stay as plain
 * strings with no parsing.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class AssetFinancialSummary extends AssetInformation
{
    private static final long serialVersionUID = 611685476543098723L;
    
    public static final String GMT_TIME_ZONE = "GMT";
    /**
     * In this pattern the quoted T and Z are literal characters rather than fields, so the text
     * carries no offset of its own; the zone comes from the argument passed alongside it in the
     * setter.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Primitive doubles default to 0.0, so an unset amount appears as 0.0 in asMap rather than
     * null.
     */
    private double _purchaseCostOfAsset;
    
    private Date _serviceStartDate;
    
    private String _serviceStartDateString;
    
    private String _supportProvidePhoneNumber;
    
    private String _supportExpirationDate;
    
    private String _warrantyExpirationDate;

    private double _residualValue;
            
    private double _actualCost;
    
    private String _supportProvider;
    
    
    
    public double getPurchaseCostOfAsset()
    {
        return _purchaseCostOfAsset;
    }
    
    public void setPurchaseCostOfAsset(double purchaseCostOfAsset)
    {
        _purchaseCostOfAsset = purchaseCostOfAsset;
    }
    
    public Date getServiceStartDate()
    {
        return _serviceStartDate;
    }

    public void setServiceStartDate(Date serviceStartDate)
    {
        _serviceStartDate = serviceStartDate;
    }

    /**
     * Null or empty text stores an empty string and leaves the existing Date untouched. Otherwise
     * both assignments come after the parse, so a parse that throws changes neither field. With no
     * getter, the text never appears in asMap.
     */
    public void setServiceStartDateString(String serviceStartDateString) throws ParseException
    {
        if(StringUtils.isEmpty(serviceStartDateString))
        {
            _serviceStartDateString = "";
        }
        else
        {
            final DateTime dateTime = DateTimeZoneUtils.parseDateTimeString(DATE_FORMAT, serviceStartDateString, DateTimeZoneUtils.getUtcTimeZone());
            
            setServiceStartDate(dateTime.toDate());
            
            _serviceStartDateString = serviceStartDateString;
        }
    }
    
    public String getSupportProvidePhoneNumber()
    {
        return _supportProvidePhoneNumber;
    }
    
    public void setSupportProvidePhoneNumber(String supportProvidePhoneNumber)
    {
        _supportProvidePhoneNumber = supportProvidePhoneNumber;
    }
    
    public String getSupportExpirationDate()
    {
        return _supportExpirationDate;
    }
    
    public void setSupportExpirationDate(String supportExpirationDate)
    {
        _supportExpirationDate = supportExpirationDate;
    }
    
    public String getWarrantyExpirationDate()
    {
        return _warrantyExpirationDate;
    }
    
    public void setWarrantyExpirationDate(String warrantyExpirationDate)
    {
        _warrantyExpirationDate = warrantyExpirationDate;
    }
    
    public double getResidualValue()
    {
        return _residualValue;
    }
    
    public void setResidualValue(double residualValue)
    {
        _residualValue = residualValue;
    }
    
    public double getActualCost()
    {
        return _actualCost;
    }
    
    public void setActualCost(double actualCost)
    {
        _actualCost = actualCost;
    }
    
    public String getSupportProvider()
    {
        return _supportProvider;
    }
    
    public void setSupportProvider(String supportProvider)
    {
        _supportProvider = supportProvider;
    }
}
