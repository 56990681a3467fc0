/*
 * Describes a link from one quick template to another, stored as keyed values on a
 * DefinitionVersion: link type id and name, the target template's GUID and the target template's
 * name. Like a quick template, its constructor creates its own QUICK_TEMPLATE_LINK Definition and
 * gives both definition and version fresh UUIDs. All four getters read through getRequiredValue.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.QuickTemplateLinkConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

public class QuickTemplateLinkDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = 3929188032369732932L;

	public QuickTemplateLinkDefinitionVersion() {
		Definition definition = new Definition();
		definition.setDefinitionType(DefinitionType.QUICK_TEMPLATE_LINK);
		definition.setGuid(UuidUtils.generateUuid());
		setDefinition(definition);
		setGuid(UuidUtils.generateUuid());

	}

	@Override
	public Class<QuickTemplateLinkConfigurationSettings> getSettingKeyClass() {

		return QuickTemplateLinkConfigurationSettings.class;
	}

	public void setLinktypeId(Long linkTypeId) {
		// The key is spelled "linktypeId" with a lower-case t, and the getter reads that exact
		// spelling.
		updateValue(
				"linktypeId",
				linkTypeId);
	}

	public Long getLinktypeId() {
		return getRequiredValue(
				"linktypeId",
				Long.class);
	}

	public void setToQuickTemplateDefinitionGuid(
			String toQuickTemplateDefinitionGuid) {
		updateValue(
				"toQuickTemplateDefinitionGuid",
				toQuickTemplateDefinitionGuid);
	}

	public String getToQuickTemplateDefinitionGuid() {
		return getRequiredValue(
				"toQuickTemplateDefinitionGuid",
				String.class);
	}

	public String getLinkTypeName() {
		return getRequiredValue("linkTypeName", String.class);

	}

	public void setLinkTypeName(String linkTypeName) {
		updateValue("linkTypeName", linkTypeName);
	}

	public String getLinkTemplateName() {
		return getRequiredValue(
				"linkTemplateName", String.class);

	}

	public void setLinkTemplateName(String templateName) {
		updateValue("linkTemplateName", templateName);

	}
}
