package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the description calculated field data for the "IFRAME" renderer type.
 *
 */
@Component
public class IframeCalculatedFieldsHelper {
    private static final Log LOG = LogFactory.getLog();
    public static final String DESCRIPTION_FIELD = "description";
    //Display the last description entry only, indicated by the follow on of the value
    private static final String DESCRIPTION_LAST_VALUE = "LAST_DESCRIPTION";
    //Display all description entries, indicated by the follow on of the value
    private static final String DESCRIPTION_ALL_VALUE = "ALL_DESCRIPTIONS";
    //Display the first description entry only, indicated by the follow on of the value
    private static final String DESCRIPTION_FIRST_VALUE = "FIRST_DESCRIPTION";
    //Display the first and last description entry only, indicated by the follow on of the value
    private static final String DESCRIPTION_FIRST_AND_LAST_VALUE = "FIRST_AND_LAST_DESCRIPTION";
    //Description parameter
    private static final String DESCRIPTION_PARAM = "Description";
    //Format for description node element
    //String must be formatted to include the 3 placeholders in order below
    //Create_date, User_name, Description The format is to include in an attribute
    private static final String DESCRIPTION_DATA_ROW = "<Element Create_date='%s' User_name='%s' Description='%s' />";
    //HTML less than symbol
    private static final String LESS_THAN_UNICODE_HEX = "&#60;";
    //HTML greater than symbol
    private static final String GREATER_THAN_UNICODE_HEX = "&#62;";

    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Generates a whole calculated field rdData for associated renderer data.
     * Validates whether description should be included.
     * @param pluginParameters Contains key value pair with the required values
     * @return rdData string to add to the renderer associated data
     */
    public String buildDescription(Map<String, String> pluginParameters) {
        // Returned as is when ItemId, WorkspaceItemId or DescriptionsToInclude is null or empty,
        // giving an empty element with no rows.
        StringBuilder result = new StringBuilder("<rdData/>");
        String dynamicItemId = pluginParameters.get("ItemId");
        String itemDefinitionVersionId = pluginParameters.get("WorkspaceItemId");
        String descriptionToInclude = pluginParameters.get("DescriptionsToInclude");
        if (StringUtils.isNotEmpty(dynamicItemId) && (StringUtils.isNotEmpty(itemDefinitionVersionId)) &&
            (StringUtils.isNotEmpty(descriptionToInclude)) ) {
            // Parsed outside the try, so a non-numeric id throws NumberFormatException to the
            // caller instead of yielding an empty element.
            Long itemDefnVerId = Long.valueOf(itemDefinitionVersionId);
            try {
                result = new StringBuilder("<rdData>");
                List<JournalNote> journalNotesList = getJournalByIds(itemDefnVerId, Long.parseLong(dynamicItemId));
                // Returning here keeps getDescriptionDataRow from ever indexing 0 or size-1 of an
                // empty list.
                if(journalNotesList.isEmpty()) {
                    return "<rdData/>";
                }
                // A value matching none of the four options yields "<rdData></rdData>" with no
                // rows.
                if(DESCRIPTION_ALL_VALUE.equals(descriptionToInclude)) {
                    for(int i=0; i < journalNotesList.size(); i++) {
                        result.append(getDescriptionDataRow(journalNotesList,i));
                    }
                } else if(DESCRIPTION_FIRST_VALUE.equals(descriptionToInclude)) {
                    result.append(getDescriptionDataRow(journalNotesList,0));

                } else if(DESCRIPTION_LAST_VALUE.equals(descriptionToInclude)) {
                    result.append(getDescriptionDataRow(journalNotesList,(journalNotesList.size()-1)));

                } else if(DESCRIPTION_FIRST_AND_LAST_VALUE.equals(descriptionToInclude)) {
                    result.append(getDescriptionDataRow(journalNotesList,0));
                    // With one entry the first and last are the same note, so this guard keeps it
                    // from being written twice.
                    if(journalNotesList.size()>1) {
                        result.append(getDescriptionDataRow(journalNotesList,(journalNotesList.size()-1)));
                    }
                }
                result.append("</rdData>");
            } catch(SecurityServiceException ex) {
                //Simply don't add anything in case of access denied errors.
                if (ex.getErrorCode() != SecurityServiceErrorCode.ACCESS_DENIED) {
                    throw ex;
                }
                return "<rdData/>";
            }
        }
        return result.toString();
    }

