/*
 * Describes one job scheduler instance: its instance id, the host name and port of its service,
 * and default values for the maximum time to wait and for interrupt behaviour.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

public class JobSchedulerInstance implements DomainObject {

	private static final long serialVersionUID = 1419857935454660567L;

	private Long _id;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    private String _jobSchedulerInstanceId;

    public void setJobSchedulerInstanceId(String jobSchedulerInstanceId) {
        this._jobSchedulerInstanceId = jobSchedulerInstanceId;
    }

    public String getJobSchedulerInstanceId() {
        return _jobSchedulerInstanceId;
    }

    private String _serviceHostName;

    public void setServiceHostName(String serviceHostName) {
        this._serviceHostName = serviceHostName;
    }

    public String getServiceHostName() {
        return _serviceHostName;
    }

    /**
     * Kept as a primitive int, so it reads as 0 until set. The setter unboxes its Integer
     * argument, which must therefore be non-null, and the getter boxes the value again.
     */
    private int _servicePort;

    public void setServicePort(Integer servicePort) {
        this._servicePort = servicePort;
    }

    public Integer getServicePort() {
        return _servicePort;
    }

    /**
     * This and the interrupt flag below default to 0 and false until set.
     */
    private long _defaultMaxTimeToWait;

    public void setDefaultMaxTimeToWait(long defaultMaxTimeToWait) {
        this._defaultMaxTimeToWait = defaultMaxTimeToWait;
    }

    public long getDefaultMaxTimeToWait() {
        return _defaultMaxTimeToWait;
    }

    private boolean _defaultInterruptBehavior;

    public void setDefaultInterruptBehavior(boolean defaultInterruptBehavior) {
        this._defaultInterruptBehavior = defaultInterruptBehavior;
    }

    public boolean getDefaultInterruptBehavior() {
        return _defaultInterruptBehavior;
    }

}
