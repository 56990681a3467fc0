/*
 * A Role that reports itself as a template and serves as the blueprint for concrete built-in
 * roles. createBuiltInFromTemplate picks the AppRole subclass from the template's user type and
 * copies the name, description and admin type into it. It then links the new role back to this
 * template by id under the given definition. The copy constructor duplicates a template, including
 * its subtype id.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public class RoleTemplate extends Role implements Template<Role> {

    private static final long serialVersionUID = 1309674005282799262L;

    public static final String FIND_BY_TEMPLATE_LEVEL_NAME = "RoleTemplate.findByTemplateLevelName";
    private Integer _definitionSubtypeId;

    @SuppressWarnings("unused")
    public Integer getDefinitionSubtypeId() {
        return _definitionSubtypeId;
    }

    protected void setDefinitionSubtypeId(Integer definitionSubtypeId) {
        this._definitionSubtypeId = definitionSubtypeId;
    }

    public RoleTemplate() {
        super();
    }

    public RoleTemplate(RoleTemplate template) {
        super(template);
        _definitionSubtypeId = template._definitionSubtypeId;

    }

    @Override
    public boolean isTemplate() {
        return true;
    }

    @Override
    public Role createBuiltInFromTemplate(Long definitionId) {
        AppRole role;
        // Only AGENT, CUSTOMER and GUEST are supported: any other type throws
        // IllegalArgumentException, and a null type throws NullPointerException from the enum
        // switch.
        switch (getType()) {
            case AGENT:
                role = new AgentRole();
                break;
            case CUSTOMER:
                role = new CustomerRole();
                break;
            case GUEST:
                role = new GuestRole();
                break;
            default:
                throw new IllegalArgumentException("Role type " + getType() + " is not supported.");
        }

        role.setName(getName());
        role.setDescription(getDescription());
        role.setAdminType(getAdminType());
        // The result is always marked built in and stores this template's id as its template id,
        // so the new role can be traced back to the template it came from.
        role.setBuiltIn(true);
        role.setDefinitionId(definitionId);
        role.setTemplateId(getId());
        return role;
    }

    @Override
    protected Role getInstance() {
        // Always throws UnsupportedOperationException; concrete roles come from
        // createBuiltInFromTemplate.
        throw new UnsupportedOperationException("New instance of RoleTemplate couldn't be created.");
    }
}
