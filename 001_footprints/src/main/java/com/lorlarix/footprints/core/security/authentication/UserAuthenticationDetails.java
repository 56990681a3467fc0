/*
 * Adapts a user to Spring Security's UserDetails, built from a username and password, from an
 * ApplicationUser, or from a username alone. All four account-status checks return true, so Spring
 * never treats these accounts as expired, locked, disabled or holding stale credentials. Every
 * instance grants the single authority ROLE_USER.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class UserAuthenticationDetails implements UserDetails {

    private static final long serialVersionUID = -4449688529180710405L;

    // The username of this user
    private String _username;

    // The password to this user's authentication
    private String _password;

    // The application user these details were built from, if any
    private ApplicationUser _applicationUser;

    @Override
    public String getPassword() {
        return _password;
    }

    @Override
    public String getUsername() {
        return _username;
    }

    /**
     * Null unless the ApplicationUser constructor was used.
     */
    public ApplicationUser getApplicationUser() {
        return _applicationUser;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public UserAuthenticationDetails(String username, String password) {
        this._username = username;
        this._password = password;
    }

    /**
     * applicationUser must not be null, since its getters are called at once.
     */
    public UserAuthenticationDetails(ApplicationUser applicationUser) {
        this._applicationUser = applicationUser;
        this._username = applicationUser.getLogin();
        this._password = applicationUser.getPassword();
    }

    /**
     * The password stays null here, so getPassword returns null for such instances.
     */
    public UserAuthenticationDetails(String username) {
        this._username = username;
    }

    public Collection<GrantedAuthority> getAuthorities() {

        // A new list is built on each call, so callers that change it do not affect later calls.
        List<GrantedAuthority> grantedAuthorityList = new ArrayList<GrantedAuthority>(1);
        grantedAuthorityList.add(new GrantedAuthorityImpl("ROLE_USER"));
        return grantedAuthorityList;
    }
}
