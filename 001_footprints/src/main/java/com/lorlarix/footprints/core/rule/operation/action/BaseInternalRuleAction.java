/*
 * Base for rule actions that are hidden from the UI. Its display name is the code followed by "
 * (internal)", its group defaults are a new empty map, and its subtypes are null. All three
 * methods are final, so subclasses cannot change them.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;

import java.util.Map;

public abstract class BaseInternalRuleAction extends BaseRuleAction {

    public BaseInternalRuleAction(String code) {
        super(code, code + " (internal)");
    }

    @Override
    public final Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        return Maps.newHashMap();
    }

    @Override
    public final boolean isVisibleOnUi() {
        return false;
    }

    @Override
    public final String[] getSubtypes() {
        return null;
    }
}
