/*
 * Builds test fixtures: a draft workspace container holding one item definition, stored and
 * published under an administrator session that publish opens and closes itself. The item
 * definition gets an item-number field, a globally searched title field, and then whatever field
 * or child definitions the caller passes. The other factories make field, choice-field and
 * status-lifecycle definitions that callers hand to publish. Each of these passes through the
 * private name step, which sets draft status and fresh GUIDs. Further helpers make a user an agent
 * of a published workspace and add items to it by title. Because publish invalidates its session
 * before returning, callers that need a session afterwards must open their own.
 */
package com.lorlarix.footprints.business.container;

import java.util.Collections;
import java.util.UUID;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldClassification;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

/**
 * Shared test setup: a workspace with a ticket definition (an item number, a globally searched "title" text field and the given fields), designed and
 * published by the administrator through the container definition service, and items added through the business item
 * service.
 */
public final class TicketWorkspace
{
    /**
     * Only static helpers are offered, so no instance is made.
     */
    private TicketWorkspace()
    {
    }

    /**
     * Publishes the workspace as the designer's calls run: each in its own transaction, under the administrator's session. The
     * ticket gets the given fields and other children (status lifecycles).
     */
    public static ItemDefinitionVersion publish(DefaultContainerDefinitionService definitionService, SystemSessionService sessionService,
            UserManagementService userService, DefinitionVersion... fields)
    {
        // Delegates with the TICKET subtype and no primary-key field.
        return publish("TICKET", null, definitionService, sessionService, userService, fields);
    }

