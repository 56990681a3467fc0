/*
 * Lists the two match modes for multi-select values: ANY, with id 0, and ALL, with id 1. Each has
 * a display name and an annotated translation key, exposed through TranslatableEnum's id and name
 * getters.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum MultiselectOption implements TranslatableEnum {
    @EnumTranslationId("rules.multiselectoption.any")
    ANY(0, "Any"),
    @EnumTranslationId("rules.multiselectoption.all")
    ALL(1, "All");

    private final Integer _id;
    private final String _name;

    MultiselectOption(Integer id, String name) {
        this._id = id;
        this._name = name;
    }

    @Override
    public Integer getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }
}
