/*
 * Stand-in for the data class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds a task's fields as plain values that are set and read through paired accessors, with no
 * checks or conversion; the last-modified time and percent complete are kept as strings while the
 * other times are Dates, and the completed flag is written with setIsCompleted and read with
 * isCompleted.
 */
public class EWSTaskDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _body;
    private String _categoriesStr;
    private String _changeKey;
    private Date _creationDate;
    private Date _dueDate;
    private String _id;
    private String _importance;
    private String _lastModifiedTime;
    private String _percentComplete;
    private Date _reminderDueBy;
    private String _sensitivity;
    private Date _startDate;
    private String _status;
    private String _subject;

    public String getBody() {
        return _body;
    }

    public void setBody(String value) {
        _body = value;
    }

    public String getCategoriesStr() {
        return _categoriesStr;
    }

    public void setCategoriesStr(String value) {
        _categoriesStr = value;
    }

    public String getChangeKey() {
        return _changeKey;
    }

    public void setChangeKey(String value) {
        _changeKey = value;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date value) {
        _creationDate = value;
    }

    public Date getDueDate() {
        return _dueDate;
    }

    public void setDueDate(Date value) {
        _dueDate = value;
    }

    public String getId() {
        return _id;
    }

    public void setId(String value) {
        _id = value;
    }

    public String getImportance() {
        return _importance;
    }

    public void setImportance(String value) {
        _importance = value;
    }

    public String getLastModifiedTime() {
        return _lastModifiedTime;
    }

    public void setLastModifiedTime(String value) {
        _lastModifiedTime = value;
    }

    public String getPercentComplete() {
        return _percentComplete;
    }

    public void setPercentComplete(String value) {
        _percentComplete = value;
    }

    public Date getReminderDueBy() {
        return _reminderDueBy;
    }

    public void setReminderDueBy(Date value) {
        _reminderDueBy = value;
    }

    public String getSensitivity() {
        return _sensitivity;
    }

    public void setSensitivity(String value) {
        _sensitivity = value;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date value) {
        _startDate = value;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String value) {
        _status = value;
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String value) {
        _subject = value;
    }

    private boolean _completed;

    public boolean isCompleted() {
        return _completed;
    }

    public void setIsCompleted(boolean value) {
        _completed = value;
    }
}
