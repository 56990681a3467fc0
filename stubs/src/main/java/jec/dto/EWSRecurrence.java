/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;

/**
 * An event's recurrence, held as its EWS XML.
 */
public class EWSRecurrence implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _xmlStr;

    public EWSRecurrence(String xmlStr) {
        _xmlStr = xmlStr;
    }

    public String getXmlStr() {
        return _xmlStr;
    }
}
