/*
 * Contract for turning an ItemFilter into the set of matching calendar Items.
 */
package com.lorlarix.footprints.business.calendar.dao.query;

import com.lorlarix.footprints.business.calendar.model.filter.ItemFilter;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;

import java.util.Set;

public interface ItemFilterProcessor
{
	Set<Item> processFilter(ItemFilter filter);
}
