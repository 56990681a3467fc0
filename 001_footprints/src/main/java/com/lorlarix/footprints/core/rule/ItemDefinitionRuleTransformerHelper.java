package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class ItemDefinitionRuleTransformerHelper {

	/**
	 * Returns the STATUS field name of this item definition version.
	 * null if no single status field specified.
	 * @param itemDefinition item definition version to inspect
	 * @return status field name
	 */
	public String getStatusFieldName(ItemDefinitionVersion itemDefinition)
	{
		// Throws NullPointerException with this message on null input.
		Validate.notNull(itemDefinition, "Item definition cannot be null.");

		List<String> statusFieldNames = getItemFieldNameByRole(itemDefinition,FieldRole.STATUS);

		String statusFieldName = null;
		// Zero or several STATUS fields both give null, so callers cannot tell those cases apart.
		if(statusFieldNames.size() == 1)
		{
			statusFieldName = statusFieldNames.get(0);
		}
		return statusFieldName;
	}

    /**
     * Names come in the order findFieldDefinitionVersions returns them. The list is empty when no
     * field has the role.
     */
    private List<String> getItemFieldNameByRole(ItemDefinitionVersion itemDefinitionVersion, final FieldRole fieldRole) {
        return itemDefinitionVersion.findFieldDefinitionVersions().stream()
                .filter(i -> i.getFieldRole() == fieldRole)
                .map(DefinitionVersion::getInternalName)
                .collect(Collectors.toList());
    }

}
