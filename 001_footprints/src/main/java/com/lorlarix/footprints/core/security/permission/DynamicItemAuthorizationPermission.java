/*
 * Authorization permission aimed at specific items of a definition, carrying item ids, an optional
 * map of item values and an item definition id on top of key and value. Every constructor starts
 * the item definition id at the definition id, and setItemDefinitionId can point it elsewhere
 * afterwards. Unlike its ancestors, it reports true from validateBusinessPermissions. Equality
 * adds item definition id, item ids and item values to the parent's checks.
 */
package com.lorlarix.footprints.core.security.permission;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DynamicItemAuthorizationPermission
        extends ComplexDefinitionAuthorizationPermission {

    private static final long serialVersionUID = 901970615314014875L;

    private List<Long> _itemIds;
    private Map<String, Object> _itemValues;
    private Long _itemDefinitionId;

    public List<Long> getItemIds() {
        return _itemIds;
    }

    public Map<String, Object> getItemValues() {
        return _itemValues;
    }

    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

    /**
     * Takes a primitive long, so null cannot be set here even though the getter returns Long.
     */
    public void setItemDefinitionId(long itemDefinitionId) {
        this._itemDefinitionId = itemDefinitionId;
    }

    public DynamicItemAuthorizationPermission(Permission permission,
                                              long containerDefinitionId,
                                              long definitionId,
                                              Long... itemIds) {
        super(permission, containerDefinitionId, definitionId);
        // Arrays.asList wraps the varargs array in a fixed-size list backed by it; with no ids
        // given, the list is empty.
        _itemIds = Arrays.asList(itemIds);
        _itemDefinitionId = definitionId;
    }

    public DynamicItemAuthorizationPermission(Permission permission,
                                              long containerDefinitionId,
                                              long definitionId,
                                              List<Long> itemIds,
                                              Map<String, Object> itemValues) {
        super(permission, containerDefinitionId, definitionId);
        // The list and map are assigned directly, not copied, so later changes by the caller show
        // through here.
        _itemIds = itemIds;
        _itemValues = itemValues;
        _itemDefinitionId = definitionId;
    }

    public DynamicItemAuthorizationPermission(Permission permission,
                                              long containerDefinitionId,
                                              long definitionId,
                                              List<Long> itemIds) {
        super(permission, containerDefinitionId, definitionId);
        _itemIds = itemIds;
        _itemDefinitionId = definitionId;
    }

    public boolean validateBusinessPermissions() {
        return true;
    }

    /**
     * Multiplies by 31 before each optional term, and a null list or map adds nothing. For
     * example, with super hash h and both fields null, the result is 961 times h. The item
     * definition id is left out, which still keeps hashes equal for equal objects because equals
     * checks more fields than this.
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result;
        if (_itemIds != null) {
            result += _itemIds.hashCode();
        }
        result = prime * result;
        if (_itemValues != null) {
            result += _itemValues.hashCode();
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof DynamicItemAuthorizationPermission) {
            final DynamicItemAuthorizationPermission theOther =
                    (DynamicItemAuthorizationPermission) obj;
            return new EqualsBuilder()
                    .appendSuper(super.equals(theOther))
                    .append(_itemDefinitionId, theOther._itemDefinitionId)
                    .append(_itemIds, theOther._itemIds)
                    .append(_itemValues, theOther._itemValues)
                    .isEquals();
        }

        return false;
    }

}
