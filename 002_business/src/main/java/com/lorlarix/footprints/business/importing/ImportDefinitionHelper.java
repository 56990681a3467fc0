/*
 * Looks up definition versions for import code through the container definition service,
 * bracketing every service call with beginCacheAccess and endCacheAccess in a try/finally so the
 * cache access is closed even when the call throws. Field lookups by GUID take a status, with
 * ACTIVE as the shortcut; item lookups take the active version of a definition id, and role
 * lookups scan that version's fields for the first one whose role matches.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImportDefinitionHelper
{
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public FieldDefinitionVersion findActiveFieldDefinitionVersionByFieldDefinitionGuid(String fieldDefinitionGuid)
	{
		return findFieldDefinitionVersionByFieldDefinitionGuidAndStatus(fieldDefinitionGuid, DefinitionVersionStatus.ACTIVE);
	}

	public FieldDefinitionVersion findFieldDefinitionVersionByFieldDefinitionGuidAndStatus(String fieldDefinitionGuid, DefinitionVersionStatus definitionVersionStatus)
	{
		ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

		FieldDefinitionVersion retVersion = null;

		try
		{
			// The cast assumes the GUID names a field definition; any other version type throws
			// ClassCastException, and the finally block still runs.
			retVersion = (FieldDefinitionVersion) _containerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus(fieldDefinitionGuid, definitionVersionStatus);
		}
		finally
		{
			ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
		}

		return retVersion;
	}

	public ItemDefinitionVersion getActiveItemDefinitionVersion(Long definitionId)
	{
		return getActiveDefinitionVersion(definitionId);
	}

	/**
	 * Unchecked generic cast: the caller's target type is not checked here, so a mismatch shows up
	 * as a ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DefinitionVersion> T getActiveDefinitionVersion(Long definitionId)
	{
		ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

		T definitionVersion = null;

		try
		{
			definitionVersion = (T) _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
		}
		finally
		{
			ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
		}

		return definitionVersion;
	}

	/**
	 * Returns null both when no active item version exists and when no field has the role.
	 */
	public String findFieldNameByFieldRole(AggregateDynamicItem item, FieldRole fieldRole)
	{
		final FieldDefinitionVersion field = findFieldDefinitionVersionByFieldRole(item, fieldRole);

		if (field != null)
		{
			return field.getInternalName();
		}

		return null;
	}

	public FieldDefinitionVersion findFieldDefinitionVersionByFieldRole(AggregateDynamicItem item, FieldRole fieldRole)
	{
		return findFieldDefinitionVersionByFieldRole(item.getDefinitionId(), fieldRole);
	}

	public FieldDefinitionVersion findFieldDefinitionVersionByFieldRole(Long itemDefinitionId, FieldRole fieldRole)
	{
		ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

		ItemDefinitionVersion itemDefinitionVersion = null;

		try
		{
			itemDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(itemDefinitionId);
		}
		finally
		{
			ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
		}

		// With no active version there are no fields to search, so null is returned instead of
		// throwing.
		if (itemDefinitionVersion == null)
		{
			return null;
		}

		Set<FieldDefinitionVersion> fieldDefinitionVersions = itemDefinitionVersion.findFieldDefinitionVersions();
		// Roles are compared with ==, and the first match in the set's iteration order is
		// returned, so that order decides the result if several fields share a role.
		for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions)
		{
		    if (fieldDefinitionVersion.getFieldRole() == fieldRole)
		    {
		    	return fieldDefinitionVersion;
		    }
		}

		return null;
	}
}
