package com.lorlarix.footprints.core.domain.business.helper;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LabelDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Helper class for services which manages FieldsDefinitions
 */
public final class FieldsDefinitionHelper
{
	/**
	 * Static-only utility; the private constructor prevents instances.
	 */
	private FieldsDefinitionHelper()
	{
		// nothing to do
	}

	/**
	 * Add FieldDefinitionVersions to DefinitionVersion
	 *
	 * @param definitionVersion FieldDefinitionVersions owner
	 * @param fieldDefinitionVersions FieldDefinitionVersions to add
	 */
	public static void addFieldDefinitionVersions(DefinitionVersion definitionVersion, Iterable<FieldDefinitionVersion> fieldDefinitionVersions)
	{
		for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions)
		{
			definitionVersion.addChildDefinitionVersion(fieldDefinitionVersion);
		}
	}

	/**
	 * Add FieldDefinitionVersion to DefinitionVersion
	 *
	 * @param definitionVersion FieldDefinitionVersion owner
	 * @param fieldDefinitionVersion FieldDefinitionVersion to add
	 */
	public static void addFieldDefinitionVersion(DefinitionVersion definitionVersion, FieldDefinitionVersion fieldDefinitionVersion)
	{
		definitionVersion.addChildDefinitionVersion(fieldDefinitionVersion);
	}

	/**
	 * Finds all definition FieldDefinitionVersion from given DefinitionVersion
	 *
	 * @param definitionVersion the DefinitionVersion
	 * @return Set of FieldDefinitionVersions
	 */
	public static Set<FieldDefinitionVersion> findFieldDefinitionVersions(DefinitionVersion definitionVersion)
	{
		return definitionVersion.<FieldDefinitionVersion>findToDefinitionVersions(FieldDefinitionVersion.class);
	}

	/**
	 * Returns the internal value string of the given value; throws if the value doesn't exist
	 * among the field's possible values. A null value or a field without possible values
	 * returns the given value unchanged.
	 *
	 * @param FieldDefinitionVersion fieldDefinition
	 * @param String fieldValue
	 * @return String
	 */
	public static String getInternalFieldValue(FieldDefinitionVersion fieldDefinition, String fieldValue)
	{
		// a null value is returned as is
		if (fieldValue != null)
		{
			Set<ValueDefinitionVersion> possibleValues = fieldDefinition.getPossibleValues();

			// A null or empty set of possible values means any text is accepted, and the input is
			// returned unchanged.
			if (possibleValues != null && possibleValues.size() > 0)
			{
				// look for the value, if it finds it, return the internal value, otherwise
				//   throw an exception
				for (ValueDefinitionVersion allowedvalue : possibleValues)
				{
					// check the external name
					String allowedExternalname = allowedvalue.getExternalName();
					// Matching is case-insensitive and the first match wins, in the set's
					// iteration order.
					if (allowedExternalname != null && allowedExternalname.equalsIgnoreCase(fieldValue))
					{
						// An external name match returns the stored value, but a label match below
						// returns the label's internal name instead.
						return allowedvalue.getValue().toString();
					}
					// or a label matching the value
					for (LabelDefinitionVersion label : allowedvalue.getLabels())
					{
						if (label.getValue() != null && label.getValue().equalsIgnoreCase(fieldValue))
						{
							return label.getInternalName();
						}
					}
				}
				// if the value never existed, throw an exception
				throw new FieldsDefinitionHelperException(FieldsDefinitionHelperErrorCode.NO_VALID_VALUE, new Object[]{fieldValue, fieldDefinition.getExternalName()});
			}
		}

		return fieldValue;
	}

	/**
	 * Returns the internal value strings of the given values; throws if a value doesn't exist.
	 * Used to set FieldArray Values.
	 *
	 * @param fieldDefinition field definition.
	 * @param fieldValues a list of field values.
	 * @return a list of field values joined by ','.
	 */
	public static String getInternalFieldValue(FieldDefinitionVersion fieldDefinition,
											   List<String> fieldValues)
	{
		// A null or empty list gives "". Any value that fails to resolve throws, so no partial
		// string is ever returned.
		String stringValue = "";

		if(fieldValues != null)
		{
			StringBuilder stringBuilder = new StringBuilder();
			for(String value : fieldValues)
			{
				stringBuilder.append(getInternalFieldValue(fieldDefinition, value));
				stringBuilder.append(",");
			}
			// strip the trailing separator, if any
			if(stringBuilder.length() > 0)
			{
				// Drops the trailing separator, so "1,2," becomes "1,2".
				stringValue = stringBuilder.toString().substring(0, stringBuilder.length() - 1) ;
			}
		}
		return stringValue;
	}

	/**
	 * Finds the internal name of the field that has the given field role.
	 *
	 * @param itemDefinitionVersion definition version.
	 * @param fieldRole field role for which the internal name should be found, can't be <code>null</code>.
	 * @return internal name of the field that has the given field role or <code>null</code> if it doesn't exist.
	 */
	public static String getFieldInternalNameByRole(ItemDefinitionVersion itemDefinitionVersion, FieldRole fieldRole) {
		// Validate.notNull throws NullPointerException with these messages before any lookup.
		Validate.notNull(itemDefinitionVersion, "Item definition ID could not be null");
		Validate.notNull(fieldRole, "Field role could not be null");

		FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(fieldRole);
		String internalName = null;
		// The result stays null when no field has the role.
		if(fieldDefinitionVersion != null) {
			internalName = fieldDefinitionVersion.getInternalName();
		}
		return internalName;
	}

}
