/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;

/**
 * A pull subscription: its id and the watermark up to which events were read.
 */
public class EWSNotificationsSubscriptionDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _subscriptionId;
    private String _watermark;

    public String getSubscriptionId() {
        return _subscriptionId;
    }

    public void setSubscriptionId(String value) {
        _subscriptionId = value;
    }

    public String getWatermark() {
        return _watermark;
    }

    public void setWatermark(String value) {
        _watermark = value;
    }
}
