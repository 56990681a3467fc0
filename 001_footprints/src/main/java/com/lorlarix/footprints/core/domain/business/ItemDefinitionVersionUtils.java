package com.lorlarix.footprints.core.domain.business;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Helpers over item definitions and their fields.
 */
public final class ItemDefinitionVersionUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private ItemDefinitionVersionUtils() {
	}

	/**
	 * The value an empty field holds: "" for text and single choice fields, an empty set for
	 * multi-select fields and null for the others.
	 */
	public static Object getEmptyValueForFieldType(FieldType fieldType) {
		if (fieldType == null) {
			return null;
		}
		switch (fieldType) {
			case TEXTFIELD:
			case TEXTAREA:
			case HTMLEDITOR:
			case HTMLFIELD:
			case COMBO:
				return "";
			case MULTISELECT:
				return new HashSet<Object>();
			default:
				return null;
		}
	}

	public static Object getEmptyValueForField(FieldDefinitionVersion field) {
		return field == null ? null : getEmptyValueForFieldType(field.getFieldType());
	}

	/**
	 * Parses the field dependencies of a value, a JSON object that maps each dependent field's
	 * definition guid to the internal names of its values allowed under this value (e.g.
	 * {"guid":["a","b"]}). Blank text gives an empty map.
	 */
	public static Map<String, Collection<String>> parseFieldDependencies(String fieldDependencies) {
		if (StringUtils.isBlank(fieldDependencies)) {
			return new LinkedHashMap<String, Collection<String>>();
		}
		try {
			return MAPPER.readValue(fieldDependencies, new TypeReference<LinkedHashMap<String, Collection<String>>>() {
			});
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid field dependencies: " + fieldDependencies, e);
		}
	}

	/**
	 * True when a link control of one of the item's views lists the field among its connected
	 * fields (a comma separated list of field definition guids).
	 */
	public static boolean isFieldConnectedToLinkControlByGuid(ItemDefinitionVersion itemDefinitionVersion, String fieldDefinitionGuid) {
		return ItemDefinitionVersionHelper.isFieldConnectedToLinkControlByGuid(itemDefinitionVersion, fieldDefinitionGuid);
	}
}
