/*
 * Linking-method choices for search-and-link rules, each with a translation key, numeric id and
 * display name. Ids don't follow declaration order: FIRST_FOUND has ordinal 0 but id 1, and ALL
 * has ordinal 1 but id 0, so convert through getId, not ordinal().
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum SearchAndLinkLinkingMethodOptions implements TranslatableEnum {

    @EnumTranslationId("rules.searchandlinklinkingoptions.firstfound")
    FIRST_FOUND(1, "Link 1st found record"),

    @EnumTranslationId("rules.searchandlinklinkingoptions.all")
    ALL(0, "Link all found records");

    private final Integer _id;
    private final String _name;

    private SearchAndLinkLinkingMethodOptions(Integer id, String name) {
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
