/*
 * Builds date and date-time format patterns and a time zone id for the session's current user.
 * Both public methods start from getCurrentUserDateSettings. When a user is in the session, it
 * reads the date format and time zone from that user's system profile, fetched under the SYSTEM
 * component context. With no session user, it reads the configured defaults for
 * SystemProfileConfigurationSettings instead. The time part of the pattern is chosen from the date
 * format, and each pattern ends with a "(z)" time zone suffix.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.domain.business.settings.usermanagement.SystemProfileConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurationService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserDateTimeFormatProvider 
{
    /**
     * Only this exact date pattern selects the 12-hour time pattern; every other date format, null
     * included, gets the 24-hour one.
     */
    private static final String AMERICAN_DATE_FORMAT  = "MM/dd/yyyy";
    private static final String AMERICAN_TIME_FORMAT  = "hh:mm a";
    private static final String OTHER_TIME_FORMAT     = "HH:mm";
    
    @Autowired
    private SystemConfigurationService _systemConfigurationService; 
    
    /**
     * Not required when the bean is wired, but getSystemProfile uses it whenever a session user
     * exists.
     */
    @Autowired(required = false)
    private UserManagementService _userManagementService;
    
    /**
     * Provides users date format and time format
     * 
     * @return current user/default date-time format and current user/default time zone id
     */
    public Pair<String,String> getCurrentUserDateTimeFormat()
    {
        Pair<String, String> dateSettings = getCurrentUserDateSettings();
        
        String dateFormat = dateSettings.getFirstElement();
        
        // For example "MM/dd/yyyy" gives "MM/dd/yyyy hh:mm a (z)", while "dd.MM.yyyy" gives
        // "dd.MM.yyyy HH:mm (z)".
        String format = dateFormat + " " + getTimeFromat(dateFormat) + " (z)";
        return new Pair<String, String>(format, dateSettings.getSecondElement());
    }
    
    /**
     * Provides users date format
     * 
     * @return current user/default date format, without time format
     */
    public Pair<String,String> getCurrentUserDateFormat()
    {
        Pair<String, String> dateSettings = getCurrentUserDateSettings();
        
        String dateFormat = dateSettings.getFirstElement();
        String format = dateFormat + " (z)";
        // The time zone is not passed on here, so callers of the date-only format always get null
        // as the second element.
        return new Pair<String, String>(format, null);
    }
    
    private Pair<String,String> getCurrentUserDateSettings()
    {
        ApplicationUser currentUser = getCurrentUser();
        String dateFormat;
        String timeZoneId;
        
        // With no session user, both values come from the system-wide defaults, and each is null
        // when no default is configured.
        if(currentUser == null)
        {
            dateFormat = getDefaultStringValue("dateFormat", SystemProfileConfigurationSettings.class);
            timeZoneId = getDefaultStringValue("timezone", SystemProfileConfigurationSettings.class);
        }
        else
        {
            SystemProfile systemProfile = getSystemProfile(currentUser.getId());
            dateFormat = systemProfile.getDateFormat();
            timeZoneId = systemProfile.getLocalTimeZone();
        }
        
        return new Pair<String, String>(dateFormat, timeZoneId);
    }
    
    private String getTimeFromat(String dateFormat)
    {
        if (AMERICAN_DATE_FORMAT.equals(dateFormat))
        {
            return AMERICAN_TIME_FORMAT;
        }

        return OTHER_TIME_FORMAT;
    }
    
    /**
     * Runs the profile lookup under the SYSTEM component context rather than the caller's own; it
     * is protected, so a subclass can replace the lookup.
     */
    protected SystemProfile getSystemProfile(final Long userId)
    {
        SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>()
        {
            @Override
            public SystemProfile execute()
            {
                    return _userManagementService.getSystemProfileByUserId(userId);
            }
        };
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
    }
    
    protected ApplicationUser getCurrentUser(){
        return SystemSessionContext.getUser();
    }
    
    protected String getDefaultStringValue(String settingKey, Class<SystemProfileConfigurationSettings> systemProfileConfigurationSettingsClass){
        Set<String> defaultValues = _systemConfigurationService.getDefaultValues(settingKey, systemProfileConfigurationSettingsClass);
        // Returns whichever element the set's iterator yields first; when there are several
        // defaults, that choice depends on the set implementation.
        if (!defaultValues.iterator().hasNext()){
            return null;
        }
        return defaultValues.iterator().next();
    }
}
