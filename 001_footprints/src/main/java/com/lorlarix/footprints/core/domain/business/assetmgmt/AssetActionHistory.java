/*
 * Holds one action history entry: an object id, label, rule type, status, error text and code, and
 * a last-status-update string. It is a bean whose getters the base class asMap turns into
 * upper-cased keys such as DBATTRLASTSTATUSUPDATE. Equality, hashing and ordering use only the
 * label, so entries with the same label count as duplicates in hash and sorted collections even
 * when their status or errors differ.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

public class AssetActionHistory extends AssetInformation implements Comparable<AssetActionHistory>
{
    private static final long serialVersionUID = -2788266794953684012L;

    private Integer _objectId;
    
    private String _labelAction;

    private String _opRuleType;

    private String _status;

    private String _errorText;

    private Integer _errorCode;

    private String _dbAttrLaststatusupdate;

    
    public Integer getObjectId()
    {
        return _objectId;
    }
  
    public void setObjectId(Integer objectId)
    {
        _objectId = objectId;
    }
   
    public String getLabelAction()
    {
        return _labelAction;
    }
  
    public void setLabelAction(String labelAction)
    {
        _labelAction = labelAction;
    }
    
    public String getOpRuleType()
    {
        return _opRuleType;
    }

  
    public void setOpRuleType(String opRuleType)
    {
        _opRuleType = opRuleType;
    }
    
    public String getStatus()
    {
        return _status;
    }
 
    public void setStatus(String status)
    {
        _status = status;
    }
    
    public String getErrorText()
    {
        return _errorText;
    }

 
    public void setErrorText(String errorText)
    {
        _errorText = errorText;
    }
    
    public Integer getErrorCode()
    {
        return _errorCode;
    }

   
    public void setErrorCode(Integer errorCode)
    {
        _errorCode = errorCode;
    }
    
    public String getDbAttrLaststatusupdate()
    {
        return _dbAttrLaststatusupdate;
    }

   
    public void setDbAttrLaststatusupdate(String dbAttrLaststatusupdate)
    {
        _dbAttrLaststatusupdate = dbAttrLaststatusupdate;
    }

    /**
     * Returns 0 when the labels match, meaning both are null or they are equal strings. Otherwise
     * a null label sorts before any other, and non-null labels use case-sensitive String order, so
     * "Reboot" comes before "Scan" and null comes before both. A null argument throws
     * NullPointerException through the field access.
     */
    @Override
    public int compareTo(AssetActionHistory asset)
    {
        if(equals(asset))
            return 0;
        else if(_labelAction == null)
            return asset._labelAction == null ? 0 : -1;
        else if(asset._labelAction == null)
            return 1;
        else
            return _labelAction.compareTo(asset._labelAction);
    } 
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts at 93 and adds the label's hash, so every entry with a null label hashes to 93.
        int result = 93;

        if (_labelAction != null)
        {
            result += _labelAction.hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AssetActionHistory other = (AssetActionHistory) obj;

        if (_labelAction == null)
        {
            if (other._labelAction != null)
                return false;
        }
        else if (!_labelAction.equals(other._labelAction))
            return false;

        return true;
    }

}
