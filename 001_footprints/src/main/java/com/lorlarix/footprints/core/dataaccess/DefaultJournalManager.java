/*
 * Reads and writes journal notes with plain SQL through DynamicTableManager, on the connection of
 * the current Hibernate session. Each method finds its table through journalTable: the item
 * definition's table name from the kept table specification, plus the journal suffix. If that
 * specification is missing, the lookup throws. All reads go through read, which maps the six
 * COLUMNS by position onto JournalNote. Inserts, updates, deletes and counts go through update and
 * queryColumn.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Journal notes in the journal table of each item table (<code>&lt;table&gt;_jrnl</code>), keyed by item and by the
 * definition id of the journaling field; newest first.
 */
@Component
public class DefaultJournalManager implements JournalManager {

    private static final Log LOG = LogFactory.getLog();

    /**
     * The order here fixes the row indexes that read uses: row[0] is jrnl_id and row[5] is
     * internal_name.
     */
    private static final String COLUMNS = "jrnl_id, field_id, app_user_id, jrnl_val, create_date, internal_name";

    /**
     * Newest first. jrnl_id breaks ties between notes with the same create_date, so paging is
     * stable and the "last" note is the one with the highest id.
     */
    private static final String ORDER = " ORDER BY create_date DESC, jrnl_id DESC";

    @Autowired
    private DynamicTableManager _dynamicTableManager;

    @Override
    public List<JournalNote> loadJournals(ItemDefinitionVersion definition, Long dynamicItemId,
            FieldDefinitionVersion journalField) {
        Validate.notNull(journalField);
        // -1 for both values means no OFFSET and no LIMIT, so every note of the field is returned.
        return findJournalNotesByField(definition, dynamicItemId, journalField.getDefinition().getId(), -1, -1);
    }

    @Override
    public JournalNote loadLastJournal(ItemDefinitionVersion definition, Long dynamicItemId,
            FieldDefinitionVersion journalField) {
        Validate.notNull(journalField);
        // LIMIT 1 with no OFFSET, so the single row is the newest note by ORDER.
        List<JournalNote> notes = findJournalNotesByField(definition, dynamicItemId, journalField.getDefinition().getId(), 0, 1);
        return notes.isEmpty() ? null : notes.get(0);
    }

    @Override
    public Collection<JournalNote> loadJournalsForAllFields(ItemDefinitionVersion definition, Long dynamicItemId) {
        // Notes of every field of the item, newest first, with no paging.
        return read("SELECT " + COLUMNS + " FROM " + journalTable(definition) + " WHERE item_id = ?" + ORDER,
                Collections.<Object>singletonList(dynamicItemId));
    }

    @Override
    public JournalNote getById(ItemDefinitionVersion definition, Long journalId) {
        // Looked up by id alone, with no item condition. jrnl_id is the journal table's primary
        // key, so there is at most one row.
        List<JournalNote> notes = read("SELECT " + COLUMNS + " FROM " + journalTable(definition) + " WHERE jrnl_id = ?",
                Collections.<Object>singletonList(journalId));
        return notes.isEmpty() ? null : notes.get(0);
    }

    @Override
    public Collection<FieldDefinitionVersion> extractJournalFields(ItemDefinitionVersion definition) {
        Validate.notNull(definition);
        return definition.findJournalingFields();
    }

    /**
     * The journal table belongs to the item table, which keeps its schema and name across container versions, so
     * the notes need no move.
     */
    @Override
    public void requestUpdateOfJournalDataInContainer(ContainerDefinitionVersion oldCont, ContainerDefinitionVersion newCont) {
        // Only logs; no statement runs. A null new container is logged as null.
        LOG.debug("Journal notes stay in the item tables of container {0}.", newCont == null ? null : newCont.getId());
    }

    @Override
    public void removeJournalValues(ItemDefinitionVersion definition, Collection<JournalNote> journalNotes) {
        // A null collection deletes nothing. Notes without an id were never stored, so they are
        // skipped.
        if (journalNotes == null) {
            return;
        }
        String table = journalTable(definition);
        for (JournalNote note : journalNotes) {
            if (note.getId() != null) {
                _dynamicTableManager.update("DELETE FROM " + table + " WHERE jrnl_id = ?", note.getId());
            }
        }
    }