    /** The same with an item of the given subtype (CONTACT, SOLUTION...); primaryKey names a contact's key field, or null. */
    public static ItemDefinitionVersion publish(String subtype, String primaryKey, DefaultContainerDefinitionService definitionService,
            SystemSessionService sessionService, UserManagementService userService, DefinitionVersion... fields)
    {
        // The administrator session must exist before the two transactions below run under it, and
        // it is ended at the end of the method.
        sessionService.createUserSession(userService.getUserByLogin("admin"));
        // A base-36 stamp of the nano clock keeps workspace and item internal names apart between
        // calls in a shared database; for example, a reading of 35 would give "z".
        String unique = Long.toString(System.nanoTime(), 36);
        final ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) DefinitionType.CONTAINER.instantiate();
        workspace.getDefinition().setDefinitionSubtype(definitionService.getDefinitionSubtypeByName("WORKSPACE"));
        name(workspace, "w" + unique, "Workspace " + unique);
        ItemDefinitionVersion ticket = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        ticket.getDefinition().setDefinitionSubtype(definitionService.getDefinitionSubtypeByName(subtype));
        name(ticket, "t" + unique, "Ticket");
        // A primary-key field name is recorded only when one is given; the default publish passes
        // null, so tickets get none.
        if (primaryKey != null)
        {
            ticket.setPrimaryKeyFieldInternalName(primaryKey);
        }
        // The number field is added before the title and the caller's fields, so both fixed fields
        // always come first.
        FieldDefinitionVersion number = field("itemNumber", FieldType.NUMBERFIELD);
        number.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ITEM_NUMBER);
        ticket.addFieldDefinitionVersion(number);
        FieldDefinitionVersion title = field("title", FieldType.TEXTFIELD);
        title.updateValue(FieldConfigurationSettings.IS_GLOBALLY_SEARCHED, true);
        ticket.addFieldDefinitionVersion(title);
        // FieldDefinitionVersion arguments become fields of the item, in argument order; any other
        // DefinitionVersion, such as one from lifecycle(), is added as a child definition instead.
        for (DefinitionVersion field : fields)
        {
            if (field instanceof FieldDefinitionVersion)
            {
                ticket.addFieldDefinitionVersion((FieldDefinitionVersion) field);
            }
            else
            {
                ticket.addChildDefinitionVersion(field);
            }
        }
        workspace.addItemDefinitionVersion(ticket);
        // The draft is stored and committed in one new transaction, and only its id leaves it; the
        // publish then runs in a second new transaction that works from that id.
        final long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> definitionService.add(workspace).getId());
        // The first item definition of the published container is taken; only one was added above,
        // so it is the ticket in its published version, not the draft.
        ItemDefinitionVersion item = TransactionCallbackUtils.executeInNewTransaction(
                () -> definitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next());
        // Leaves no session behind, even though the caller's session state before the call is not
        // restored.
        SystemSessionContext.invalidateSession();
        return item;
    }

    /** A user with the system agent role and the name given, agent of the workspace in its first agent role. */
    public static ApplicationUser agent(UserManagementService userService, UserManagementRoleService roleService, long workspaceId, String login,
            String name)
    {
        // The profile ties the user to the workspace through the first AGENT role found for that
        // definition id; get(0) throws if the workspace has no agent role.
        AgentProfile profile = new AgentProfile();
        profile.setDefinitionId(workspaceId);
        profile.setRole(roleService.findRolesByDefinitionIdAndType(workspaceId, UserType.AGENT).get(0));
        AgentSystemProfile system = new AgentSystemProfile(name, LicenseType.FIXED);
        // The system-wide role is the first system role of type AGENT, and get() throws
        // NoSuchElementException when there is none.
        system.setRole(roleService.findSystemRoles().stream().filter(role -> role.getType() == UserType.AGENT).findFirst().get());
        system.setPrimaryEmail(login + "@example.com");
        // The user gets exactly one workspace profile, the one built above.
        return userService.addUser(new ApplicationUser(login, "Agent-pw1"), system, Collections.<WorkspaceProfile> singletonList(profile));
    }

    /** Adds one item per title, each in its own transaction; returns their ids. */
    public static long[] addItems(ContainerDynamicItemService itemService, ItemDefinitionVersion item, String... titles)
    {
        // One filter built with no options is shared by every add in the loop.
        final DependencyFilter filter = new DependencyFilter.Builder().build();
        // Ids line up with titles by index; with no titles the array is empty and no transaction
        // runs.
        long[] ids = new long[titles.length];
        for (int index = 0; index < titles.length; index++)
        {
            // The item is created against the definition's id, while add below is given the
            // version id.
            AggregateDynamicItem dynamicItem = new AggregateDynamicItem(item.getDefinition().getId());
            dynamicItem.setDynamicFieldValue("title", titles[index]);
            // Each add commits in its own new transaction, so a failure on a later title leaves
            // earlier items stored.
            ids[index] = TransactionCallbackUtils.executeInNewTransaction(() -> itemService.add(item.getId(), dynamicItem, filter).getId());
        }
        return ids;
    }

    /**
     * Makes a draft field whose internal and external names are both the given name, classified as
     * custom, not journaling, and shown as a grid column.
     */
    public static FieldDefinitionVersion field(String name, FieldType type)
    {
        FieldDefinitionVersion field = (FieldDefinitionVersion) DefinitionType.FIELD.instantiate();
        name(field, name, name);
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
        // The data type is read from the field type, so the two settings always agree.
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
        field.updateValue(FieldConfigurationSettings.FIELD_CLASSIFICATION, FieldClassification.CUSTOM);
        field.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, false);
        field.updateValue(FieldConfigurationSettings.IS_GRID_COLUMN, true);
        return field;
    }

    /** The lifecycle of a status value: the stages (ItemStatusLifecycleConfigurationSettings flags) it stands for. */
    public static ItemStatusLifecycleDefinitionVersion lifecycle(String status, String... stages)
    {
        // Each stage string is used as a settings key and set to true; with no stages, no flag is
        // set.
        ItemStatusLifecycleDefinitionVersion lifecycle = (ItemStatusLifecycleDefinitionVersion) DefinitionType.ITEM_STATUS_LIFECYCLE.instantiate();
        name(lifecycle, status, status);
        for (String stage : stages)
        {
            lifecycle.updateValue(stage, true);
        }
        return lifecycle;
    }

    /** A combo or multi-select field with the given choices. */
    static FieldDefinitionVersion choiceField(String name, FieldType type, String... choices)
    {
        // Starts from field(), so choice fields carry the same defaults as any other field.
        FieldDefinitionVersion field = field(name, type);
        // Sort order follows argument order from zero; "High", "Low" get 0 and 1.
        long order = 0;
        for (String choice : choices)
        {
            ValueDefinitionVersion value = (ValueDefinitionVersion) DefinitionType.VALUE.instantiate();
            // The internal name gets a nano-clock suffix, so the same choice in two fields has
            // distinct internal names; the external name and stored value stay the plain choice
            // text.
            name(value, choice + "_" + Long.toString(System.nanoTime(), 36), choice);
            value.setValue(choice);
            value.setSortOrder(order++);
            field.addValueDefinitionVersion(value);
        }
        return field;
    }

    /**
     * Gives every definition built in this class its names, two new random GUIDs and DRAFT status.
     */
    private static void name(DefinitionVersion version, String internalName, String externalName)
    {
        version.setInternalName(internalName);
        version.setExternalName(externalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
    }
}
