/*
 * Kinds of definition element where a publishing problem can be located.
 */
package com.lorlarix.footprints.core.domain.business;

public enum PublishingErrorLocation 		  {
	FORM, RULE, TEMPLATE, FIELD, FIELD_DEPENDENCIES, EXTERNAL_ITEM_MAPPING, EXTERNAL_FIELD_MAPPING, LINK, WORKFLOW, QUICK_TEMPLATE, ITEM_DEFINITION_VERSION, UNKNOWN
}
