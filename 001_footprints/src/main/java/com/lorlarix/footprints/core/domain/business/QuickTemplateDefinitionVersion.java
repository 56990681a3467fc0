/*
 * Models a quick template version stored as a DefinitionVersion. Value and link children are
 * attached through addChildDefinitionVersion and read back by class through
 * findToDefinitionVersions. The constructor builds its own QUICK_TEMPLATE Definition. View
 * definition GUIDs are kept as one comma-joined string. getFieldValuesByFieldInternalName folds
 * the value children into a map from internal name to either one value or a set of values.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.settings.QuickTemplateConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class QuickTemplateDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = 7706578179303355998L;

	/**
	 * Each construction generates two fresh UUIDs, one for the new definition and one for this
	 * version, so separately built instances don't share GUIDs unless they are set afterwards.
	 */
	public QuickTemplateDefinitionVersion() {
		Definition definition = new Definition();
		definition.setDefinitionType(DefinitionType.QUICK_TEMPLATE);
		definition.setGuid(UuidUtils.generateUuid());
		setDefinition(definition);
		setGuid(UuidUtils.generateUuid());

	}

	@Override
	public Class<QuickTemplateConfigurationSettings> getSettingKeyClass() {
		return QuickTemplateConfigurationSettings.class;
	}

	public Long getAdvancedActionId() {
		return getValue("advancedActionId", Long.class);
	}

	public void setAdvancedActionId(Long advancedAction) {
		updateValue("advancedActionId", advancedAction);
	}

	public void setViewDefinitionGuids(List<String> views) {
		// For example, ["a","b"] is stored as "a,b" and an empty list as ""; a GUID that contains
		// a comma would come back as two entries.
		String list = StringUtils.join(views, ",");
		updateValue("viewDefinitionGuids", list);
	}

	/**
	 * Returns a new mutable list, empty when the stored string is null or empty; "a,,b" splits
	 * into "a", "" and "b".
	 */
	public List<String> getViewDefinitionGuids() {
		List<String> viewDefinitionGuids = new ArrayList<String>();
		String list = getValue("viewDefinitionGuids", String.class);
		if (StringUtils.isNotEmpty(list)) {
			String[] guids = list.split(",");
			for (String guid : guids) {
				viewDefinitionGuids.add(guid);
			}
		}
		return viewDefinitionGuids;
	}

	public Set<QuickTemplateValueDefinitionVersion> findValueDefinitionVersions() {
		return findToDefinitionVersions(QuickTemplateValueDefinitionVersion.class);
	}

	public void addValueDefinitionVersions(Iterable<QuickTemplateValueDefinitionVersion> valueDefinitionVersions) {
		for (QuickTemplateValueDefinitionVersion valueDefinitionVersion : valueDefinitionVersions) {
			addValueDefinitionVersion(valueDefinitionVersion);
		}
	}

	public void addValueDefinitionVersion(QuickTemplateValueDefinitionVersion valueDefinitionVersion) {
		addChildDefinitionVersion(valueDefinitionVersion);
	}

	/**
	 * Children ("status","A"), ("status","B") and ("owner","X") give status -> {"A","B"} and owner
	 * -> "X". Two equal values collapse into a one-element set. A previous value that is itself a
	 * collection is merged element by element. A stored null counts as absent, so the next child
	 * of the same name replaces it.
	 */
	public Map<String, Object> getFieldValuesByFieldInternalName() {
		Map<String, Object> valuesByFieldName = new HashMap<String, Object>();

		Set<QuickTemplateValueDefinitionVersion> values = findValueDefinitionVersions();
		for (QuickTemplateValueDefinitionVersion value : values) {
			String field = value.getInternalName();
			if (valuesByFieldName.get(field) == null) {
				valuesByFieldName.put(field, value.getValue());
			} else {
				Set<Object> valuesSet = Sets.newHashSet();
				valuesSet.add(value.getValue());
				Object prevValue = valuesByFieldName.get(field);
				if (prevValue instanceof Collection) {
					valuesSet.addAll((Collection<?>) prevValue);
				} else {
					valuesSet.add(prevValue);
				}
				valuesByFieldName.put(field, valuesSet);
			}
		}
		return valuesByFieldName;

	}

	/**
	 * Scans the value children and returns the first match in set iteration order, or null if none
	 * matches; a null argument throws once any value exists.
	 */
	public QuickTemplateValueDefinitionVersion findValueByFieldDefinitionGuid(String fieldDefinitionGuid) {
		Set<QuickTemplateValueDefinitionVersion> values = findValueDefinitionVersions();
		for (QuickTemplateValueDefinitionVersion value : values) {
			if (fieldDefinitionGuid.equals(value.getFieldDefinitionGuid())) {
				return value;
			}

		}
		return null;
	}

	public Set<QuickTemplateLinkDefinitionVersion> findLinkedQuickTemplates() {
		return findToDefinitionVersions(QuickTemplateLinkDefinitionVersion.class);
	}

	public void addLinkedTemplate(QuickTemplateLinkDefinitionVersion linkedQuickTemplate) {
		addChildDefinitionVersion(linkedQuickTemplate);
	}

	/**
	 * Adds each link in list order through the single-link overload.
	 */
	public void addLinkedTemplate(List<QuickTemplateLinkDefinitionVersion> linkedQuickTemplates) {
		for (QuickTemplateLinkDefinitionVersion template : linkedQuickTemplates) {
			addLinkedTemplate(template);
		}
	}

	@Override
	public boolean isValidationRequired() {
		// Validation is always required for quick templates.
		return true;
	}

}
