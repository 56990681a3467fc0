package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * Search and link actions can be based on either User Attributes or on records (Ticket, Contact, etc) fields.
 * User Attributes can be UserID, userName or primaryEmail.
 * 
 */
public enum SearchAndLinkBasedOnOptions implements TranslatableEnum {

    /**
     * Each constant has a numeric id returned by getId and a display name. The annotation names
     * its translation key. Ids 0 and 1 follow declaration order.
     */
    @EnumTranslationId("rules.searchandlinkbasedonoptions.userattributes")
    USER_ATTRIBUTES(0, "User attribute"),

    @EnumTranslationId("rules.searchandlinkbasedonoptions.recordfields")
    RECORD_FIELDS(1, "Record field");

    private final Integer _id;
    private final String _name;

    private SearchAndLinkBasedOnOptions(Integer id, String name) {
        _id = id;
        _name = name;
    }

    @Override
    public Integer getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }
}
