package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;

import java.util.Collection;
import java.util.List;

/**
 * Data access contract for journal notes, the values of an item definition's journaling fields.
 * Reads are scoped by item definition plus dynamic item id. A field is passed either as a
 * FieldDefinitionVersion or by its id. updateJournalValues writes notes for every journaling field
 * of the definition at once. requestUpdateOfJournalDataInContainer lets stored journal data follow
 * a change from one container definition version to another.
 */
public interface JournalManager {

    /**
     * Plain constant for a short list of five notes. Nothing here applies it by itself, so paging
     * with it means passing it as maxResults to findJournalNotesByField.
     */
    public static final int DEFAULT_NUMBER_OF_JOURNAL_NOTES = 5;
    /**
     * Sentinel for maxResults in findJournalNotesByField meaning no limit. It is negative so it
     * can't match a real page size. Code that checks maxResults must let -1 through.
     * QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit uses the same -1.
     */
    public static final int ALL_JOURNAL_NOTES = -1;

    /**
     * Loads journals of specified journalField of specified data strucureDefinition.
     * @param definition - data structure definition to fetch data for specified journalField.
     * @param dynamicItemId - data strucure identitifier
     * @param journalField - fieldDefinitionVersion containing journals to load.
     * @return list of journal entries.
     */
    public List<JournalNote> loadJournals(ItemDefinitionVersion definition, Long dynamicItemId, FieldDefinitionVersion journalField);

    /**
     * Loads last journals value of specified journalField of specified data strucureDefinition.
     * @param definition - data structure definition to fetch data for specified journalField.
     * @param dynamicItemId - data strucure identitifier
     * @param journalField - fieldDefinitionVersion containing journal value to load.
     * @return last journal entry.
     */
    public JournalNote loadLastJournal(ItemDefinitionVersion definition, Long dynamicItemId, FieldDefinitionVersion journalField);

    /**
     * Loads journal values for all specifiel journaling fields in <b>definition</b>.
     * @param definition
     * @param dynamicItemId
     */
    public Collection<JournalNote> loadJournalsForAllFields(ItemDefinitionVersion definition, Long dynamicItemId);

    /**
     * Loads a single journal note by its id.
     * @param definition
     * @param journalId
     * @return journal note
     */
    public JournalNote getById(ItemDefinitionVersion definition, Long journalId);

    /**
     * Extracts fields marked as journals from specified data structure definition.
     * @param definition given data strucure definition
     * @return all containter journaling fields
     */
    public Collection<FieldDefinitionVersion> extractJournalFields(ItemDefinitionVersion definition);

    /**
     * This method is invoked when data structure definition changes occur so the journal data can be updated accordingly in the data strucure.
     * @param oldCont old container
     * @param newCont new container
     */
    public void requestUpdateOfJournalDataInContainer(ContainerDefinitionVersion oldCont, ContainerDefinitionVersion newCont);
    
    /**
     * Removes journal and journals values for given definition and collection of journal notes.
     * @param definition given data structure definition.
     * @param journalNotes journal notes to remove
     */
    public void removeJournalValues(ItemDefinitionVersion definition, Collection<JournalNote> journalNotes);

    /**
     * Persists journal notes for all journaling fields in <b>definition</b>.
     * @param definition
     * @param dynamicItem
     */
    public void updateJournalValues(ItemDefinitionVersion definition, AggregateDynamicItem dynamicItem);
    
    /**
     * Returns journal notes for given field definition version.
     * @param definition Item definition
     * @param dynamicItemId Item id where journal notes belong to
     * @param journalFieldDefinitionVersionId field definition version
     * @param firstResult first result of record retrieval
     * @param maxResults max results of record retrieval. If {@value #ALL_JOURNAL_NOTES} then all records are retrieved.
     * @return journal notes for given field of dynamic item
     */
    public List<JournalNote> findJournalNotesByField(ItemDefinitionVersion definition, Long dynamicItemId, Long journalFieldDefinitionVersionId, 
            int firstResult, int maxResults);

    /**
     * Returns the count of journal notes for given field definition version.
     * @param definition Item definition
     * @param dynamicItemId Item id where journal notes belong to
     * @param journalFieldDefinitionVersionId field definition version
     * @return the count of journal notes for given journal field
     */
    public int countJournalNotesByField(ItemDefinitionVersion definition, Long dynamicItemId, Long journalFieldDefinitionVersionId);

}
