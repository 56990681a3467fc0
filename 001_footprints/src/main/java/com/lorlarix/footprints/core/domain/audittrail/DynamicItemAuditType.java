/*
 * Two kinds of dynamic item creation: new, or from a template.
 */
package com.lorlarix.footprints.core.domain.audittrail;

public enum DynamicItemAuditType {
	CREATE_NEW_ITEM, CREATE_NEW_ITEM_FROM_TEMPLATE
}
