/*
 * Console fields without the widget tree, which Console adds. The two flags are each derived from
 * a single field: a set system name marks a system console, and a set source id marks a
 * user-specific copy.
 */
package com.lorlarix.footprints.core.domain.business.portal;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * Light view of a console. A console with a system name is managed by the system; a user
 * specific console is a user's copy of a source console.
 */
public class ConsoleLwo implements DomainObject {

    private static final long serialVersionUID = -3349166431062236140L;

    private Long _id;
    private String _guid;
    private String _name;
    private String _description;
    private String _systemName;
    private String _containerType;
    /**
     * Id of the console this one was copied from. Whether it is null alone decides isUserSpecific.
     */
    private Long _sourceId;
    private Long _userId;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getGuid() {
        return _guid;
    }

    public void setGuid(String guid) {
        _guid = guid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getSystemName() {
        return _systemName;
    }

    public void setSystemName(String systemName) {
        _systemName = systemName;
    }

    public String getContainerType() {
        return _containerType;
    }

    public void setContainerType(String containerType) {
        _containerType = containerType;
    }

    public Long getSourceId() {
        return _sourceId;
    }

    public void setSourceId(Long sourceId) {
        _sourceId = sourceId;
    }

    public Long getUserId() {
        return _userId;
    }

    public void setUserId(Long userId) {
        _userId = userId;
    }

    public boolean isSystem() {
        // Any non-null system name counts; no other field is consulted.
        return _systemName != null;
    }

    public boolean isUserSpecific() {
        // Depends only on the source id, not the user id. A console with user id 5 but no source
        // id is not user specific.
        return _sourceId != null;
    }
}
