/*
 * Shared base for rule operation arguments. It looks up the argument's label in the RULES
 * translation namespace and keeps an ordered property map that subclasses fill.
 * getArgumentProperties turns that map into strings, translating enum values, and toString returns
 * the subclass's code.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.TranslatableEnum;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for an operation argument that provide name for argument based on RULES translation namespace.
 */
public abstract class BaseRuleOperationArgument implements RuleOperationArgument {
    /**
     * Null when the no-arg constructor is used; that null is passed as-is to the translation
     * lookups.
     */
    private final String _name;
    /**
     * LinkedHashMap keeps insertion order, so properties come out in the order subclasses put
     * them.
     */
    private final Map<String, Object> _argumentProperties = new LinkedHashMap<>();

    /**
     * Argument will have no localizable name in this case.
     */
    public BaseRuleOperationArgument() {
        _name = null;
    }

    /**
     * @param name - localization string identifier.
     */
    public BaseRuleOperationArgument(String name) {
        _name = name;
    }

    @Override
    public String getName() {
        return TranslationHelper.getTranslatedLabel(TranslationNamespace.RULES, _name);
    }

    @Override
    public String getLocalizedName(String localeCode) {
        return TranslationHelper.getTranslatedLabel(TranslationNamespace.RULES, _name, localeCode);
    }

    @Override
    public Map<String, String> getArgumentProperties() {
        Map<String, String> result = new LinkedHashMap<>();
        // Builds a new map on each call, so callers cannot change the stored properties through
        // the result. A TranslatableEnum value becomes its translated name and any other value
        // becomes its toString. A null value would throw NullPointerException here, so stored
        // values need to be non-null.
        for (Map.Entry<String, Object> entry : _argumentProperties.entrySet()) {
            if (entry.getValue() instanceof TranslatableEnum) {
                result.put(entry.getKey(), EnumTranslationHelper.getTranslatedName((TranslatableEnum) entry.getValue()));
            } else {
                result.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return result;
    }

    /**
     * Returns the live map itself; subclasses call this to add properties such as a view name.
     */
    protected Map<String, Object> getArgumentPropertiesPrivate() {
        return _argumentProperties;
    }

    @Override
    public String toString() {
        // Reports the subclass's code, for example "BIG_DECIMAL", so logs and string joins show
        // the argument kind.
        return this.getCode();
    }
}
