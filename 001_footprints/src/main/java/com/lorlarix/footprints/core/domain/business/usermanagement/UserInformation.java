/*
 * Flat view of a user for display: ids, role, display and login names, license, environments,
 * logged-in flag, status and last login time. The nine-argument constructor splits a
 * semicolon-separated environment string into a list. The shorter constructors and the no-argument
 * constructor leave environment and the other unset fields null. Every field also has a setter, so
 * any value can be replaced after construction.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class UserInformation {

    public static final String SEPARATOR=";";

    /**
     * Fields are boxed types, so null means "not loaded" and unboxing getLoggedIn or getStatus
     * into a primitive throws NullPointerException when unset.
     */
    private Long _id;
    private Long _role;
    private String _name;
    private String _userName;
    private Integer _license;
    private Collection<String> _environment;
    private Boolean _loggedIn;
    private Boolean _status;
    private DateTime _lastLogin;

    public Long getId() {
		return _id;
	}

	public void setId(Long _id) {
		this._id = _id;
	}

	public Long getRole() {
		return _role;
	}

	public void setRole(Long _role) {
		this._role = _role;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String _userName) {
		this._userName = _userName;
	}

	public Integer getLicense() {
		return _license;
	}

	public void setLicense(Integer _license) {
		this._license = _license;
	}

	public Collection<String> getEnvironment() {
		return _environment;
	}

	public void setEnvironment(Collection<String> _environment) {
		this._environment = _environment;
	}

	public Boolean getLoggedIn() {
		return _loggedIn;
	}

	public void setLoggedIn(Boolean _loggedIn) {
		this._loggedIn = _loggedIn;
	}

	public Boolean getStatus() {
		return _status;
	}

	public void setStatus(Boolean _status) {
		this._status = _status;
	}

	public DateTime getLastLogin() {
		return _lastLogin;
	}

	public void setLastLogin(DateTime _lastLogin) {
		this._lastLogin = _lastLogin;
	}


	/**
	 * This constructor takes userName before name, while the three-argument one takes name before
	 * userName. Both are Strings, so swapping arguments compiles and silently stores the wrong
	 * values.
	 */
	public UserInformation( Long id, String userName, String name, Integer license, Long role, String environment, Boolean loggedIn, DateTime lastLogin, Boolean status) {
        _id = id;
        _role = role;
        _name = name;
        _userName = userName;
        _license = license;
        _environment=retrieveCollection( environment );
        _loggedIn = loggedIn;
        _status = status;
        _lastLogin = lastLogin;
    }

	/**
	 * Leaves role, license, environment, flags and last login null.
	 */
	public UserInformation( Long id, String name, String userName ) {
        _id = id;
        _name = name;
        _userName = userName;
    }

    public UserInformation( Long id, String name ) {
        _id = id;
        _name = name;
    }

	public UserInformation() {
	}

	/**
	 * Uses the same splitting as TeamInformation: null or blank input gives an empty list, and
	 * adjacent semicolons collapse, so "dev;;prod" gives [dev, prod]. Tokens keep surrounding
	 * spaces. The return runs on every path, because only the addAll line is governed by the if.
	 */
	private Collection<String> retrieveCollection(String environment){
        Collection<String>  env =  Lists.newArrayList();
        if(StringUtils.isNotBlank(environment))
            env.addAll(Arrays.asList(StringUtils.split(environment, SEPARATOR)));
            return env;
    }

}
