/*
 * Holds the record of one deployment command run: the update pack id, the source and target
 * versions, the build and product version, the start and finish times, the success flag and the
 * error text. CommandStatusManager fills it from a status table row, and writes it both as a row
 * and as an update element in the status file. Only the error setter does more than store its
 * argument.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.dao;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;

public class CommandStatus {
    private String _updatePackId;
    private String _fromVersion;
    private String _toVersion;
    private String _buildNumber;
    private Timestamp _startDatetime;
    private Timestamp _finishDatetime;
    private String _productVersion;
    private boolean _success;
    private String _error;

    public String getUpdatePackId() {
        return _updatePackId;
    }

    public void setUpdatePackId(String updatePackId) {
        this._updatePackId = updatePackId;
    }

    public String getFromVersion() {
        return _fromVersion;
    }

    public void setFromVersion(String fromVersion) {
        this._fromVersion = fromVersion;
    }

    public String getToVersion() {
        return _toVersion;
    }

    public void setToVersion(String toVersion) {
        this._toVersion = toVersion;
    }

    public String getBuildNumber() {
        return _buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this._buildNumber = buildNumber;
    }

    public String getProductVersion() {
        return _productVersion;
    }

    public void setProductVersion(String productVersion) {
        this._productVersion = productVersion;
    }

    public Timestamp getStartDatetime() {
        return _startDatetime;
    }

    public void setStartDatetime(Timestamp startDatetime) {
        this._startDatetime = startDatetime;
    }

    public Timestamp getFinishDatetime() {
        return _finishDatetime;
    }

    public void setFinishDatetime(Timestamp finishDatetime) {
        this._finishDatetime = finishDatetime;
    }

    public void setSuccess(boolean success) {
        this._success = success;
    }

    public boolean getSuccess() {
        return _success;
    }

    /**
     * Upper bound, in characters, for the error text that setError keeps.
     */
    private static final int MAX_ERROR_LENGTH = 4000;

    /**
     * StringUtils.right keeps the last 4000 characters, so a longer message loses its start rather
     * than its end. For example, a 4100-character trace keeps characters 101 to 4100. A null value
     * stays null.
     */
    public void setError(String value) {
        this._error = StringUtils.right(value, MAX_ERROR_LENGTH);
    }

    public String getError() {
        return _error;
    }
}
