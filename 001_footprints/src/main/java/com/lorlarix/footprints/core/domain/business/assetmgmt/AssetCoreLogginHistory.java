package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.util.Date;

/**
 * Plain mutable holder for one history row: duration, status, error text, device, context name and
 * id, advanced action name, request context and end time. It neither extends the asset information
 * base nor implements Serializable, so it has no asMap, and it keeps Object's identity equality.
 */
public class AssetCoreLogginHistory
{
    /**
     * Boxed, so it can be null; unboxing a null into an int throws NullPointerException.
     */
    private Integer _sessionDuration;

    private String _status;

    private String _errorText;

    private String _deviceName;

    private String _contextName;

    private String _advancedActionName;

    private String _requestContext;

    /**
     * The same Date instance is stored and returned, so changing it through either side changes
     * this record.
     */
    private Date _endTime;
    
    /**
     * Also boxed and nullable, unlike the int ids of the page summary class.
     */
    private Integer _contextId;

    public Integer getSessionDuration()
    {
        return _sessionDuration;
    }

    public void setSessionDuration(Integer sessionDuration)
    {
        _sessionDuration = sessionDuration;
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

    public String getDeviceName()
    {
        return _deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        _deviceName = deviceName;
    }

    public String getContextName()
    {
        return _contextName;
    }

    public void setContextName(String contextName)
    {
        _contextName = contextName;
    }

    public String getAdvancedActionName()
    {
        return _advancedActionName;
    }

    public void setAdvancedActionName(String advancedActionName)
    {
        _advancedActionName = advancedActionName;
    }

    public String getRequestContext()
    {
        return _requestContext;
    }

    public void setRequestContext(String requestContext)
    {
        _requestContext = requestContext;
    }

    public Date getEndTime()
    {
        return _endTime;
    }

    public void setEndTime(Date endTime)
    {
        _endTime = endTime;
    }

    public Integer getContextId()
    {
        return _contextId;
    }

    public void setContextId(Integer contextId)
    {
        _contextId = contextId;
    }

    
    
}
