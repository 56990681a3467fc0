/*
 * Collects per-recipient schedule results and serializes them as one CalDAV schedule-response
 * element. Responses are added one at a time, and when toXml runs, each is rendered into the same
 * DOM document and appended in the order it was added.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav;

import java.util.ArrayList;
import java.util.List;

import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.apache.jackrabbit.webdav.xml.XmlSerializable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ScheduleMultiResponse implements XmlSerializable {
    private List<ScheduleResponse> _responses;

    public ScheduleMultiResponse() {
        _responses = new ArrayList<ScheduleResponse>(1);
    }

    /**
     * Add a &lt;response&gt; to this &lt;schedule-response&gt;.
     */
    public boolean addResponse(ScheduleResponse response) {
        return _responses.add(response);
    }

    @Override
    public Element toXml(Document document) {
        Element multistatus = DomUtil.createElement(document,
                "schedule-response", CaldavConstants.NAMESPACE_CALDAV);
        // With no responses added, the schedule-response element is emitted empty.
        for (ScheduleResponse response : _responses) {
            multistatus.appendChild(response.toXml(document));
        }
        return multistatus;
    }
}
