package com.lorlarix.footprints.core.domain.business;

/**
 * L version of an item definition; the items of a {@link ContainerL}.
 */
public class ItemL extends DefinitionL {

	private static final long serialVersionUID = 2270151402722658634L;

	public ItemL() {
	}
}
