package com.lorlarix.footprints.core.usermanagement;

/**
 * Callbacks for user changes: the user's id and, for an addition or a profile update, the time zone of his system profile.
 */
public interface UserChangeObserver 
{
    void userAdded(Long id, String timeZone);
    
    void userRemoved(Long id);
    
    void userRemovedWithUserPermissions(Long id);
    
    void userProfileUpdated(Long id,String timeZone);
}
