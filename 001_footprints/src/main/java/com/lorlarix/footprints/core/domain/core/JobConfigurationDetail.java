/*
 * Holds the definition of a scheduled job: its name, group and version, the job class and
 * scheduler instance, trigger timing, history retention, creator and flags for enabling and
 * singleton behaviour. Job parameters are kept as one semicolon-joined string and converted to and
 * from an array by the public accessors, so callers never see the joined form. Time zone ids are
 * stored as text and checked against the JVM's known ids when converted to a TimeZone. Equality
 * and hash code depend only on name, group name and version id.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JobConfigurationDetail implements DomainObject {

    private static final long serialVersionUID = 2903933316522795681L;

    /**
     * Used both to join parameters and, as the regular expression given to String.split, to break
     * them apart again; a semicolon has no special meaning in a regex, so it matches literally.
     */
    private static final String STRING_SEPARATOR = ";";

    /**
     * Filled once by the static initializer at the end of the class with every id from
     * TimeZone.getAvailableIDs; the field is declared before that block, so it already exists when
     * the block runs.
     */
    private static final Set<String> TIME_ZONES = new HashSet<String>();

    private Long _id;

    private String _name;

    @Override
    public Long getId() {
        return this._id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Starts at 0 rather than null; it is one of the three fields used by equals and hashCode.
     */
    private Long _versionId = 0L;

    private String _groupName;

    private String _jobClass;

    private JobSchedulerInstance _schedulerInstance;

    private TriggerType _triggerType;

    private Date _triggerStartDate;

    private Date _triggerEndDate;

    private int _triggerHour;

    private int _triggerMinute;

    private int _triggerFrequency;

    private String _jobParameters;

    private int _historyRetentionDays;

    private int _historyRetentionCount;

    private Date _creationDate;

    private String _createdBy;

    /**
     * Exposed through setDefinitionLevel and getDefinitionLevel rather than through accessors
     * named after the field.
     */
    private String _definitionTypeName;

    private boolean _enabled;

    private String _cron;

    private int _repeatCount;

    private String _timeZone;

    private boolean _isGlobalSingleton;

    private boolean _isInstanceSingleton;

    public Long getVersionId() {
        return _versionId;
    }

    public void setVersionId(Long versionId) {
        this._versionId = versionId;
    }

    public String getGroupName() {
        return _groupName;
    }

    public void setGroupName(String groupName) {
        this._groupName = groupName;
    }

    public String getJobClass() {
        return _jobClass;
    }

    public void setJobClass(String jobClass) {
        this._jobClass = jobClass;
    }

    public JobSchedulerInstance getSchedulerInstance() {
        return _schedulerInstance;
    }

    public void setSchedulerInstance(JobSchedulerInstance schedulerInstance) {
        this._schedulerInstance = schedulerInstance;
    }

    public TriggerType getTriggerType() {
        return _triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this._triggerType = triggerType;
    }

    public Date getTriggerStartDate() {
        return _triggerStartDate;
    }

    public void setTriggerStartDate(Date triggerStartDate) {
        this._triggerStartDate = triggerStartDate;
    }

    public Date getTriggerEndDate() {
        return _triggerEndDate;
    }

    public void setTriggerEndDate(Date triggerEndDate) {
        this._triggerEndDate = triggerEndDate;
    }

    public int getTriggerHour() {
        return _triggerHour;
    }

    public void setTriggerHour(int triggerHour) {
        this._triggerHour = triggerHour;
    }

    public int getTriggerMinute() {
        return _triggerMinute;
    }

    public void setTriggerMinute(int triggerMinute) {
        this._triggerMinute = triggerMinute;
    }

    public int getTriggerFrequency() {
        return _triggerFrequency;
    }

    public void setTriggerFrequency(int triggerFrequency) {
        this._triggerFrequency = triggerFrequency;
    }

    /**
     * Private, so the joined form is only written through setJobParameterValues.
     */
    private void setJobParameters(String jobParameters) {
        this._jobParameters = jobParameters;
    }

    /**
     * Joins the array with the separator, e.g. {"a", "b", "c"} becomes "a;b;c". A null or empty
     * array returns without touching the stored value, so it cannot clear parameters set earlier.
     */
    public void setJobParameterValues(String[] jobParameters) {
        StringBuilder result = new StringBuilder();
        if (jobParameters != null && jobParameters.length > 0) {
            result.append(jobParameters[0]);
            for (int i = 1; i < jobParameters.length; i++) {
                result.append(STRING_SEPARATOR);
                result.append(jobParameters[i]);
            }
            setJobParameters(result.toString());
        }
    }

    public void setHistoryRetentionDays(int historyRetentionDays) {
        this._historyRetentionDays = historyRetentionDays;
    }

    public int getHistoryRetentionDays() {
        return this._historyRetentionDays;
    }

    public void setHistoryRetentionCount(int historyRetentionCount) {
        this._historyRetentionCount = historyRetentionCount;
    }

    public int getHistoryRetentionCount() {
        return this._historyRetentionCount;
    }

    private String getJobParameters() {
        return this._jobParameters;
    }

    /**
     * Splits the stored string on the separator, so "a;b;c" gives {"a", "b", "c"}. A parameter
     * that itself contains a semicolon comes back as several values, and String.split drops
     * trailing empty values, e.g. {"a", ""} stored as "a;" reads back as {"a"}. With nothing
     * stored it returns an empty array, never null.
     */
    public String[] getJobParameterValues() {
        if (this._jobParameters != null) {
            return this._jobParameters.split(STRING_SEPARATOR);
        }
        else {
            return new String[]{};
        }
    }

    public void setCreationDate(Date creationDate) {
        this._creationDate = creationDate;
    }

    public Date getCreationDate() {
        return this._creationDate;
    }

    public void setCreatedBy(String createdBy) {
        this._createdBy = createdBy;
    }

    public String getCreatedBy() {
        return this._createdBy;
    }

    public void setDefinitionLevel(String definitionTypeName) {
        this._definitionTypeName = definitionTypeName;
    }

    public String getDefinitionLevel() {
        return this._definitionTypeName;
    }

    public void setEnabled(boolean enabled) {
        this._enabled = enabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public String getCron() {
        return this._cron;
    }

    public void setCron(String cron) {
        this._cron = cron;
    }

    public int getRepeatCount() {
        return this._repeatCount;
    }

	public String getTimeZone(){
		return _timeZone;
	}
	
	/**
	 * Returns null when no id is set. A set id must be one of the ids collected in TIME_ZONES;
	 * otherwise an IllegalStateException is thrown before DateTimeZoneUtils is asked for the zone.
	 */
	public TimeZone getRealTimeZone() {
        if (this._timeZone != null) {
            if (!TIME_ZONES.contains(_timeZone)) {
                throw new IllegalStateException("Unknown time zone: " + _timeZone);
            }
            return DateTimeZoneUtils.getTimeZone(_timeZone);
        }
        
        return null;
    }
	
	public void setTimeZone(String timeZone){
		this._timeZone = timeZone;
	}

    public void setRepeatCount(int repeatCount) {
        this._repeatCount = repeatCount;
    }

    public boolean isGlobalSingleton() {
        return this._isGlobalSingleton;
    }

    public void setGlobalSingleton(boolean isGlobalSingleton) {
        this._isGlobalSingleton = isGlobalSingleton;
    }

    public boolean isInstanceSingleton() {
        return this._isInstanceSingleton;
    }

    public void setInstanceSingleton(boolean isInstanceSingleton) {
        this._isInstanceSingleton = isInstanceSingleton;
    }

    /**
     * Built from the same three fields that equals compares, so equal details always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this._name).append(this._groupName).append(this._versionId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Subclass instances also pass the instanceof check and are compared on the same three
        // fields.
        return obj instanceof JobConfigurationDetail && equals((JobConfigurationDetail) obj);
    }

    private boolean equals(JobConfigurationDetail object) {
        return new EqualsBuilder().append(this._name, object._name).append(this._groupName, object._groupName)
                                  .append(this._versionId, object._versionId).isEquals();
    }

    static {
        // Runs once when the class is loaded, so the set is complete before any getRealTimeZone
        // call can read it.
        for (String timeZone : TimeZone.getAvailableIDs()) {
            TIME_ZONES.add(timeZone);
        }
    }
}
