/*
 * Lists the kinds of link an association between definition versions can carry.
 */
package com.lorlarix.footprints.core.domain.business;

public enum AssociationType {
	LINK_TYPE,
    MASTER_CONTACT,
    CONTAINER_LEVEL_LINK,
    ITEM_LEVEL_LINK;
}
