package com.lorlarix.footprints.core.usermanagement;

/**
 * Callbacks for user changes, keyed by user id and, where given, the login.
 */
public interface UserChangeObserver 
{
    void userAdded(Long id, String login);
    
    void userRemoved(Long id);
    
    void userRemovedWithUserPermissions(Long id);
    
    void userProfileUpdated(Long id,String login);
}
