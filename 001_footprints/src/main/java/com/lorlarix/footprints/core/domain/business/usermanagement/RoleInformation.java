/*
 * Mutable bean carrying display data about a role: id, name, level, type, container name, built-in
 * flag and administrator type id. The constructor fills everything except the system flag, and
 * setters adjust fields afterwards. isSystem computes its answer from the administrator type id
 * and the built-in flag.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public class RoleInformation {

    private Long _id;
    private String _name;
    private String _level;
    private String _type;
    private String _containerName;
    private boolean _builtIn;
    private boolean _system;
    /**
     * Compared against AdministratorType ordinals, so its meaning depends on the order of that
     * enum's constants; reordering them changes which stored ids count as SYSTEM.
     */
    private Integer _adminTypeId;

    /**
     * isBuildIn is unboxed into a primitive field, so passing null throws NullPointerException;
     * adminTypeId may be null.
     */
    public RoleInformation(Long id, String name, String level, String type, String containerName, Boolean isBuildIn, Integer adminTypeId) {
        _id = id;
        _name = name;
        _level = level;
        _type = type;
        _containerName = containerName;
        _builtIn = isBuildIn;
        _adminTypeId = adminTypeId;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getLevel() {
        return _level;
    }

    public void setLevel(String level) {
        _level = level;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getContainerName() {
        return _containerName;
    }

    public void setContainerName(String containerName) {
        _containerName = containerName;
    }

    public boolean isBuiltIn() {
        return _builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        _builtIn = builtIn;
    }

    public boolean isSystem() {
        // True only when adminTypeId is present, equals the ordinal of AdministratorType.SYSTEM,
        // and the role is built in. A built-in role with the matching id gives true; the same id
        // on a non-built-in role, or a null id, gives false.
        if (getAdminTypeId() != null && getAdminTypeId().intValue() == AdministratorType.SYSTEM.ordinal() && isBuiltIn()) {
            return true;
        }
        return false;
    }

    public Integer getAdminTypeId() {
        return _adminTypeId;
    }

    public void setAdminTypeId(Integer adminTypeId) {
        _adminTypeId = adminTypeId;
    }

    public void setSystem(boolean system) {
        this._system = system;
    }

}
