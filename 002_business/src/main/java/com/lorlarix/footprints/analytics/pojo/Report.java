/*
 * Carries a saved report between the program and the report engine as a plain serializable bean.
 * It holds the report's identity, who created and changed it and when, its group, type and
 * workspace item by id, and its parameter values. Every field is a nullable reference, and nothing
 * here checks how the fields relate to each other.
 */
package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A saved report as the report engine sees it: its type, group and parameter values.
 */
public class Report implements Serializable {

    private static final long serialVersionUID = -4088741970940923359L;

    private Long _id;
    private String _name;
    private String _comment;
    private Long _createdBy;
    /**
     * Date is mutable and is stored by reference, so changing the Date passed to setCreatedOn
     * afterwards also changes the report.
     */
    private Date _createdOn;
    private Long _modifiedBy;
    private Date _modifiedOn;
    private Long _reportGroupId;
    private Long _reportTypeId;
    private Long _workspaceItemId;
    /**
     * The map is stored as given, not copied, so changes the caller makes later are seen through
     * getReportParameters.
     */
    private Map<String, String> _reportParameters;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    public Long getCreatedBy() {
        return _createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        _createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return _createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        _createdOn = createdOn;
    }

    public Long getModifiedBy() {
        return _modifiedBy;
    }

    public void setModifiedBy(Long modifiedBy) {
        _modifiedBy = modifiedBy;
    }

    public Date getModifiedOn() {
        return _modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        _modifiedOn = modifiedOn;
    }

    public Long getReportGroupId() {
        return _reportGroupId;
    }

    public void setReportGroupId(Long reportGroupId) {
        _reportGroupId = reportGroupId;
    }

    public Long getReportTypeId() {
        return _reportTypeId;
    }

    public void setReportTypeId(Long reportTypeId) {
        _reportTypeId = reportTypeId;
    }

    public Long getWorkspaceItemId() {
        return _workspaceItemId;
    }

    public void setWorkspaceItemId(Long workspaceItemId) {
        _workspaceItemId = workspaceItemId;
    }

    public Map<String, String> getReportParameters() {
        return _reportParameters;
    }

    public void setReportParameters(Map<String, String> reportParameters) {
        _reportParameters = reportParameters;
    }
}
