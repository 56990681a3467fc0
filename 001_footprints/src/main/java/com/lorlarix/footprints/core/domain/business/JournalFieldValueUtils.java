package com.lorlarix.footprints.core.domain.business;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;

/**
 * Utilities and helper methods for parsing and transforming journal data model objects.
 *
 */
public final class JournalFieldValueUtils {

    private JournalFieldValueUtils() {
        //utility class
    }

    /**
     * Creates a JournalNote for each of the given fields that is a journaling field and has a non-empty value in the given values Map,
     * which is keyed by the field internal name.
     *
     * @param fields the collection of FieldDefinitionVersion to create journal notes for.
     * @param values the Map containing the field values keyed by field internal name.
     * @param userId the user giving the journal
     * @param creationDate the date the journal were created
     * @return the JournalNotes filled with the journal field information
     */
    public static Collection<JournalNote> buildJournalFields(Set<FieldDefinitionVersion> fields, Map<String, Object> values, Long userId, DateTime creationDate) {
        // Null fields or values throw NullPointerException. An empty set or map gives an empty
        // result.
        Validate.notNull(fields);
        Validate.notNull(values);
        // Notes equal under JournalNote.equals (same id, field id, user, value and date) are kept
        // once. The internal name is not compared.
        Collection<JournalNote> journalValues = Sets.newHashSet();

        for (FieldDefinitionVersion field : fields) {
            // Non-journaling fields are skipped even when the map holds a value for them.
            if (!field.getIsJournalingField()) {
                continue;
            }
            String internalName = field.getInternalName();
            Object fieldValue = values.get(internalName);

            // Null values and values whose String.valueOf is empty make no note. A value that
            // passes here must be a String, because createJournalNote casts it.
            if (fieldValue != null && !String.valueOf(fieldValue).isEmpty()) {
                JournalNote journalNote = createJournalNote(userId, creationDate, field, fieldValue);
                journalValues.add(journalNote);
            }
        }

        return journalValues;
    }

    /**
     * Creates a JournalNote for the given field and value if the field is a journaling field.
     *
     * @param field the FieldDefinitionVersion to create the journal note for.
     * @param value the journal field value.
     * @param userId the user giving the journal
     * @param creationDate the date the journal were created
     * @return the JournalNotes filled with the journal field information
     */
    public static List<JournalNote> buildJournalNotesField(FieldDefinitionVersion field, Object value, Long userId, DateTime creationDate) {
        Validate.notNull(field);
        // Unlike buildJournalFields, an empty string is not filtered and becomes a note. Only null
        // is rejected.
        Validate.notNull(value);
        List<JournalNote> journalValues = new ArrayList<>();

        // A non-journaling field yields an empty list rather than null.
        if (!field.getIsJournalingField()) {
            return journalValues;
        }

        JournalNote journalNote = createJournalNote(userId, creationDate, field, value);
        journalValues.add(journalNote);

        return journalValues;
    }

    public static JournalNote createJournalNote(Long userId, DateTime creationDate, FieldDefinitionVersion field, Object fieldValue) {
        // The note keeps the id of the field's definition, not the id of this version.
        Long itemFieldDefinitionId = field.getDefinition().getId();

        JournalNote journalNote = new JournalNote();
        // Throws ClassCastException for any value that is not a String. A null value passes
        // through as a null note value.
        journalNote.setValue((String) fieldValue);
        journalNote.setInternalName(field.getInternalName());
        journalNote.setUserId(userId);
        journalNote.setCreationDate(creationDate);
        journalNote.setFieldId(itemFieldDefinitionId);
        return journalNote;
    }

    /**
     * Joins all notes into one string, each as "userName : date : value;", in the map's iteration
     * order. An empty map gives an empty string.
     */
    public static String transformJournalNotesToString(Map<JournalNote, String> journalNoteUserNameMap, FieldDefinitionVersion fieldDefinition, DateTimeFieldHelper dateTimeFieldHelper) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<JournalNote, String> entry : journalNoteUserNameMap.entrySet()) {
            JournalNote note = entry.getKey();
            String userName = entry.getValue();

            DateTime dateTimeISO8601 = note.getCreationDate();
            // Every note uses the same zone, taken from the field's container.
            String timeZoneString = getTimeZoneId(fieldDefinition, dateTimeFieldHelper);
            dateTimeISO8601 = DateTimeZoneUtils.convertDateTimeTimeZone(dateTimeISO8601, timeZoneString);
            // Renders the zone's short name followed by its numeric offset in parentheses, for
            // example "(+0100)".
            String convertedDateTime = DateTimeZoneUtils.convertDateTimeToString("yyyy-MM-dd HH:mm:ss z'('Z')'", dateTimeISO8601);

            builder.append(userName).append(" : ").append(convertedDateTime).append(" : ").append(note.getValue()).append(";");
        }

        return builder.toString();
    }

    /**
     * The container definition id stays null when the field has no parent item or the item has no
     * container. In that case the helper receives null.
     */
    private static String getTimeZoneId(FieldDefinitionVersion fieldDefinition, DateTimeFieldHelper dateTimeFieldHelper) {
        Long containerDefinitionId = null;

        ItemDefinitionVersion parentItemDefinitionVersion = fieldDefinition.getParentItemDefinitionVersion();
        boolean definitionVersionExist = parentItemDefinitionVersion != null && parentItemDefinitionVersion.getContainerDefinitionVersion() != null;
        if (definitionVersionExist) {
            containerDefinitionId = parentItemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        }

        return dateTimeFieldHelper.getLocalTimeZoneId(containerDefinitionId);
    }

}
