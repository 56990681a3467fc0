/*
 * Two option constants, BOTH with id 0 and LINKED_ONLY with id 1, each carrying a numeric id and a
 * default English label. The EnumTranslationId key on each constant links it to a translation
 * entry, and getId exposes the id that TranslatableEnum requires.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum CreateLinkedRecordOptions implements TranslatableEnum {

    @EnumTranslationId("rules.createlinkedrecordoptions.both")
    BOTH(0, "The record the Rule is acting on"),

    @EnumTranslationId("rules.createlinkedrecordoptions.linkedonly")
    LINKED_ONLY(1, "A newly-created record based on the template");

    private final Integer _id;
    private final String _name;

    CreateLinkedRecordOptions(Integer id, String name) {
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
