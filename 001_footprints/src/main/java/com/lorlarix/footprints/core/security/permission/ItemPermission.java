/*
 * Defines the item permissions as enum constants that carry a title, a description and the
 * business permission types they relate to, all fixed at construction. Every constant reports
 * CONTAINER_ITEM as its type, has a null parent and returns no parent authorization permission, so
 * the set is flat. Id and name are the constant name, and title and description are the attributes
 * offered for translation.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.MultipleNameTranslatableEnum;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public enum ItemPermission
    implements Permission, MultipleNameTranslatableEnum {

  /**
   * UNDEFINED goes through the no-argument constructor, so all its fields stay null; COPY_MOVE,
   * UNLOCK and REQUEST_SERVICE go through the two-argument constructor and get an empty business
   * type array instead.
   */
  @EnumTranslationId("item.permission.undefined")
  UNDEFINED, @EnumTranslationId("item.permission.viewing")
  VIEWING("Viewing", "View Items.", null, PermissionType.TICKET, PermissionType.STATE,
      PermissionType.CATEGORY_TREE), @EnumTranslationId("item.permission.create")
  CREATE("Create", "Create new Items.", null, PermissionType.TICKET,
      PermissionType.CATEGORY_TREE), @EnumTranslationId("item.permission.copy.move")
  COPY_MOVE("Copy/Move", "Copy and move Items"), @EnumTranslationId("item.permission.edit")
  EDIT("Edit Item", "Edit existing Items.", null, PermissionType.TICKET, PermissionType.STATE,
      PermissionType.CATEGORY_TREE), @EnumTranslationId("item.permission.unlock")
  UNLOCK("Unlock", "Unlock Items"), @EnumTranslationId("item.permission.delete")
  DELETE("Delete", "Delete Items.", null, PermissionType.TICKET), @EnumTranslationId("item.permission.subscribe.to.global")
  SUBSCRIBE_TO_GLOBAL("Subscribe to global Items", "Subscribe to global Items.", null,
      PermissionType.SUBSCRIBE_TO_GLOBAL_TEXT), @EnumTranslationId("item.permission.request.service")
  REQUEST_SERVICE("Request Service", "Request services.");

  private String _title;
  private String _description;
  private Permission _parent;
  /**
   * Holds the varargs array given at construction; VIEWING, for example, stores TICKET, STATE and
   * CATEGORY_TREE, and DELETE stores only TICKET.
   */
  private PermissionType[] _businessPermissionTypes;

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
    return PermissionType.CONTAINER_ITEM;
  }

  @Override
  public PermissionType[] getBusinessPermissionTypes() {
    // Returns a copy so callers cannot change the array held by the constant; UNDEFINED still
    // yields null, while the two-argument constants yield an empty array.
    return _businessPermissionTypes == null ? null : _businessPermissionTypes.clone();
  }

  @Override
  public Object getId() {
    return name();
  }

  @Override
  public String getName() {
    return name();
  }

  @Override
  public String[] getTranslatableAttributeNames() {
    return new String[]{"title", "description"};
  }

  @Override
  public AuthorizationPermission getParentAuthorizationPermission(
      @SuppressWarnings("unused") AuthorizationPermission currentAuthorizationPermission) {
    NopUtils.unused(currentAuthorizationPermission);
    return null;
  }

  private ItemPermission() {
  }
    
  private ItemPermission(String title, String description, Permission parent,
      PermissionType... businessPermissionTypes) {
    _title = title;
    _description = description;
    _parent = parent;
    _businessPermissionTypes = businessPermissionTypes;
  }

  private ItemPermission(String title, String description) {
    // The null binds to parent and the varargs part is left empty, so business types become a
    // zero-length array rather than null.
    this(title, description, null);
  }

}
