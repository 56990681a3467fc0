/*
 * Builds the XML for one recipient's result inside a CalDAV schedule-response. Callers construct
 * it with the recipient, then optionally set a status code, calendar data and a description before
 * calling toXml. toXml writes the recipient, then request-status, then the optional calendar data,
 * then a WebDAV responsedescription, in that order.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav;

import com.lorlarix.footprints.business.calendar.dav.caldav.property.CalendarData;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.Recipient;

import net.fortuna.ical4j.model.property.RequestStatus;

import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.apache.jackrabbit.webdav.xml.XmlSerializable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ScheduleResponse implements XmlSerializable {
    private String  _description;
    private CalendarData _calendarData;
    private RequestStatus _status;
    private Recipient _recipient;
    
    public ScheduleResponse(String recipient) {
        _recipient = new Recipient(recipient);
    }

    public void setStatus(String status) {
        // Only the status code is given here; the description and extra-data parts of the request
        // status are left null.
        _status = new RequestStatus(status, null, null);
    }

    public RequestStatus getStatus() {
        // When no status was set, a success status with code 2.0 is created and kept, so later
        // calls return that same object.
        if (null == _status)
            _status = new RequestStatus("2.0", "Success", null);
        return _status;
    }

    public CalendarData getCalendarData() {
        return _calendarData;
    }
    
    public void setCalendarData(String calendarData) {
        _calendarData = new CalendarData(calendarData);
    }

    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }
    
    @Override
    public Element toXml(Document document) {
        Element response = DomUtil.createElement(document,
                "response", CaldavConstants.NAMESPACE_CALDAV);

        response.appendChild(_recipient.toXml(document));
        
        // request-status is always written, because getStatus supplies the success default when
        // setStatus was never called.
        Element statusElem = DomUtil.createElement(document,
                "request-status", CaldavConstants.NAMESPACE_CALDAV, 
                getStatus().getValue());
        response.appendChild(statusElem);
        
        if (null != _calendarData) {
            response.appendChild(_calendarData.toXml(document));
        }
        // The description goes in the DAV namespace rather than the CalDAV one used by the other
        // children, and it is omitted when null.
        if (null != _description) {
            Element respDesc = DomUtil.createElement(document,
                    "responsedescription", DavConstants.NAMESPACE,
                    _description);
            response.appendChild(respDesc);
        }
        return response;
    }
}
