/*
 * Rebuilds a target item's journal field from a source field when items come from a quick
 * template. A plain source value becomes one new journal note stamped with the current UTC time
 * and the session user. A source journal has each of its notes rebuilt against the target field,
 * keeping each note's value, creation date and user. Both paths first load and remove the notes
 * JournalManager holds for the target item and field, then replace the item's note list and set
 * the field's plain value to the last note's text. The copy override hands its arguments straight
 * to JournalFieldCopier.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Copies journal values from dynamic items to dynamic items coming from a quick template.
 *
 */
@Component
public class QuickTemplateJournalFieldCopier extends JournalFieldCopier {
   private final static Log LOG = LogFactory.getLog();

   /**
    * JournalManager loads and removes the target field's existing notes, and SystemTimeService
    * supplies the timestamp for notes built from plain values.
    */
   @Autowired
   private JournalManager _journalManager;
   @Autowired
   private SystemTimeService _systemTimeService;


   // INITIALIZATION
   // --------------------

   public QuickTemplateJournalFieldCopier() {
   }

   @Override
   public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      return super.copy(fromFieldDefinition, fromItem, toFieldDefinition, toItem);
   }

   @Override
   protected void copyFromNonJournalToJournal(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      Validate.notNull(fromFieldDefinition, "fromFieldDefinition cannot be null");
      Validate.notNull(fromItem, "fromItem cannot be null");
      Validate.notNull(toFieldDefinition, "toFieldDefinition cannot be null");
      Validate.notNull(toItem, "toItem cannot be null");


      if ( LOG.isDebugEnabled() ) {
         LOG.debug("copyFromNonJournalToJournal: fromFieldDefinitionVersionId = {0}, fromItemId = {1}, toFieldDefinitionVersionId = {2}, toItemId = {3}", 
                   fromFieldDefinition.getId(), fromItem.getId(), toFieldDefinition.getId(), toItem.getId());
      }

      // The cast throws ClassCastException for a non-String value; a null value passes and is
      // caught by the blank check below.
      String simpleValue = (String) fromItem.getDynamicFieldValue(fromFieldDefinition.getInternalName());

      // A null or blank source leaves the target untouched: no stored notes are removed and no
      // note is added.
      if ( StringUtils.isNotBlank(simpleValue) ) {
         // Existing notes for this item and target field are removed before the note list is
         // replaced by the single note built below.
         removeOldNotes(toFieldDefinition.getParentItemDefinitionVersion(), toItem, toFieldDefinition);

         DateTime currentUtcDateTime = _systemTimeService.getCurrentUtcDateTime();
         // The note is credited to the session user, or to the component id when there is no user.
         Long userId = SystemSessionContext.getUserIdOrComponentId();

         JournalNote note = JournalFieldValueUtils.createJournalNote(userId, currentUtcDateTime, toFieldDefinition, simpleValue);

         toItem.setJournalNotes(Lists.newArrayList(note));
         // Keeps the field's plain value equal to the text of the only note.
         toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(), simpleValue);
      }
   }

   @Override
   protected void copyFromJournalToJournal(Collection<JournalNote> sourceFieldNotes, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      Validate.notNull(toFieldDefinition, "toFieldDefinition cannot be null");
      Validate.notNull(toItem, "toItem cannot be null");

      if ( LOG.isDebugEnabled() ) {
         LOG.debug("copyFromJournalToJournal: toFieldDefinitionVersionId = {0}, toItemId = {1}", toFieldDefinition.getId(), toItem.getId());
      }
      // This runs even when sourceFieldNotes is empty. In that case the target's notes are
      // cleared, its list is set empty and its plain value is left as it was. A null collection
      // fails in the loop below, after the removal has already happened.
      removeOldNotes(toFieldDefinition.getParentItemDefinitionVersion(), toItem, toFieldDefinition);

      List<JournalNote> newNotes = Lists.newArrayList();

      for ( JournalNote note : sourceFieldNotes ) {
         newNotes.add(buildNoteFromOldNote(note, toFieldDefinition));
      }
      toItem.setJournalNotes(newNotes);

      // The plain value follows the last note in iteration order, so source notes A then B give
      // value B.
      updateItemValue(toItem, toFieldDefinition.getInternalName(), newNotes);
   }

   /**
    * Asks JournalManager for the stored notes of this item-definition version, item id and field
    * version, then removes exactly those.
    */
   private void removeOldNotes(ItemDefinitionVersion toItemVersion, AggregateDynamicItem toItem, FieldDefinitionVersion toFieldVersion) {
      List<JournalNote> oldNotes = _journalManager.loadJournals(toItemVersion, toItem.getId(), toFieldVersion);
      _journalManager.removeJournalValues(toItemVersion, oldNotes);
   }

   private void updateItemValue(AggregateDynamicItem item, String internalName, List<JournalNote> journal) {
      // An empty list leaves the field value unchanged.
      if ( CollectionUtils.isNotEmpty(journal) ) {
         JournalNote note = journal.get(journal.size() - 1);
         item.setDynamicFieldValue(internalName, note.getValue());
      }
   }

   /**
    * Value, creation date and user come from the old note, while field id and internal name come
    * from the target field. Any other note property keeps JournalNote's default.
    */
   private JournalNote buildNoteFromOldNote(JournalNote oldNote, FieldDefinitionVersion tofieldVersion) {
      JournalNote newNote = new JournalNote();
      newNote.setValue(oldNote.getValue());
      newNote.setCreationDate(oldNote.getCreationDate());
      newNote.setFieldId(tofieldVersion.getDefinition().getId());
      newNote.setInternalName(tofieldVersion.getInternalName());
      newNote.setUserId(oldNote.getUserId());
      return newNote;
   }
}
