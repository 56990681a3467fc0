/*
 * Lists the two ways an assignment rule can treat existing assignees: adding to them or replacing
 * them. Each constant has a numeric id and a descriptive name, exposed through TranslatableEnum,
 * and an annotated translation key.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum AssignUserOption implements TranslatableEnum {
    @EnumTranslationId("rules.assignuseroption.add")
    ADD(0, "Add selected users as Assignees if they are not already assigned"),
    @EnumTranslationId("rules.assignuseroption.reassign")
    REASSIGN(1, "Reassign to selected users after unassigning all existing users");

    /**
     * The ids are 0 for ADD and 1 for REASSIGN.
     */
    private final Integer _id;
    private final String _name;

    AssignUserOption(Integer id, String name) {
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
