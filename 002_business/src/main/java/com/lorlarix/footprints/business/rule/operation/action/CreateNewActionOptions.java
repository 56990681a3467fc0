/*
 * Two option constants, CREATE with id 0 and CREATE_AND_LINK with id 1, each carrying a numeric id
 * and a default English label. The EnumTranslationId key links each constant to a translation
 * entry, and getId serves TranslatableEnum.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum CreateNewActionOptions implements TranslatableEnum {
    @EnumTranslationId("rules.createnewactionoptions.create")
    CREATE(0, "Create"),

    @EnumTranslationId("rules.createnewactionoptions.createandlink")
    CREATE_AND_LINK(1, "Create and link");

    private final Integer _id;
    private final String _name;

    CreateNewActionOptions(Integer id, String name) {
        this._id = id;
        this._name = name;
    }

    @Override
    public Integer getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }
}
