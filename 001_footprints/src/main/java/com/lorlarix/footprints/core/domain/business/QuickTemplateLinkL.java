/*
 * Adds nothing to DefinitionL; QuickTemplateL holds a set of these.
 */
package com.lorlarix.footprints.core.domain.business;

public class QuickTemplateLinkL extends DefinitionL {

	private static final long serialVersionUID = 5671228838394851031L;

}
