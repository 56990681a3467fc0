/*
 * Static finders that choose a role's permission state for one element from a collection of
 * PermissionStates. Each search builds an example state and scans the collection with compareTo,
 * keeping the first match or all matches. The element finders step from the most specific example,
 * such as one bound to an element id, toward broader defaults and stop at the first hit. Specific
 * entries therefore shadow defaults, and null means no level matched.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.security.permission.ComplexPermissionStates;
import com.lorlarix.footprints.core.security.permission.DefinitionPermissionStates;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionStatesComparisonMode;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.security.permission.PermissionTypeStates;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class SecurityHelper {

	private static final Log LOG = LogFactory.getLog();

	private SecurityHelper() {

	}

	/**
	 * Keeps every state whose compareTo against the example is true, in collection order; empty
	 * input gives an empty list. The cast is unchecked, so a matching state that is not really a T
	 * fails only where it is later used as T. The result is a fresh LinkedList that callers may
	 * extend, as findDefaultItemBusinessPermissionStates does.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends PermissionStates<Permission>> List<T> findPermissionsByExample(
			Collection<? extends PermissionStates<Permission>> rolePermissions,
			T example, PermissionStatesComparisonMode... modes) {
		List<T> states = new LinkedList<T>();
		for (PermissionStates<Permission> permissionStates : rolePermissions) {
			if (permissionStates.compareTo(example, modes)) {
				states.add((T) permissionStates);
			}
		}
		return states;
	}

	/**
	 * Returns the first match in iteration order, or null; for an unordered collection with
	 * several matches, which one wins is not fixed.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends PermissionStates<? extends Permission>> T findPermissionByExample(
			Collection<? extends PermissionStates<Permission>> rolePermissions,
			T example, PermissionStatesComparisonMode... modes) {
		for (PermissionStates<Permission> permissionStates : rolePermissions) {
			if (permissionStates.compareTo(example, modes)) {
				return (T) permissionStates;
			}
		}
		return null;
	}

	/**
	 * Looks up the CONTAINER_ITEM state by definition id first, then by subtype name as key with a
	 * null value, then through the broader defaults of findComplexPermissionState.
	 */
	public static PermissionStates<Permission> findItemPermissionState(
			List<PermissionStates<Permission>> rolePermissions,
			ItemDefinitionVersion itemDefinitionVersion) {
		Definition itemDefinition = itemDefinitionVersion.getDefinition();
		return findComplexPermissionState(rolePermissions,
				PermissionType.CONTAINER_ITEM,
				itemDefinition.getId(),
				itemDefinition.getDefinitionSubtype().getName(),
				null);
	}

	/**
	 * Tries the state bound to ownerId with the permission name as key. Otherwise it falls back to
	 * the chain without an element id, keyed by permission name with itemTypeName as value.
	 */
	public static PermissionStates<Permission> findItemBusinessPermissionState(
			List<PermissionStates<Permission>> rolePermissions, Long ownerId,
			Permission permission, PermissionType businessType,
			String itemTypeName) {
		
		ComplexPermissionStates<Permission> state = findPermissionByExample(rolePermissions,
				ComplexPermissionStates.valueOf(businessType, ownerId, permission.name()),
			PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES);
		if (state != null) {
			return state;
		}
		
		return findComplexPermissionState(rolePermissions,
				businessType, permission.name(), itemTypeName);
	}

	/**
	 * Returns states matched with a null owner and specific to itemTypeName first, then general
	 * states (those with an empty value) whose key has no specific entry. Example: general states
	 * for keys A and B plus a specific one for A give the specific A followed by the general B.
	 */
	public static List<PermissionStates<Permission>> findDefaultItemBusinessPermissionStates(
			List<PermissionStates<Permission>> rolePermissions,
			PermissionType businessPermissionType, String itemTypeName) {
		List<ComplexPermissionStates<Permission>> allDefaultPermissions = findPermissionsByExample(rolePermissions,
				ComplexPermissionStates.valueOf(businessPermissionType, null),
				PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES,
				PermissionStatesComparisonMode.SKIP_IGNORE_DEFAULT_LONG_VALUE);

		List<PermissionStates<Permission>> defaultItemBusinessPermissions = findPermissionsByExample(allDefaultPermissions,
				ComplexPermissionStates.valueOf(businessPermissionType, null, null, itemTypeName),
				PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES);

		// if state is not listed for specific item type look for general
		// state.
		for (ComplexPermissionStates<Permission> permissionStates : allDefaultPermissions) {
			
			if (permissionStates.getPermissionType() == businessPermissionType && PermissionTypeStates.isEmpty(permissionStates.getValue()) ){
				
				// Looks only in the specific list for the same key and itemTypeName; a hit means
				// the key is already covered.
				ComplexPermissionStates<Permission> moreConcreteState = findPermissionByExample(defaultItemBusinessPermissions,
						ComplexPermissionStates.valueOf(businessPermissionType, null, permissionStates.getKey(), itemTypeName),
						PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES);

				if (moreConcreteState == null){
					defaultItemBusinessPermissions.add(permissionStates);
				}
			}
		}

		return defaultItemBusinessPermissions;
	}


	/**
	 * Takes the item type name from the parent item definition's subtype and the field's
	 * definition id; each link in those chains must be non-null.
	 */
	public static ComplexPermissionStates<Permission> findFieldPermissionState(
			Collection<? extends PermissionStates<Permission>> permissions,
			FieldDefinitionVersion fieldDefinitionVersion) {
		String itemTypeName = fieldDefinitionVersion
				.getParentItemDefinitionVersion().getDefinition()
				.getDefinitionSubtype().getName();
		Long fieldDefinitionId = fieldDefinitionVersion.getDefinition()
				.getId();
		return findFieldPermissionState(permissions, fieldDefinitionId,
				itemTypeName, fieldDefinitionVersion.getFieldRole());
	}

	/**
	 * Falls back from the node's definition id to the entry under element id -1L, and returns null
	 * if neither matches.
	 */
	public static DefinitionPermissionStates<Permission> findCategoryTreePermissionState(
			Collection<? extends PermissionStates<Permission>> permissions,
			CategoryTreeNodeDefinitionVersion categoryTreeNodeDefinitionVersion) {

		Long defId = categoryTreeNodeDefinitionVersion.getDefinition().getId();

		DefinitionPermissionStates<Permission> state = findPermissionByExample(
				permissions,
				DefinitionPermissionStates.valueOf(
						PermissionType.CATEGORY_TREE, defId),
				PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES);
		if (state != null) {
			return state;
		}

		return findPermissionByExample(permissions,
				DefinitionPermissionStates.valueOf(
						PermissionType.CATEGORY_TREE, -1L),
				PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES);
	}

	/**
	 * The key is the role's enum name, or null when fieldRole is null; the item type name becomes
	 * the value.
	 */
	public static ComplexPermissionStates<Permission> findFieldPermissionState(
			Collection<? extends PermissionStates<Permission>> permissions,
			Long fieldDefinitionId, String itemTypeName, FieldRole fieldRole) {

		String fieldRoleStr = null;
		if (fieldRole != null) {
			fieldRoleStr = fieldRole.name();
		}

		return findComplexPermissionState(permissions, PermissionType.FIELD,
				fieldDefinitionId, fieldRoleStr, itemTypeName);
	}
	
	/**
	 * The element-id lookup uses IGNORE_EMPTY_VALUES; only when it misses does the id-free
	 * key/value chain run.
	 */
	public static ComplexPermissionStates<Permission> findComplexPermissionState(
			Collection<? extends PermissionStates<Permission>> permissions,
			PermissionType permissionType, Long elementId, String key,
			String value) {

		ComplexPermissionStates<Permission> state = findPermissionByExample(permissions, ComplexPermissionStates.valueOf(permissionType, elementId),
				PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES);
		if (state != null) {
			return state;
		}

		return findComplexPermissionState(permissions, permissionType, key, value);
	}


	/**
	 * These four lookups pass no comparison modes; if the type-wide default in step 4 is absent,
	 * the result is null.
	 */
	public static ComplexPermissionStates<Permission> findComplexPermissionState(
			Collection<? extends PermissionStates<Permission>> permissions,
			PermissionType permissionType, String key,
			String value) {

		// look for the most concrete permission states first

		// 1. states defined for both key and value
		ComplexPermissionStates<Permission> state = findPermissionByExample(permissions, ComplexPermissionStates.valueOf(permissionType,  null, key, value));
		if (state != null) {
			return state;
		}

		// 2. element id is not defined try to find by state values
		state = findPermissionByExample(permissions, ComplexPermissionStates.valueOf(permissionType,  null, key));
		if (state != null) {
			return state;
		}

		// 3. state is not defined for particular item and field -
		// look for state defined for Item Type
		state = findPermissionByExample(permissions,ComplexPermissionStates.valueOf(permissionType,  null, null, value));
		if (state != null) {
			return state;
		}
		
		// 4. no specific states defined for particular item and field
		// look for default permission for all items
		state = findPermissionByExample(permissions, ComplexPermissionStates.valueOf(permissionType,  null));
		return state;
	}


}
