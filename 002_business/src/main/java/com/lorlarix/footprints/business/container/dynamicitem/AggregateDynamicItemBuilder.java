/*
 * Collects optional parts of an item through chained setters and assembles an AggregateDynamicItem
 * in build. Attachments, links, secondary links, journal notes, the quick template id and
 * appointment synchronization go straight into the wrapped AggregateDynamicItem.Builder. The id
 * and assignments are held here instead: build puts the id on the DynamicItem it creates, and sets
 * the assignments on the result afterwards.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;

/**
 * Builds an {@link AggregateDynamicItem} of an item definition from field values (by field name) and
 * optional dependencies; assignments are given per assignment field id.
 */
public class AggregateDynamicItemBuilder {

	private final AggregateDynamicItem.Builder _builder = new AggregateDynamicItem.Builder();

	private Long _id;

	/**
	 * Keyed by assignment field id; stays null unless assignments is called.
	 */
	private Map<Long, List<Assignment>> _assignments;

	public AggregateDynamicItemBuilder id(Long id) {
		_id = id;
		return this;
	}

	public AggregateDynamicItemBuilder assignments(Map<Long, List<Assignment>> assignmentsByFieldId) {
		_assignments = assignmentsByFieldId;
		return this;
	}

	public AggregateDynamicItemBuilder attachments(List<AttachmentInfo> attachments) {
		_builder.attachments(attachments);
		return this;
	}

	public AggregateDynamicItemBuilder links(LinksInfo links) {
		_builder.links(links);
		return this;
	}

	public AggregateDynamicItemBuilder secondaryLinks(List<SecondaryLink> secondaryLinks) {
		_builder.secondaryLinks(secondaryLinks);
		return this;
	}

	public AggregateDynamicItemBuilder journalNotes(Collection<JournalNote> journalNotes) {
		// A null collection is passed on as null; any other collection is copied into a new list.
		_builder.journalNotes(journalNotes == null ? null : new ArrayList<JournalNote>(journalNotes));
		return this;
	}

	public AggregateDynamicItemBuilder quickTempalteId(Long quickTemplateId) {
		_builder.quickTempalteId(quickTemplateId);
		return this;
	}

	public AggregateDynamicItemBuilder synchronizeAppointments(boolean synchronizeAppointments) {
		_builder.synchronizeAppointments(synchronizeAppointments);
		return this;
	}

	/**
	 * The values are copied, so the built item never shares its value map with the caller.
	 */
	public AggregateDynamicItem build(ItemDefinitionVersion itemDefinitionVersion, Map<String, Object> values, boolean initNullObjects) {
		// The item gets the definition id of the version, not the version's own id.
		DynamicItem item = new DynamicItem(itemDefinitionVersion.getDefinition().getId());
		item.setId(_id);
		// A null values map throws NullPointerException here.
		item.setDynamicFieldValuesByFieldName(new HashMap<String, Object>(values));
		AggregateDynamicItem result = _builder.build(item, initNullObjects);
		// Without assignments, the result keeps whatever assignment map the wrapped builder gave
		// it.
		if (_assignments != null) {
			result.setAssignmentsMap(_assignments);
		}
		return result;
	}

}
