/*
 * Represents an item of a given definition whose field values live in a map keyed by field name.
 * Date values are turned into Joda DateTime objects by a UTC-configured Jadira mapper whenever
 * they enter through either setter, and the typed getters cast the stored values back out. Soft
 * deletion records an ID, with 0 as both the starting value and the value undelete restores.
 * Equality covers the value map and the definition ID but not the item ID.
 */
package com.lorlarix.footprints.core.domain;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.audittrail.Auditable;
import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.jadira.usertype.dateandtime.joda.columnmapper.TimestampColumnDateTimeMapper;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

@Auditable
public class DynamicItem implements DomainObject, SoftDeletableObject, Lockable, Cloneable {

	private static final long serialVersionUID = 4986349990436173358L;
	private static final Log LOG = LogFactory.getLog();

	private Long _id;
	private Long _definitionId;
	private boolean _isNew;
	private Long _softDeleteId = 0L;
	private Map<String, Object> _dynamicFieldValuesByFieldName = new HashMap<String, Object>();

	public DynamicItem() {

	}

	public DynamicItem(Long definitionId) {
		_definitionId = definitionId;
	}

	/**
	 * Copies the map itself but shares its values, and leaves the new-item flag false whatever the
	 * original's value.
	 */
	public DynamicItem(DynamicItem original) {

		Map<String, Object> clonedValues = new HashMap<String, Object>();
		clonedValues.putAll(original.getDynamicFieldValuesByFieldName());

		_definitionId = original.getDefinitionId();
		_id = original.getId();
		_softDeleteId = original.getSoftDeleteId();
		_dynamicFieldValuesByFieldName = clonedValues;
	}

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public Long getDefinitionId() {
		return _definitionId;
	}

	public void setDefinitionId(Long definitionId) {
		_definitionId = definitionId;
	}

	public boolean isNew() {
		return _isNew;
	}

	public void setIsNew(boolean isNew) {
		_isNew = isNew;
	}

	public Long getSoftDeleteId() {
		return _softDeleteId;
	}

	public void setSoftDeleteId(Long softDeleteId) {
		this._softDeleteId = softDeleteId;
	}

	/**
	 * A null or empty map is ignored and the current map kept. Otherwise Date entries are replaced
	 * in the caller's map itself, and that map becomes this item's storage, so later changes by
	 * the caller show through here.
	 */
	public void setDynamicFieldValuesByFieldName(Map<String, Object> dynamicFieldValuesByFieldName) {

		if (MapUtils.isNotEmpty(dynamicFieldValuesByFieldName)) {

			for (Map.Entry<String, Object> entry : dynamicFieldValuesByFieldName.entrySet()) {

				if (entry.getValue() != null && (entry.getValue() instanceof Date)) {

					entry.setValue(getDateTimeDynamicFieldValue((Date) entry.getValue()));
				}
			}

			_dynamicFieldValuesByFieldName = dynamicFieldValuesByFieldName;
		}
	}

	public Map<String, Object> getDynamicFieldValuesByFieldName() {
		return _dynamicFieldValuesByFieldName;
	}

	public Object getDynamicFieldValue(String name) {
		return _dynamicFieldValuesByFieldName.get(name);
	}

	/**
	 * A null value is still stored, so the name becomes a key mapped to null.
	 */
	public void setDynamicFieldValue(String name, Object value) {

		if (value != null && (value instanceof Date)) {

			_dynamicFieldValuesByFieldName.put(name, getDateTimeDynamicFieldValue((Date) value));

		} else {

			_dynamicFieldValuesByFieldName.put(name, value);
		}
	}

	/**
	 * Converts a java.util.Date value into a DateTime, reading it as UTC on
	 * both the database and the Java side.
	 */
	private DateTime getDateTimeDynamicFieldValue(Date value) {

		if (value != null) {

			return getDateTime(value);
		}

		return null;
	}

	private DateTime getDateTime(Date value) {

		// A new mapper is made per call; the Timestamp carries the Date's epoch milliseconds, and
		// the mapper is set to UTC as both its Java and database zone.
		TimestampColumnDateTimeMapper mapper = new TimestampColumnDateTimeMapper();
		mapper.setJavaZone(DateTimeZone.UTC);
		mapper.setDatabaseZone(DateTimeZone.UTC);

		return mapper.fromNonNullValue(new Timestamp(value.getTime()));
	}

	/**
	 * Returns null for an absent name and throws ClassCastException if the stored value is not a
	 * Long.
	 */
	public Long getNumberValueByName(String name) {
		return (Long) getDynamicFieldValue(name);
	}

	public DateTime getDateTimeValueByName(String name) {

		Object dateTime = getDynamicFieldValue(name);
		DateTime date = null;

		if (dateTime != null) {

			// Date-only values are widened through DateTimeZoneUtils; any other non-null value is
			// cast, so a value that is neither LocalDate nor DateTime throws ClassCastException.
			if (dateTime instanceof LocalDate) {

				date = DateTimeZoneUtils.convertLocalDateToDateTime((LocalDate) dateTime);

			} else {

				date = (DateTime) dateTime;
			}
		}

		return date;
	}

	public String getTextValueByName(String name) {
		return (String) getDynamicFieldValue(name);
	}

	@Override
	public void softDelete(Long softDeleteId) {
		_softDeleteId = softDeleteId;
	}

	@Override
	public void undelete() {
		_softDeleteId = 0L;
	}

	/**
	 * The values are copied into a new map. If that copy is empty, the setter ignores it, and the
	 * clone keeps its own new empty map.
	 */
	@Override
	public DynamicItem clone() {
		DynamicItem dynamicItem = null;

		try {
			dynamicItem = (DynamicItem) super.clone();
			dynamicItem.setDefinitionId(this._definitionId);
			dynamicItem.setId(this._id);
			dynamicItem.setSoftDeleteId(this._softDeleteId);
			// super.clone copied the reference to the original map, so this fresh map is needed
			// before the setter call: with an empty source the setter does nothing, and without
			// this line both objects would share one map.
			dynamicItem._dynamicFieldValuesByFieldName = new HashMap<String, Object>();
			dynamicItem.setDynamicFieldValuesByFieldName(Maps.newHashMap(this._dynamicFieldValuesByFieldName));

		} catch (CloneNotSupportedException ex) {

			LOG.debug("Clone is not supported for DynamicItem.");
		}

		return dynamicItem;
	}

	@Override
	public boolean equals(final Object obj) {

		if (obj == null) {

			return false;
		}

		if (this == obj) {

			return true;
		}

		if (obj instanceof DynamicItem) {

			DynamicItem theOther = (DynamicItem) obj;

			// Two items with the same definition and field values are equal even when their IDs or
			// soft-delete IDs differ.
			return new EqualsBuilder()
			.append(_dynamicFieldValuesByFieldName, theOther._dynamicFieldValuesByFieldName)
			.append(_definitionId, theOther._definitionId)
			.isEquals();
		}

		return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(_dynamicFieldValuesByFieldName)
		.append(_definitionId)
		.toHashCode();
	}

	@Override
	public String toString() {

		return new ReflectionToStringBuilder(this).toString();
	}

	@Override
	public DomainObjectLock getLockObject() {

		return new DynamicItemLock(getDefinitionId(), getId(), "", "");
	}
}
