/*
 * Base for user roles kept as configurable entities. Plain fields hold identity, user type,
 * definition id, name, built-in flag, description and administrator type, while portal choices
 * live in ROLE-owned configuration settings read and written by key through the inherited
 * getValue, getValueOrDefaultValue and updateValue. Portal id lists are stored as one comma-joined
 * string and parsed back into Long arrays. copy refuses the built-in system administrator role;
 * otherwise it asks the subclass for a fresh instance through getInstance and carries over
 * description, name, definition id and portal settings as a non-built-in role.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.business.settings.usermanagement.RoleConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public abstract class Role extends ConfigurableEntity implements Translatable {

    private static final long serialVersionUID = -214257969528830880L;

    /**
     * Lookup keys of the form Role.name, one per query.
     */
    public static final String FIND_BY_TYPE = "Role.findByType";

    public static final String FIND_BY_DEFINITION_ID = "Role.findByDefinitionId";

    public static final String FIND_ADMINS_BY_DEFINITION_ID = "Role.findAdminsByDefinitionId";

    public static final String FIND_BY_DEFINITION_ID_AND_TYPE = "Role.findByDefinitionIdAndType";

    public static final String FIND_BY_TEMPLATE_ID = "Role.findByTemplateId";

    public static final String FIND_BY_NAME = "Role.findByName";

    public static final String FIND_ALL = "Role.findAll";

    public static final String FIND_ALL_WITH_TEMPLATES = "Role.findAllWithTemplates";

    public static final String COUNT_ALL = "Role.countAll";

    /**
     * Each label constant repeats its own value as the annotation element, under the ROLES
     * namespace with LABEL usage, so the displayed text and its translation key are the same
     * string.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Address Book Administrator", usageType = StringUsageType.LABEL)
    private static final String ADDRESS_BOOK_ADMINISTRATOR = "Address Book Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Address Book Agent Profile (template)", usageType = StringUsageType.LABEL)
    private static final String ADDRESS_BOOK_AGENT_PROFILE_TEMPLATE = "Address Book Agent Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Address Book Customer Profile (template)", usageType = StringUsageType.LABEL)
    private static final String ADDRESS_BOOK_CUSTOMER_PROFILE_TEMPLATE = "Address Book Customer Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Agent", usageType = StringUsageType.LABEL)
    private static final String AGENT = "Agent";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "CMDB Administrator", usageType = StringUsageType.LABEL)
    private static final String CMDB_ADMINISTRATOR = "CMDB Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "CMDB Agent Profile (template)", usageType = StringUsageType.LABEL)
    private static final String CMDB_AGENT_PROFILE_TEMPLATE = "CMDB Agent Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "CMDB Customer Profile (template)", usageType = StringUsageType.LABEL)
    private static final String CMDB_CUSTOMER_PROFILE_TEMPLATE = "CMDB Customer Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Customer", usageType = StringUsageType.LABEL)
    private static final String CUSTOMER = "Customer";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Guest", usageType = StringUsageType.LABEL)
    private static final String GUEST = "Guest";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Knowledge Base Administrator", usageType = StringUsageType.LABEL)
    private static final String KNOWLEDGE_BASE_ADMINISTRATOR = "Knowledge Base Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Knowledge Base Agent Profile (template)", usageType = StringUsageType.LABEL)
    private static final String KNOWLEDGE_BASE_AGENT_PROFILE_TEMPLATE = "Knowledge Base Agent Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Knowledge Base Customer Profile (template)", usageType = StringUsageType.LABEL)
    private static final String KNOWLEDGE_BASE_CUSTOMER_PROFILE_TEMPLATE = "Knowledge Base Customer Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Knowledge Base Guest Profile (template)", usageType = StringUsageType.LABEL)
    private static final String KNOWLEDGE_BASE_GUEST_PROFILE_TEMPLATE = "Knowledge Base Guest Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Manager", usageType = StringUsageType.LABEL)
    private static final String MANAGER = "Manager";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Portal Guest", usageType = StringUsageType.LABEL)
    private static final String PORTAL_GUEST = "Portal Guest";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Request Read", usageType = StringUsageType.LABEL)
    private static final String REQUEST_READ = "Request Read";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Request Read/Submit/Edit", usageType = StringUsageType.LABEL)
    private static final String REQUEST_READ_SUBMIT_EDIT = "Request Read/Submit/Edit";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Request Submit", usageType = StringUsageType.LABEL)
    private static final String REQUEST_SUBMIT = "Request Submit";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Service Portfolio Administrator", usageType = StringUsageType.LABEL)
    private static final String SERVICE_PORTFOLIO_ADMINISTRATOR = "Service Portfolio Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Service Portfolio Agent Profile (template)", usageType = StringUsageType.LABEL)
    private static final String SERVICE_PORTFOLIO_AGENT_PROFILE_TEMPLATE = "Service Portfolio Agent Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Service Portfolio Customer Profile (template)", usageType = StringUsageType.LABEL)
    private static final String SERVICE_PORTFOLIO_CUSTOMER_PROFILE_TEMPLATE = "Service Portfolio Customer Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Service Portfolio Guest Profile (template)", usageType = StringUsageType.LABEL)
    private static final String SERVICE_PORTFOLIO_GUEST_PROFILE_TEMPLATE = "Service Portfolio Guest Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "System Administrator", usageType = StringUsageType.LABEL)
    private static final String SYSTEM_ADMINISTRATOR = "System Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "System Agent Profile (template)", usageType = StringUsageType.LABEL)
    private static final String SYSTEM_AGENT_PROFILE_TEMPLATE = "System Agent Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "System Customer Profile (template)", usageType = StringUsageType.LABEL)
    private static final String SYSTEM_CUSTOMER_PROFILE_TEMPLATE = "System Customer Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Workspace Administrator", usageType = StringUsageType.LABEL)
    private static final String WORKSPACE_ADMINISTRATOR = "Workspace Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Workspace Agent Profile (template)", usageType = StringUsageType.LABEL)
    private static final String WORKSPACE_AGENT_PROFILE_TEMPLATE = "Workspace Agent Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Workspace Customer Profile (template)", usageType = StringUsageType.LABEL)
    private static final String WORKSPACE_CUSTOMER_PROFILE_TEMPLATE = "Workspace Customer Profile (template)";

    @TranslatableSpecification(namespace = TranslationNamespace.ROLES, element = "Workspace Guest Profile (template)", usageType = StringUsageType.LABEL)
    private static final String WORKSPACE_GUEST_PROFILE_TEMPLATE = "Workspace Guest Profile (template)";

    /**
     * One separator both joins and splits the portal id lists, so the stored string parses back to
     * the same ids.
     */
    private static final String ARRAY_SEPARATOR = ",";

    private Long _id;

    private UserType _type;

    private Long _definitionId;

    private String _name;

    private boolean _builtIn;

    private String _description;

    private AdministratorType _adminType;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public UserType getType() {
        return _type;
    }

    /**
     * Protected, so only subclasses and this package set the user type, for instance GuestRole's
     * constructor.
     */
    protected void setType(UserType type) {
        this._type = type;
    }

    public Long getDefinitionId() {
        return _definitionId;
    }

    public void setDefinitionId(Long definitionId) {
        this._definitionId = definitionId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public boolean isBuiltIn() {
        return _builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this._builtIn = builtIn;
    }

    /**
     * Needs both the SYSTEM administrator type and the built-in flag: a SYSTEM role whose built-in
     * flag is false returns false here, so copy does not refuse it.
     */
    public boolean isSystemAdministrator() {
        if (getAdminType() == AdministratorType.SYSTEM && isBuiltIn()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the system check, the container and agent checks look at the administrator type alone
     * and ignore the built-in flag; a null type gives false.
     */
    public boolean isContainerAdministrator() {
        if (getAdminType() == AdministratorType.CONTAINER) {
            return true;
        }
        return false;
    }

    public boolean isAgentAdministrator() {
        if (getAdminType() == AdministratorType.AGENT) {
            return true;
        }
        return false;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public AdministratorType getAdminType() {
        return _adminType;
    }

    /**
     * Administrator type is likewise protected, and copy never sets it on the new role.
     */
    protected void setAdminType(AdministratorType adminType) {
        this._adminType = adminType;
    }

    /**
     * The role is its own configuration owner: owner type ROLE, owner id equal to the entity id
     * (null until setId is called), and setting keys from RoleConfigurationSettings.
     */
    @Override
    public ConfigurationOwnerType getOwnerType() {
        return ConfigurationOwnerType.ROLE;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return RoleConfigurationSettings.class;
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_USER_MGMT;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }

    @Override
    public Long getOwnerId() {
        return getId();
    }

    public Long getDefaultPortalId() {
        // Read straight from the rolePortalId setting as a Long, with no default fallback, unlike
        // the available-portal list.
        return getValue("rolePortalId", Long.class);
    }

    /**
     * Stores the id under the same rolePortalId key the getter reads.
     */
    public void setDefaultPortalId(Long portalId) {
        updateValue("rolePortalId", portalId);
    }

    public Long[] getAvailablePortalIds() {
        // Falls back to the setting's default when no value is set; for example a stored "3,7"
        // becomes the array {3, 7}.
        String arrayOfValues = getValueOrDefaultValue("roleAvailablePortalIds", String.class);
        return splitToLong(arrayOfValues, ARRAY_SEPARATOR);
    }

    public void setAvailablePortalIds(Long[] availablePortalIds) {
        // StringUtils.join writes {3, 7} as "3,7"; a null array becomes null and a null element
        // becomes an empty token, so {3, null} is stored as "3," and reads back as {3}.
        updateValue("roleAvailablePortalIds", StringUtils.join(availablePortalIds, ARRAY_SEPARATOR));
    }

    public boolean hasAvailablePortals() {
        Long[] availablePortals = getAvailablePortalIds();
        // True only when at least one id is parsed; a null or empty stored string gives an empty
        // array and so false.
        return ArrayUtils.isNotEmpty(availablePortals);
    }

    /**
     * Leaves every field unset, so type and administrator type are null until a subclass or setter
     * fills them.
     */
    public Role() {
    }

    /**
     * Copies the plain fields only: the id is not copied, and no configuration setting values such
     * as the portal ids are touched.
     */
    public Role(Role role) {
        this._type = role._type;
        this._definitionId = role._definitionId;
        this._name = role._name;
        this._builtIn = role._builtIn;
        this._description = role._description;
        this._adminType = role._adminType;
    }

    public boolean isTemplate() {
        return false;
    }

    /**
     * Make a copy of this role and return it.
     */
    public Role copy() {
        // The built-in system administrator role can never be duplicated; the check runs before
        // any instance is created.
        if (this.isSystemAdministrator()) {
            throw new SecurityServiceException(SecurityServiceErrorCode.SYS_ADM_ROLE_COPY_DENY);
        }
        // The subclass supplies the concrete instance, so type and administrator type are whatever
        // the new instance already holds, not this role's values; built-in is forced false.
        Role role = getInstance();
        role.setBuiltIn(false);
        role.setDescription(getDescription());
        role.setName(getName());
        role.setDefinitionId(getDefinitionId());
        // Portal settings go through the setters, so they are written as setting values on the new
        // role; the list is re-joined from the parsed array, so "3,,7" is stored on the copy as
        // "3,7".
        role.setAvailablePortalIds(getAvailablePortalIds());
        role.setDefaultPortalId(getDefaultPortalId());
        return role;
    }

    /**
     * @return true if this role is a component role
     */
    public boolean isComponentRole() {
        return false;
    }

    /**
     * @return A new instance of this role's class
     */
    protected abstract Role getInstance();

    @Override
    public String toString() {
        // Builds the text by reflection over the fields, inherited ones included; static and
        // transient fields are left out by default.
        ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
        return builder.toString();
    }

    private Long[] splitToLong(String arrayOfValues, String arraySeparator) {
        // StringUtils.split returns null for a null input, drops empty tokens and treats adjacent
        // separators as one, so "5,,9" yields {"5", "9"} and "" yields an empty array.
        String[] arrayOfStrings = StringUtils.split(arrayOfValues, arraySeparator);
        // Only a null stored value reaches here; it maps to an empty array, so the getter never
        // returns null.
        if (arrayOfStrings == null) {
            return new Long[] {};
        }
        Long[] arrayOfLongs = new Long[arrayOfStrings.length];
        int count = 0;
        for (String string : arrayOfStrings) {
            // Long.parseLong does not trim, so a token such as " 9" or any non-numeric text throws
            // NumberFormatException out of getAvailablePortalIds.
            arrayOfLongs[count++] = Long.parseLong(string);
        }
        return arrayOfLongs;
    }

}
