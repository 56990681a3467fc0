/*
 * Appointment item: body, invitee ids, notification and sync flags, client timestamps, and the
 * link between a recurring master and its modifications. The modifies side and the modifications
 * set are changed by separate methods, so callers must keep them in step. Copying extends
 * HibItem.copyToItem with the note fields and a new event stamp.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.RelationType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * An appointment. A modification of a recurring appointment points at its master through
 * modifies; the master keeps its modifications.
 */
public class HibNoteItem extends HibICalendarItem implements NoteItem {

    private static final long serialVersionUID = 1L;
    private String _body;
    private NoteItem _modifies;
    private Set<NoteItem> _modifications = new HashSet<NoteItem>();
    /**
     * Invitee ids stored on the note itself. This is separate from findInvitees, which derives ids
     * from INVITEE parent relations.
     */
    private Set<Long> _invitees = new HashSet<Long>();
    private boolean _emailMe;
    private boolean _emailInvitees;
    private boolean _propagated;
    private boolean _syncWithOutlook;
    private DateTime _clientCreationDate;
    private DateTime _clientModifiedDate;

    @Override
    protected void copyToItem(HibItem copy) {
        super.copyToItem(copy);
        // The cast holds because HibItem.copy creates the copy from this object's runtime class.
        HibNoteItem note = (HibNoteItem) copy;
        note.setBody(_body);
        // A new set, so adding an invitee to the copy leaves this note unchanged. Modifies,
        // modifications, the iCalendar uid and the client dates are not carried over.
        note.setInvitees(new HashSet<Long>(_invitees));
        note.setEmailMe(_emailMe);
        note.setEmailInvitees(_emailInvitees);
        note.setPropagated(_propagated);
        note.setSyncWithOutlook(_syncWithOutlook);
        // The copied stamp gets its own calendar from copyEventCalendar instead of sharing this
        // stamp's. A note without an event stamp yields a copy without one.
        HibEventStamp stamp = (HibEventStamp) HibEventStamp.getStamp(this);
        if (stamp != null) {
            HibEventStamp stampCopy = new HibEventStamp();
            // super.copyToItem copies no stamps, so this event stamp becomes the copy's only
            // stamp.
            stampCopy.setItem(note);
            stampCopy.setEventCalendar(stamp.copyEventCalendar());
            note.addStamp(stampCopy);
        }
    }

    @Override
    public String getBody() {
        return _body;
    }

    @Override
    public void setBody(String body) {
        _body = body;
    }

    @Override
    public NoteItem getModifies() {
        return _modifies;
    }

    @Override
    public void setModifies(NoteItem modifies) {
        _modifies = modifies;
    }

    @Override
    public Set<NoteItem> getModifications() {
        return _modifications;
    }

    public void setModifications(Set<NoteItem> modifications) {
        _modifications = modifications;
    }

    @Override
    public void addModification(NoteItem mod) {
        // Only the master side is updated; the modification's modifies field stays as it was.
        _modifications.add(mod);
    }

    @Override
    public void removeModification(NoteItem mod) {
        _modifications.remove(mod);
    }

    @Override
    public Set<Long> getInvitees() {
        return _invitees;
    }

    @Override
    public void setInvitees(Set<Long> invitees) {
        _invitees = invitees;
    }

    @Override
    public List<Long> findInvitees() {
        List<Long> invitees = new ArrayList<Long>();
        // Adds one owner id per INVITEE parent, in the map's iteration order; OWNER parents are
        // skipped. For example, invitee parents owned by users 7 and 9 give [7, 9], and two
        // parents with the same owner give that id twice.
        for (Map.Entry<CollectionItem, RelationType> entry : getParentRelations().entrySet()) {
            if (entry.getValue() == RelationType.INVITEE) {
                invitees.add(entry.getKey().getOwner());
            }
        }
        return invitees;
    }

    @Override
    public boolean isEmailMe() {
        return _emailMe;
    }

    public void setEmailMe(boolean emailMe) {
        _emailMe = emailMe;
    }

    @Override
    public boolean isEmailInvitees() {
        return _emailInvitees;
    }

    public void setEmailInvitees(boolean emailInvitees) {
        _emailInvitees = emailInvitees;
    }

    @Override
    public boolean isPropagated() {
        return _propagated;
    }

    public void setPropagated(boolean propagated) {
        _propagated = propagated;
    }

    @Override
    public boolean isSyncWithOutlook() {
        return _syncWithOutlook;
    }

    @Override
    public void setSyncWithOutlook(boolean syncWithOutlook) {
        _syncWithOutlook = syncWithOutlook;
    }

    @Override
    public DateTime getClientCreationDate() {
        return _clientCreationDate;
    }

    @Override
    public void setClientCreationDate(DateTime clientCreationDate) {
        _clientCreationDate = clientCreationDate;
    }

    @Override
    public DateTime getClientModifiedDate() {
        return _clientModifiedDate;
    }

    @Override
    public void setClientModifiedDate(DateTime clientModifiedDate) {
        _clientModifiedDate = clientModifiedDate;
    }
}
