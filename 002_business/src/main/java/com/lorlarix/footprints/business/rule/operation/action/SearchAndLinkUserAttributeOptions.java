/*
 * User attributes a search-and-link rule can match on (user ID, user name and primary email), each
 * with a translation key, numeric id and display name. Here the ids 0, 1 and 2 match declaration
 * order.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum SearchAndLinkUserAttributeOptions implements TranslatableEnum {

    @EnumTranslationId("rules.searchandlinkuserattributeoptions.userid")
    USER_ID(0, "User ID"),

    @EnumTranslationId("rules.searchandlinkuserattributeoptions.username")
    USER_NAME(1, "User name"),

    @EnumTranslationId("rules.searchandlinkuserattributeoptions.primaryemail")
    PRIMARY_EMAIL(2, "Primary email");

    private final Integer _id;
    private final String _name;

    private SearchAndLinkUserAttributeOptions(Integer id, String name) {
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
