/*
 * Copies a field value between two dynamic items when at least one of the two fields is a
 * journaling field, and returns whether this copier handled the pair. Journal to journal copies
 * the source notes the target lacks and also the raw field value. Journal to plain field renders
 * the notes, each with its author's user name, into one string. Plain to journal turns the source
 * value into one new note stamped with the current UTC time and the session's user or component
 * id. The date-time helper is fetched lazily from the Spring context unless it was set first.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class JournalFieldCopier implements FieldCopier {
	private static final Log LOG = LogFactory.getLog();
    @Autowired
    private SystemTimeService _systemTimeService;
    /**
     * Not autowired; it is filled on first use by getDateTimeFieldHelper, or ahead of time by
     * setDateTimeFieldHelper.
     */
    private DateTimeFieldHelper _dateTimeFieldHelper;

    private DateTimeFieldHelper getDateTimeFieldHelper() {
        if (_dateTimeFieldHelper == null) {
            ApplicationContext ctx = CoreSpringContext.getApplicationContext();
            _dateTimeFieldHelper = ctx.getBean(DateTimeFieldHelper.class);
        }
        return _dateTimeFieldHelper;
    }

    public void setDateTimeFieldHelper(DateTimeFieldHelper dateTimeFieldHelper) {
        _dateTimeFieldHelper = dateTimeFieldHelper;
    }

    @Override
	public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem,
			FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
		// Validate.notNull throws NullPointerException with the given message for any null
		// argument.
		Validate.notNull(fromFieldDefinition, "fromFieldDefinition cannot be null");
		Validate.notNull(fromItem, "fromItem cannot be null");
		Validate.notNull(toFieldDefinition, "toFieldDefinition cannot be null");
		Validate.notNull(toItem, "toItem cannot be null");

		if (LOG.isDebugEnabled()) {
			LOG.debug("copy: fromFieldDefinitionVersionId = {0}, fromItemId = {1}, toFieldDefinitionVersionId = {2}, toItemId = {3}", new Object[]{fromFieldDefinition.getId(), fromItem.getId(), toFieldDefinition.getId(), toItem.getId()});
		}

		boolean isConverted = false;
		// Returns false, writing nothing, when neither field is a journaling field.
		if (!isSuitable(fromFieldDefinition, toFieldDefinition)) {
			return false;
		}

		isConverted = true;
		if (fromFieldDefinition.getIsJournalingField()) {
			// When the source item has a null id, the method returns true without writing
			// anything.
			if (fromItem.getId() == null) {
                return isConverted;
            }

			// Notes are looked up by the id of the field's underlying definition, not by this
			// version's id. A null or empty list writes nothing, but the method still returns
			// true.
			List<JournalNote> sourceFieldNotes = fromItem.getJournalNotesMap().get(
					fromFieldDefinition.getDefinition().getId());
			if (CollectionUtils.isNotEmpty(sourceFieldNotes)) {
				if (toFieldDefinition.getIsJournalingField()) {
					copyFromJournalToJournal(sourceFieldNotes, toFieldDefinition, toItem);
					// Besides appending notes, this overwrites the target's dynamic value with the
					// source's raw value.
					toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(),
							fromItem.getDynamicFieldValue(fromFieldDefinition.getInternalName()));
				} else {
                    // The map passed to transformJournalNotesToString pairs each note with its
                    // author's name. Notes by the same user still cost one lookup each.
                    Map<JournalNote, String> journalNoteUserNameMap = new HashMap<>();
                    for(JournalNote journalNote: sourceFieldNotes) {
                        String username = UserUtils.getAnyUserNameByIdUnsecured(journalNote.getUserId());
                        journalNoteUserNameMap.put(journalNote, username);
                    }
                    String transformedValue = JournalFieldValueUtils.transformJournalNotesToString(journalNoteUserNameMap,
                            toFieldDefinition, getDateTimeFieldHelper());
					toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(), transformedValue);
				}
			}
		} else {
			if (toFieldDefinition.getIsJournalingField()) {
				copyFromNonJournalToJournal(fromFieldDefinition, fromItem, toFieldDefinition, toItem);
			} else {
				isConverted = false;
			}
		}
		return isConverted;
	}

	protected void copyFromNonJournalToJournal(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem,
			FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
		// The source value is cast to String, so a value of any other type throws
		// ClassCastException here.
		String simpleValue = (String) fromItem.getDynamicFieldValue(fromFieldDefinition.getInternalName());
		DateTime currentUtcDateTime = _systemTimeService.getCurrentUtcDateTime();
		Long userId = SystemSessionContext.getUserIdOrComponentId();
		JournalNote journalNote = JournalFieldValueUtils.createJournalNote(userId, currentUtcDateTime, toFieldDefinition, simpleValue);
		toItem.addJournals(Collections.singletonList(journalNote));
	}

	protected void copyFromJournalToJournal(Collection<JournalNote> sourceFieldNotes,
			FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
		// These are the notes already on the target for this definition. The list may be null,
		// which isNewNote treats as empty.
		List<JournalNote> toFieldNotes = toItem.getJournalNotesMap().get(toFieldDefinition.getDefinition().getId());
		List<JournalNote> journalNotes = Lists.newArrayList();
		for (JournalNote sourceFieldNote : sourceFieldNotes) {
			// Each source note is compared only with the target's existing notes, not with notes
			// collected earlier in this loop.
			boolean isNewNote = isNewNote(toFieldNotes, sourceFieldNote);
			if (isNewNote) {
				// The new note keeps the source note's author and creation date but is built for
				// the target field definition.
				JournalNote journalNote = JournalFieldValueUtils.createJournalNote(
						sourceFieldNote.getUserId(), sourceFieldNote.getCreationDate(),
						toFieldDefinition, sourceFieldNote.getValue());
				journalNotes.add(journalNote);
			}
		}
		// All new notes are added in one call; the list may be empty.
		toItem.addJournals(journalNotes);
	}

	/**
	 * A note counts as new unless some target note has an equal value, creation date and user id.
	 * For example, a source note with value x and the same date but a different user is still new.
	 */
	private boolean isNewNote(Collection<JournalNote> toFieldNotes, JournalNote sourceFieldNote) {
		if (CollectionUtils.isNotEmpty(toFieldNotes)) {
			for (JournalNote toFieldNote : toFieldNotes) {
				boolean isValueEqual = toFieldNote.getValue().equals(sourceFieldNote.getValue());
				boolean isCreationDateEqual = toFieldNote.getCreationDate().equals(sourceFieldNote.getCreationDate());
				boolean isUserEqual = toFieldNote.getUserId().equals(sourceFieldNote.getUserId());
				if (isValueEqual && isCreationDateEqual && isUserEqual) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isSuitable(FieldDefinitionVersion fromFieldDefinition, FieldDefinitionVersion toFieldDefinition) {
		// True when either side journals; this covers all three copy directions handled in copy.
		return fromFieldDefinition.getIsJournalingField() || toFieldDefinition.getIsJournalingField();
	}

}
