package com.lorlarix.footprints.core.rule;

import java.io.Serializable;

/**
 * Extra facts about an item save that rule conditions can test, beyond the item's fields.
 */
public class RuleConditionExtension implements Serializable {

    private static final long serialVersionUID = -1733716196427364128L;

    private Boolean _broadcastGlobal;

    public Boolean getBroadcastGlobal()
    {
        return _broadcastGlobal;
    }

    public void setBroadcastGlobal(final Boolean broadcastGlobal)
    {
        _broadcastGlobal = broadcastGlobal;
    }
}
