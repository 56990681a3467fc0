/*
 * Maps each portable domain class to the root element name used for its porting document, and back
 * again. A static table filled once at class load serves both directions: getRootElement looks up
 * by class, and getDomainClass scans the entries for a matching name. A lookup that finds nothing
 * throws a DefinitionServiceException rather than returning null.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TemplatePackage;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;

import java.util.HashMap;
import java.util.Map;

public final class SystemPortingMapper {
	/**
	 * Filled only in the static block below and never changed afterwards; the six names are
	 * distinct, so the reverse lookup can match at most one class.
	 */
	private static final Map<Class, String> ROOT_ELEMENTS_BY_CLASS = new HashMap<Class, String>();

	private SystemPortingMapper() {
	}

	static {
		ROOT_ELEMENTS_BY_CLASS.put(ConfigurationSetting.class, "ConfigurationSettings");
		ROOT_ELEMENTS_BY_CLASS.put(Team.class, "Teams");
		ROOT_ELEMENTS_BY_CLASS.put(Role.class, "Roles");
		ROOT_ELEMENTS_BY_CLASS.put(TemplatePackage.class, "DefinitionDocuments");
		ROOT_ELEMENTS_BY_CLASS.put(ContainerDefinitionVersion.class, "containerDefinition");
		ROOT_ELEMENTS_BY_CLASS.put(ItemDefinitionVersion.class, "itemDefinition");
	}

	public static String getRootElement(Class clazz) {
		String rootElement = ROOT_ELEMENTS_BY_CLASS.get(clazz);
		if (rootElement == null) {
			throw new DefinitionServiceException(DefinitionServiceErrorCode.ROOT_ELEMENT_MISSING, new Object[] { clazz.getSimpleName() });
		}

		return rootElement;
	}

	public static Class getDomainClass(String nodeName) {
		for (Map.Entry<Class, String> entry : ROOT_ELEMENTS_BY_CLASS.entrySet()) {
			String value = entry.getValue();
			// The match is case-sensitive, and a null nodeName matches nothing and ends in the
			// UNSUPPORTED_IMPORT_CLASS exception; "Teams" returns Team.class, while "teams" fails.
			if (value.equals(nodeName)) {
				return entry.getKey();
			}
		}

		throw new DefinitionServiceException(DefinitionServiceErrorCode.UNSUPPORTED_IMPORT_CLASS, new Object[] { nodeName });
	}
}