    /**
     * Adds the item's notes that have no id yet (and gives them their ids) and updates the text of the others.
     */
    @Override
    public void updateJournalValues(ItemDefinitionVersion definition, AggregateDynamicItem dynamicItem) {
        Validate.notNull(dynamicItem);
        // The item's id becomes item_id of each new row, so the item must already be stored.
        Validate.notNull(dynamicItem.getId(), "The item is not persisted");
        String table = journalTable(definition);
        for (JournalNote note : dynamicItem.getJournalNotes()) {
            if (note.getId() == null) {
                // A missing creation date becomes now in UTC, and is written back to the note so
                // the object matches its row.
                DateTime created = note.getCreationDate() == null ? new DateTime(DateTimeZone.UTC) : note.getCreationDate();
                // RETURNING jrnl_id makes the insert a query, so queryColumn gets the generated
                // key as the first column of the single returned row.
                List<Number> ids = _dynamicTableManager.queryColumn("INSERT INTO " + table
                        + " (item_id, field_id, app_user_id, jrnl_val, create_date, internal_name) VALUES (?, ?, ?, ?, ?, ?) RETURNING jrnl_id",
                        Arrays.<Object>asList(dynamicItem.getId(), note.getFieldId(), note.getUserId(), note.getValue(), created,
                                note.getInternalName()));
                note.setId(ids.get(0).longValue());
                note.setCreationDate(created);
            }
            else {
                // For a stored note only the text changes; its field, user, date and internal name
                // stay as first written.
                _dynamicTableManager.update("UPDATE " + table + " SET jrnl_val = ? WHERE jrnl_id = ?", note.getValue(), note.getId());
            }
        }
    }

    @Override
    public List<JournalNote> findJournalNotesByField(ItemDefinitionVersion definition, Long dynamicItemId,
            Long journalFieldDefinitionVersionId, int firstResult, int maxResults) {
        StringBuilder sql = new StringBuilder("SELECT ").append(COLUMNS).append(" FROM ").append(journalTable(definition))
                .append(" WHERE item_id = ? AND field_id = ?").append(ORDER);
        // maxResults of zero or less means no LIMIT, and firstResult of zero or less means no
        // OFFSET. For example, (10, 5) gives "LIMIT 5 OFFSET 10", the 11th to 15th newest notes.
        if (maxResults > 0) {
            sql.append(" LIMIT ").append(maxResults);
        }
        if (firstResult > 0) {
            sql.append(" OFFSET ").append(firstResult);
        }
        return read(sql.toString(), Arrays.<Object>asList(dynamicItemId, journalFieldDefinitionVersionId));
    }

    @Override
    public int countJournalNotesByField(ItemDefinitionVersion definition, Long dynamicItemId,
            Long journalFieldDefinitionVersionId) {
        List<Number> count = _dynamicTableManager.queryColumn("SELECT count(*) FROM " + journalTable(definition)
                + " WHERE item_id = ? AND field_id = ?", Arrays.<Object>asList(dynamicItemId, journalFieldDefinitionVersionId));
        // count(*) always returns exactly one row, even when no note matches.
        return count.get(0).intValue();
    }

    private List<JournalNote> read(String sql, List<Object> parameters) {
        List<JournalNote> notes = new ArrayList<JournalNote>();
        for (Object[] row : _dynamicTableManager.queryRows(sql, parameters)) {
            JournalNote note = new JournalNote();
            // jrnl_id is the primary key and never null; the other numeric columns may be null and
            // are kept as null.
            note.setId(((Number) row[0]).longValue());
            note.setFieldId(row[1] == null ? null : ((Number) row[1]).longValue());
            note.setUserId(row[2] == null ? null : ((Number) row[2]).longValue());
            note.setValue((String) row[3]);
            // queryRows has already read the timestamp with a UTC calendar; its millis become a
            // UTC DateTime here.
            note.setCreationDate(row[4] == null ? null : new DateTime(((Timestamp) row[4]).getTime(), DateTimeZone.UTC));
            note.setInternalName((String) row[5]);
            notes.add(note);
        }
        return notes;
    }

    private String journalTable(ItemDefinitionVersion definition) {
        Validate.notNull(definition);
        // The table is chosen by the definition's id, not the version's, so all versions of an
        // item definition share one journal table.
        return _dynamicTableManager.getTableName(definition.getDefinition().getId()) + DynamicTableManager.JOURNAL_TABLE_SUFFIX;
    }
}
