/*
 * Groups a DefinitionL with its linked-template entries; the set starts empty, and the setter
 * keeps the caller's set by reference.
 */
package com.lorlarix.footprints.core.domain.business;

import java.util.HashSet;
import java.util.Set;

public class QuickTemplateL extends DefinitionL {

	private static final long serialVersionUID = 5218306581322495419L;
	private Set<QuickTemplateLinkL> _linkedTemplates = new HashSet<QuickTemplateLinkL>();

	public Set<QuickTemplateLinkL> getLinkedTemplates() {
		return _linkedTemplates;
	}

	public void setLinkedTemplates(Set<QuickTemplateLinkL> linkedTemplates) {
		_linkedTemplates = linkedTemplates;
	}

}
