/*
 * Carries a user to the report engine as a serializable bean: id, login, display name, and three
 * format strings from the profile. The format strings are stored exactly as given; nothing here
 * checks or parses them.
 */
package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;

/**
 * The user a report is run for, with the formats of his profile.
 */
public class User implements Serializable {

    private static final long serialVersionUID = -4199636367772930317L;

    private Long _id;
    private String _login;
    private String _name;
    /**
     * Null when unset, in which case the consumer has to choose its own format.
     */
    private String _dateFormat;
    private String _timeFormat;
    private String _shortTimeFormat;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getLogin() {
        return _login;
    }

    public void setLogin(String login) {
        _login = login;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDateFormat() {
        return _dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        _dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return _timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        _timeFormat = timeFormat;
    }

    public String getShortTimeFormat() {
        return _shortTimeFormat;
    }

    public void setShortTimeFormat(String shortTimeFormat) {
        _shortTimeFormat = shortTimeFormat;
    }
}