    /**
     * Gets the description xml elements formatted based on DESCRIPTION_DATA_ROW format
     * @param journal journal entries of the description field
     * @param id index of the entry to format
     * @return String value formatted element
     */
    public String getDescriptionDataRow(List<JournalNote> journal, int id) {
        // An empty list gives "". On a non-empty list an id outside 0..size-1 still throws
        // IndexOutOfBoundsException.
        if(journal.isEmpty()) {
            return "";
        }
        Long userId = journal.get(id).getUserId();
        String userName = UserUtils.getAnyUserNameByIdUnsecured(userId);
        String descEntry = journal.get(id).getValue();
        LOG.debug("calculated description before formatting: " + descEntry);
        //to retain the br tag
        descEntry = descEntry.replaceAll("<br>","<br />")
                   //To replace html code to unicode hex
                   .replaceAll("&gt;",GREATER_THAN_UNICODE_HEX).replaceAll("&lt;",LESS_THAN_UNICODE_HEX);
        LOG.debug("calculated description before xml escaping: " + descEntry);
        // This also escapes apostrophes, which is required because DESCRIPTION_DATA_ROW wraps each
        // attribute in single quotes.
        descEntry = StringEscapeUtils.escapeXml11(descEntry);
        // The date is shown in the current user's time zone. A missing zone throws
        // DateTimeException, which buildDescription does not catch.
        String descData = String.format(DESCRIPTION_DATA_ROW, DateTimeZoneUtils.convertDateTimeTimeZone(
                journal.get(id).getCreationDate(), getCurrentUserTimeZone()), StringEscapeUtils.escapeXml11(userName), descEntry);
        LOG.debug("calculated description row: " + descData);
        return descData;
    }

    /**
     * Loads the journal of the description field based on passed ids
     * @param itemDefinitionId item definition version id
     * @param dynamicItemId dynamic item id
     * @return List<JournalNote> containing the loaded journal
     */
    public List<JournalNote> getJournalByIds(long itemDefinitionId, long dynamicItemId) {
        // Begin and end must stay paired. The finally block ends cache access even when the
        // definition lookup throws.
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            ItemDefinitionVersion workspaceItem = _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionId);
            FieldDefinitionVersion descriptionField = workspaceItem.findFieldByFieldRole(FieldRole.DESCRIPTION);
            // An item definition without a DESCRIPTION-role field gives an empty list, so
            // buildDescription returns "<rdData/>".
            if(descriptionField != null) {
                return _journalManager.loadJournals(workspaceItem, dynamicItemId, descriptionField);
            } else {
                return new ArrayList<JournalNote>();
            }
        } finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }
    }

    /**
     * Generates the calculated field xml element for the rdFields attribute
     * @param order order of the field directly below its parent
     * @return String presentation
     */
    public String buildCalculatedFieldDescription(long order) {
        StringBuilder result = new StringBuilder();
        // FieldCode lowercases DESCRIPTION_PARAM to "description", the same value as
        // DESCRIPTION_FIELD.
        result.append(String.format(
                "<Element ParentName='%s' ParentOrder='%s' FieldName='%s' FieldCode='%s' />",
                TimeCalculatedFieldsHelper.CALCULATED_FIELDS_LABEL, order, DESCRIPTION_PARAM,
                DESCRIPTION_PARAM.toLowerCase()));
        return result.toString();
    }

    /**
     * Retrieves the current user timezone based on user setting.
     * @return String user time zone value.
     */
    String getCurrentUserTimeZone() {
        //guard against a missing user time zone
        String timeZone = UserUtils.getCurrentUserLocalTimeZone();
        // Fails fast, so a missing zone is never passed to the date conversion.
        if (timeZone == null) {
            throw new DateTimeException("User time zone cannot be null.");
        }
        return timeZone;
    }
}
