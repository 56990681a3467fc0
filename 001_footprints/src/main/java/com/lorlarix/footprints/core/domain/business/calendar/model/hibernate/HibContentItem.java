/*
 * Shared base for content entities; it adds nothing to HibItem beyond the ContentItem type.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.ContentItem;

/**
 * Base of the content entities.
 */
public abstract class HibContentItem extends HibItem implements ContentItem {

    private static final long serialVersionUID = 1L;
}
