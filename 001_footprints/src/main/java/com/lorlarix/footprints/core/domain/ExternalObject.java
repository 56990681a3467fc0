/*
 * Holds the field values of an external record keyed by field definition guid, backed by a HashMap
 * that the constructor creates.
 */
package com.lorlarix.footprints.core.domain;

import java.util.HashMap;
import java.util.Map;

public class ExternalObject {

    private static final long serialVersionUID = 7102690589426855895L;

    /**
     * external field values keyed by field definition guid
     */
    private Map<String, Object> _externalFieldValuesByDefinitionGuid;

    public ExternalObject() {
        _externalFieldValuesByDefinitionGuid = new HashMap<String, Object>();
    }

    
    public void setExternalFieldValuesByDefinitionGuid(Map<String, Object> externalFieldValuesByDefinitionGuid) {
        // Stores the given map itself, not a copy, so later setExternalFieldValue calls write into
        // the caller's map; after a null map, both single-value methods throw
        // NullPointerException.
        this._externalFieldValuesByDefinitionGuid = externalFieldValuesByDefinitionGuid;
    }

    public Map<String, Object> getExternalFieldValuesByDefinitionGuid() {
        return _externalFieldValuesByDefinitionGuid;
    }

    public Object getExternalFieldValue(String definitionGuid) {
        // Returns null both for an unknown guid and for a guid stored with a null value.
        return _externalFieldValuesByDefinitionGuid.get(definitionGuid);
    }

    public void setExternalFieldValue(String definitionGuid, Object value) {
        this._externalFieldValuesByDefinitionGuid.put(definitionGuid, value);
    }
}
