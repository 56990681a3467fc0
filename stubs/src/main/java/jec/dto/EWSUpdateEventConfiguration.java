/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

/**
 * How an event update treats the attendees, and whom the server notifies.
 */
public class EWSUpdateEventConfiguration {
    /** Set the attendees listed on the event. */
    public static final int SET_ATTENDEES = 1;
    /** Remove the attendees listed on the event. */
    public static final int DELETE_ATTENDEES = 2;

    private final int _attendeesMode;
    private final String _sendMeetingInvitationsOrCancellations;

    public EWSUpdateEventConfiguration(int attendeesMode) {
        this(attendeesMode, null);
    }

    public EWSUpdateEventConfiguration(int attendeesMode, String sendMeetingInvitationsOrCancellations) {
        _attendeesMode = attendeesMode;
        _sendMeetingInvitationsOrCancellations = sendMeetingInvitationsOrCancellations;
    }

    public int getAttendeesMode() {
        return _attendeesMode;
    }

    public String getSendMeetingInvitationsOrCancellations() {
        return _sendMeetingInvitationsOrCancellations;
    }
}
