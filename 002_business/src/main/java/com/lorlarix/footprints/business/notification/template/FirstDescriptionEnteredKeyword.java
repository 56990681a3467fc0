/*
 * Resolves to the text of the earliest journal note on the item's description field. It first
 * confirms through the administration helper that the item has a description field. It then finds
 * the field with the description role in the active definition version and takes that field's
 * journal notes, either from the item itself or from the journal manager. The note with the
 * smallest creation date wins. Both text and HTML forms return that value, and the result is empty
 * when the item or version has no description field or no notes exist.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * FirstDescriptionEnteredKeyword.
 */
@Component("FirstDescriptionEnteredKeyword")
public class FirstDescriptionEnteredKeyword extends BaseKeyword {

    private static final String LABEL = "First Description Entered";

    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private NotificationImagesHelper _notificationImagesHelper;

    /**
     * The CONSTRUCTOR.
     */
    public FirstDescriptionEnteredKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * getKeywordValueResolveType.
     */
    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { keywordsWorkingCache });
        NopUtils.unused(new Object[] { user });

        return createEmailBody(dynamicItem);
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { keywordsWorkingCache });
        NopUtils.unused(new Object[] { user });
        return createEmailBody(dynamicItem);

    }

    private String createEmailBody(AggregateDynamicItem dynamicItem) {

        /*
         * Determine the first entry of the description field of dynamic item
         */
        Object descriptionField = _notificationHelper
                .getDynamicItemFieldByFieldRole(FieldRole.DESCRIPTION, dynamicItem);
        // The early exit skips the definition lookup for items without a description.
        if (descriptionField == null)
            return "";

        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                .findDefinitionVersionByDefinitionIdAndStatus(
                        dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // This role lookup supplies both the definition id for preloaded notes and the field
        // passed to the journal manager.
        FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion
                .findFieldByFieldRole(FieldRole.DESCRIPTION);

        String emailBody = "";
        List<JournalNote> journalValues = null;

        // When the active version has no description field, the body stays empty.
        if (fieldDefinitionVersion != null) {
            // Notes already on the item are reused only when its dependency filter reports that
            // journaling fields were loaded; otherwise they are read by version, item id and
            // field.
            if (dynamicItem.getDependencyFilter() != null && dynamicItem.getDependencyFilter().isLoadingJournalingFields()) {

                // Preloaded notes are keyed by the field's definition id, not by the version.
                journalValues = dynamicItem
                        .getJournalNotesByField(fieldDefinitionVersion.getDefinition().getId());

            } else {
                journalValues = _journalManager.loadJournals(itemDefinitionVersion, dynamicItem.getId(),
                        fieldDefinitionVersion);
            }

            // A null or empty note list gives a null note and leaves the body empty.
            JournalNote journalNote = findFirstJournalNoteFromJournalList(journalValues);

            if (journalNote != null) {
                // The body is the note's stored value, unchanged.
                emailBody = journalNote.getValue();
            }
        }

        return emailBody;
    }

    /**
     * Collections.min with an ascending creation-date comparator yields the oldest note; on equal
     * dates the comparator returns 0 and the note earlier in list order is kept.
     */
    private JournalNote findFirstJournalNoteFromJournalList(List<JournalNote> journalValues) {

        if (journalValues != null && journalValues.size() > 0) {

            JournalNote journalNote = Collections.min(journalValues, new Comparator<JournalNote>() {
                public int compare(JournalNote s1, JournalNote s2) {
                    if (s1.getCreationDate().isAfter(s2.getCreationDate()))
                        return 1;
                    else if (s1.getCreationDate().isBefore(s2.getCreationDate()))
                        return -1;

                    return 0;
                }
            });

            return journalNote;
        }

        // Null tells the caller that there were no notes to choose from.
        return null;
    }
}
