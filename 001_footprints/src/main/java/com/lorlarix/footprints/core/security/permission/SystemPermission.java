/*
 * Lists the system-wide permissions as enum constants, each with a title, a description and an
 * optional parent, and reports SYSTEM as the type of every one. The parents form a tree at most
 * one level deep: most administration pages hang under ADMINISTRATION, the work schedule actions
 * under MANAGE_WORKSCHEDULE and the two shared search scopes under EDIT_SHARED_SEARCH, while the
 * rest are roots. getParentAuthorizationPermission walks this tree one step up while keeping the
 * container definition id, and the constant name serves as both id and name for translation.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.MultipleNameTranslatableEnum;

public enum SystemPermission
    implements Permission, MultipleNameTranslatableEnum {

  /**
   * UNDEFINED takes the no-argument constructor, so title, description and parent are all null,
   * and getTitle and getDescription then return null for it.
   */
  @EnumTranslationId("system.permission.undefined")
  UNDEFINED,
  /**
   * ADMINISTRATION has no parent and must come before every constant that names it, since a
   * constant argument cannot refer to a constant declared further down.
   */
  @EnumTranslationId("system.permission.administration")
  ADMINISTRATION("Administration page.",
      "If allowed, a User with this role can open the Administration Tab."),
  /**
   * From here through VISUAL_DESIGNER every constant passes ADMINISTRATION as parent, so an
   * authorization on any of them steps up to ADMINISTRATION.
   */
  @EnumTranslationId("system.permission.system.config")
  SYSTEM_CONFIGURATION("System Configuration",
      "If allowed, a User has access to all links on the System configuration section, BCM Settings, and Notification templates.",
      ADMINISTRATION), @EnumTranslationId("system.permission.workspace.administration")
  WORKSPACE_ADMINISTRATION("Workspace Administration",
      "If allowed, a User has access to the Workspace Administration page.", ADMINISTRATION),
  @EnumTranslationId("system.permission.addressbook.administration")
  ADDRESSBOOK_ADMINISTRATION("Address Book Administration",
      "If allowed, a User has access to the Address Book Administration page.",
      ADMINISTRATION), @EnumTranslationId("system.permission.cmdb.administration")
  CMDB_ADMINISTRATION("CMDB Administration",
      "If allowed, a User has access to the CMDB Administration page.", ADMINISTRATION),
  @EnumTranslationId("system.permission.knowledgebase.administration")
  KNOWLEDGEBASE_ADMINISTRATION("Knowledge Base Administration",
      "If allowed, a User has access to the Knowledgebase Administration page.",
      ADMINISTRATION), @EnumTranslationId("system.permission.service.portfolio.administration")
  SERVICE_PORTFOLIO_ADMINISTRATION("Service Portfolio Administration",
      "If allowed, a User has access to the Service Portfolio Administration page.",
      ADMINISTRATION), @EnumTranslationId("system.permission.user.management")
  USER_MANAGEMENT("Manage Users",
      "If allowed, a User has access to the Users page, and can view, create, edit, and delete Users.",
      ADMINISTRATION), @EnumTranslationId("system.permission.role.management")
  ROLE_MANAGEMENT("Manage Roles",
      "If allowed, the link to the Role Management page is available and displayed on the Administration Tab.",
      ADMINISTRATION), @EnumTranslationId("system.permission.manage.teams")
  MANAGE_TEAMS("Manage Teams",
      "If allowed, a User has access to the Teams page.", ADMINISTRATION),
  @EnumTranslationId("system.permission.visual.designer")
  VISUAL_DESIGNER("Visual Designer",
      "If allowed, a User has access to Visual Designer.", ADMINISTRATION),
  /**
   * REPORTING through EDIT_PREFERENCES use the two-argument constructor and are roots with a null
   * parent.
   */
  @EnumTranslationId("system.permission.reporting")
  REPORTING("Reporting",
      "If allowed, a User can access the Service Analytics utility."), @EnumTranslationId("system.permission.search")
  SEARCH("Search",
      "If allowed, a User can access the Search feature."), @EnumTranslationId("system.permission.calendar")
  CALENDAR("Calendar",
      "If allowed, a User has access to the Calendar."), @EnumTranslationId("system.permission.homepage.dashboard")
  HOMEPAGE_DASHBOARD("Homepage Dashboard",
      "If allowed, a User has access to the Dashboard."), @EnumTranslationId("system.permission.remote.manager")
  REMOTE_MANAGER("Remote Manager",
      "If allowed, a User can use Remote Manager."), @EnumTranslationId("system.permission.edit.preferences")
  EDIT_PREFERENCES("Edit preferences",
      "If allowed, a User can edit their personal preferences, such as time zone, language, etc."),
  /**
   * The chat permissions are roots; MANAGE_WORKSCHEDULE is a root that the edit, create and delete
   * work schedule constants name as parent, and CAN_USE_WEB_SERVICES is again a root.
   */
  @EnumTranslationId("system.permission.can.chat.with.customers")
  CAN_CHAT_WITH_CUSTOMERS("Can chat with Customers",
      "If allowed, a User can chat with Customers."), @EnumTranslationId("system.permission.can.chat.with.agents")
  CAN_CHAT_WITH_AGENTS("Can chat with Agents",
      "If allowed, a User can chat with Agents."), @EnumTranslationId("system.permission.manage.workschedule")
  MANAGE_WORKSCHEDULE("Can manage Work Schedules",
      "If allowed, a User can manage Work Schedules."), @EnumTranslationId("system.permission.edit.workschedule")
  EDIT_WORKSCHEDULE("Can edit Work Schedules",
      "If allowed, a User can edit Work Schedules.",
      MANAGE_WORKSCHEDULE), @EnumTranslationId("system.permission.create.workschedule")
  CREATE_WORKSCHEDULE("Can create Work Schedules",
      "If allowed, a User can create Work Schedules.",
      MANAGE_WORKSCHEDULE), @EnumTranslationId("system.permission.delete.workschedule")
  DELETE_WORKSCHEDULE("Can delete Work Schedules",
      "If allowed, a User can delete Work Schedules.",
      MANAGE_WORKSCHEDULE), @EnumTranslationId("system.permission.can.use.web.services")
  CAN_USE_WEB_SERVICES("Can use web services",
      "If allowed, a User can use Web services."), @EnumTranslationId("system.permission.manage.licenses")
  MANAGE_LICENSES("Manage licenses",
      "If allowed, User can manage licenses.", ADMINISTRATION),
  /**
   * MANAGE_LICENSES just above and both management constants here have ADMINISTRATION as parent,
   * while EDIT_SHARED_SEARCH is a root.
   */
  @EnumTranslationId("system.permission.manage.portals")
  MANAGE_PORTALS("Portal Management",
      "If allowed, a User can manage portals in the system.",
      ADMINISTRATION), @EnumTranslationId("system.permission.manage.consoles")
  MANAGE_CONSOLES("Console Management",
      "If allowed, a User can manage consoles in the system.",
      ADMINISTRATION), @EnumTranslationId("system.permission.edit.shared.search")
  EDIT_SHARED_SEARCH("Edit shared searches",
      "Can edit shared searches."), @EnumTranslationId("system.permission.edit.all.shared.search")
  EDIT_ALL_SHARED_SEARCH("Edit all shared searches",
      "Can edit all shared searches.", EDIT_SHARED_SEARCH),
  /**
   * EDIT_OWN_SHARED_SEARCH, like EDIT_ALL_SHARED_SEARCH above it, has EDIT_SHARED_SEARCH as
   * parent. Appending a constant at the end keeps the ordinal() of every existing one, which
   * Permission exposes, while inserting one earlier shifts those after it.
   */
  @EnumTranslationId("system.permission.edit.own.shared.search")
  EDIT_OWN_SHARED_SEARCH("Edit own shared searches",
      "Can edit only shared searches created by themselves.", EDIT_SHARED_SEARCH);

  private String _title;
  private String _description;
  private Permission _parent;

  @Override
  public String getTitle() {
    return _title;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public Permission getParent() {
    return _parent;
  }

  @Override
  public PermissionType getType() {
    return PermissionType.SYSTEM;
  }

  @Override
  public PermissionType[] getBusinessPermissionTypes() {
    // Returns a new zero-length array on each call, since system permissions carry no business
    // types.
    return new PermissionType[0];
  }

  @Override
  public Object getId() {
    // Both id and name are the constant name, for example "MANAGE_TEAMS", so renaming a constant
    // changes both.
    return name();
  }

  @Override
  public String getName() {
    return name();
  }

  @Override
  public String[] getTranslatableAttributeNames() {
    return new String[] {"title", "description"};
  }

  @Override
  public AuthorizationPermission getParentAuthorizationPermission(
      AuthorizationPermission currentAuthorizationPermission) {
    // The parent comes from the given authorization's permission, not from this constant: for
    // EDIT_WORKSCHEDULE the result holds MANAGE_WORKSCHEDULE, and for a root such as SEARCH a null
    // parent is passed; the container definition id is copied unchanged.
    Permission parent = currentAuthorizationPermission.getPermission().getParent();
    return new AuthorizationPermission(
        parent, currentAuthorizationPermission.getContainerDefinitionId());
  }

  private SystemPermission() {}

  private SystemPermission(String title, String description,
      Permission parent) {
    _title = title;
    _description = description;
    _parent = parent;
  }

  private SystemPermission(String title, String description) {
    this(title, description, null);
  }

}
