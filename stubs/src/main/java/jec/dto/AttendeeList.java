/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.util.ArrayList;

/**
 * The attendees of an event.
 */
public class AttendeeList extends ArrayList<ExchangeEventAttendeeDTO> {
    private static final long serialVersionUID = 1L;
}
