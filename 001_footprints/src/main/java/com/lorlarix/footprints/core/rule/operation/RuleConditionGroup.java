/*
 * Labels the side on which a condition applies: client, server or both. Each constant has a
 * translation key; getId returns the constant name, for example SERVER, typed as Object, and
 * getName returns the display text, for example Server-side.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum RuleConditionGroup implements TranslatableEnum {
    @EnumTranslationId("rules.ruleconditiongroup.client")
    CLIENT("Client-side"),
    @EnumTranslationId("rules.ruleconditiongroup.server")
    SERVER("Server-side"),
    @EnumTranslationId("rules.ruleconditiongroup.both")
    BOTH("Both");

    private final String _name;

    RuleConditionGroup(String name) {

        this._name = name;
    }

    @Override
    public Object getId() {

        return name();
    }

    @Override
    public String getName() {

        return _name;
    }
}
