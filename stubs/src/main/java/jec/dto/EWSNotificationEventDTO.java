/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;

/**
 * One event read from a pull subscription: the item it is about and the watermark after it.
 */
public class EWSNotificationEventDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _itemId;
    private final String _watermark;

    public EWSNotificationEventDTO(String itemId, String watermark) {
        _itemId = itemId;
        _watermark = watermark;
    }

    public String getItemId() {
        return _itemId;
    }

    public String getWatermark() {
        return _watermark;
    }
}
