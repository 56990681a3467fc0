package com.lorlarix.footprints.core.domain.business;

/**
 * Business logic utility operations for item definition entity.
 */
public final class ItemDefinitionVersionHelper {

	/**
	 * Default private constructor.
	 */
	private ItemDefinitionVersionHelper() {
		super();
	}
	
	/**
	 * Determine a field GUID whether it is connected to link control or not.
	 * @param definitionVersion the item definition version entity.
	 * @param guid the field GUID.
	 * @return true if GUID is connected to link control otherwise false.
	 */
	public static boolean isFieldConnectedToLinkControlByGuid(ItemDefinitionVersion definitionVersion, String guid) {
		// A null definition version is reported as not connected. The search stops at the first
		// link type holder in any view whose connected fields contain the GUID.
		if (definitionVersion != null) {
			for (ViewDefinitionVersion viewVersion : definitionVersion.findViewDefinitionVersions()) {
				for (LinkControlDefinitionVersion linkControlVersion : viewVersion.findLinkControlDefinitionVersions()) {
					for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkControlVersion.getLinkTypeHolderDefinitionVersions()) {
						if (linkTypeHolderDefinitionVersion.getConnectedFields().contains(guid)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
