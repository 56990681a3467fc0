package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.templates.DateTimeAdapter;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * The DTO class representing a Search View entity. Objects of this type are
 * passed to the service level methods for the CRUD operations.
 * 
 */
@XmlRootElement(name = "searchView")
public class SearchView implements DomainObject, Comparable, Cloneable {

	/**
	 * Kept fixed so previously serialized views still deserialize after the class changes.
	 */
	private static final long serialVersionUID = -8751294398275306913L;
	
	private static final Log LOG = LogFactory.getLog();

	private Long _id;
	private String _name;
	private SearchQuery _searchQuery;
	private DateTime _dateCreated;
	private ApplicationUser _creator;
	private DateTime _dateUpdated;
	private ApplicationUser _updater;
	private Boolean _isShared;
	private Boolean _showInQuickMenu;
	private Boolean _isDefaultView;
	private String _description;
	private String _context;
	private Boolean _orFiltering;
	/**
	 * Starts as an empty list, so a new view's filter, group, sort and clone methods iterate over
	 * nothing rather than null.
	 */
	private List<SearchColumn> _showFields = new ArrayList<>();

	public SearchView() {

	}

	/**
	 * Sets only the default-view flag; every other field stays null, and show fields stay empty.
	 */
	public SearchView(Boolean isDefaultView) {
		this._isDefaultView = isDefaultView;
	}

	/**
	 * Gets the unique identifier of the record representing the Search View in the
	 * database. Unique identifier of record is meaningful only at persistence
	 * layers, i.e. it is not used for JAXB marshalling.
	 * 
	 * @return Returns the unique identifier.
	 */
	@Override
	@XmlTransient
	public Long getId() {
		return _id;
	}

	/**
	 * Sets the unique identifier of the record representing the Search View in the
	 * database.
	 * 
	 * @param id
	 *            The unique identifier to set.
	 */
	public void setId(Long id) {
		this._id = id;
	}

	/**
	 * Gets the name of the Search View.
	 * 
	 * @return Returns the name of the Search View.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Sets the name of the Search View.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this._name = name;
	}

	/**
	 * If this search view is default.
	 * 
	 * @return If is default view.
	 */
	public Boolean getIsDefaultView() {
		return _isDefaultView;
	}

	/**
	 * Set if this search view is by default.
	 * 
	 * @param isDefaultView
	 *            If is default.
	 */
	public void setIsDefaultView(Boolean isDefaultView) {
		this._isDefaultView = isDefaultView;
	}

	/**
	 * Gets the DTO object representing the Search Query.
	 * 
	 * @return Returns the Search Query.
	 */
	@XmlTransient
	public SearchQuery getSearchQuery() {
		return _searchQuery;
	}

	/**
	 * Sets the DTO object of the Search Query.
	 * 
	 * @param searchQuery
	 *            The search query to set.
	 */
	public void setSearchQuery(SearchQuery searchQuery) {
		this._searchQuery = searchQuery;
	}

	/**
	 * Gets the Date/Time which the Search View is created at.
	 * 
	 * @return Returns the Date/Time.
	 */
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	public DateTime getDateCreated() {
		return _dateCreated;
	}

	/**
	 * Sets the Date/Time which the Search View is created.
	 * 
	 * @param dateCreated
	 *            The Date/Time to set.
	 */
	public void setDateCreated(DateTime dateCreated) {
		this._dateCreated = dateCreated;
	}

	/**
	 * Gets the user who has created the Search View.
	 * 
	 * @return Returns the user who created the Search View.
	 */
	@XmlTransient
	public ApplicationUser getCreator() {
		return _creator;
	}

	/**
	 * Sets the user who created the Search View.
	 * 
	 * @param creator
	 *            The user to set.
	 */
	public void setCreator(ApplicationUser creator) {
		this._creator = creator;
	}

	/**
	 * Gets the flag to specify whether the Search View is shared among other
	 * users or not.
	 * 
	 * @return Returns true if the Search View is shared among other users
	 *         otherwise false.
	 */
	public Boolean getIsShared() {
		return _isShared;
	}

	/**
	 * Sets the flag of the Search View specifying whether the Search View is shared
	 * among other users or not.
	 * 
	 * @param isShared
	 *            The value to set
	 */
	public void setIsShared(Boolean isShared) {
		this._isShared = isShared;
	}

	/**
	 * Gets the instances of the fields the will be shown in the show part.
	 * 
	 * @return Returns the list of Search View Fields.
	 */
	public List<SearchColumn> getShowFields() {
		// Returns the live list, not a copy. Caller changes reach this view, and getGroupField and
		// getSortField reorder it in place.
		return _showFields;
	}

	/**
	 * Sets the instances of the fields the will be shown in the show part.
	 * 
	 * @param showFields
	 *            The list of Search View Fields to set.
	 */
	public void setShowFields(List<SearchColumn> showFields) {
		this._showFields = showFields;
	}

	/**
	 * Gets the description of the Search View.
	 * 
	 * @return Returns the description of the Search View.
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Sets the description of the Search View.
	 * 
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this._description = description;
	}

	/**
	 * Gets the context of the Search View.
	 * 
	 * @return Returns the context of the Search View.
	 */
	public String getContext() {
		return _context;
	}

	/**
	 * Sets the context of the Search View.
	 * 
	 * @param context
	 *            The context to set.
	 */
	public void setContext(String context) {
		this._context = context;
	}

	/**
	 * Gets the flag to specify whether the Search View is shown in the Quick
	 * menu or not.
	 * 
	 * @return Returns true if Search View is shown in the Quick menu otherwise
	 *         false.
	 */
	public Boolean getShowInQuickMenu() {
		return _showInQuickMenu;
	}

	/**
	 * Sets the value of the flag to specify whether the Search View is shown in
	 * the Quick menu.
	 * 
	 * @param showInQuickMenu
	 *            The value to set.
	 */
	public void setShowInQuickMenu(Boolean showInQuickMenu) {
		this._showInQuickMenu = showInQuickMenu;
	}

	/**
	 * Gets the Date/Time which the Search View is updated at.
	 * 
	 * @return Returns the Date/Time.
	 */
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	public DateTime getDateUpdated() {
		return _dateUpdated;
	}

	/**
	 * Sets the Date/Time which the Search View is updated at.
	 * 
	 * @param dateUpdated
	 *            The Date/Time to set.
	 */
	public void setDateUpdated(DateTime dateUpdated) {
		this._dateUpdated = dateUpdated;
	}

	/**
	 * Gets the user who has updated the Search View.
	 * 
	 * @return Returns the user who updated the Search View.
	 */
	@XmlTransient
	public ApplicationUser getUpdater() {
		return _updater;
	}

	/**
	 * Sets the user who updated the Search View.
	 * 
	 * @param updater
	 *            The user to set.
	 */
	public void setUpdater(ApplicationUser updater) {
		this._updater = updater;
	}

	/**
	 * Get the filter fields.
	 * 
	 * @return The filter fields.
	 */
	public List<SearchColumn> getFilters() {
		// Builds a new list in show-field order. It is empty when no column is a filter, and
		// adding to it does not change the view.
		List<SearchColumn> result = Lists.newArrayList();
		for (SearchColumn column : _showFields) {
			if (column.getIsFilteredField()) {
				result.add(column);
			}
		}
		return result;
	}

	/**
	 * Get the group field.
	 * 
	 * @return The group field.
	 */
	public Map<String, OrderType> getGroupField() {
		Map<String, OrderType> fields = new LinkedHashMap<String, OrderType>();
		// Sorts the stored list in place, so the map follows SearchColumn's natural order and
		// getShowFields sees the new order afterwards.
		Collections.sort(_showFields);
		for (SearchColumn column : _showFields) {
			// A null group flag counts as false. With a duplicate alias, the later column's order
			// wins but the key keeps the first position.
			if (Boolean.TRUE.equals(column.getIsGroupField())) {
				fields.put(column.getAlias(), column.getGroupOrder());
			}
		}
		return fields;
	}

	/**
	 * Get the sort fields.
	 * 
	 * @return The sort fields.
	 */
	public Map<String, OrderType> getSortField() {
		Map<String, OrderType> fields = new LinkedHashMap<String, OrderType>();
		// Sorts in place for the same reason as getGroupField: map insertion order then follows
		// column order.
		Collections.sort(_showFields);
		for (SearchColumn column : _showFields) {
			// A null sort flag counts as false. A duplicate alias keeps its first position but
			// takes the later column's order.
			if (Boolean.TRUE.equals(column.getIsSortField())) {
				fields.put(column.getAlias(), column.getSortOrder());
			}
		}
		return fields;
	}

	/**
	 * Get the flag to specify if or filtering should be used or not.
	 * 
	 * @return If or filtering.
	 */
	@XmlTransient
	public Boolean getOrFiltering() {
		return _orFiltering;
	}

	/**
	 * Sets the value of the flag to specify whether the Search View is filtered
	 * using OR operator.
	 * 
	 * @param orFiltering
	 *            The value to set.
	 */
	public void setOrFiltering(Boolean orFiltering) {
		this._orFiltering = orFiltering;
	}

	/**
	 * Overridden equals method. To see whether this
	 * object equals to the one passed through the parameter.
	 * 
	 * @param obj
	 *            The object that will be compared.
	 * @return True if this object is same as obj argument; false otherwise.
	 */
	@Override
	public final boolean equals(Object obj) {
		// Final so a subclass cannot make equality asymmetric. The identity check skips the field
		// comparison.
		return this == obj || (obj instanceof SearchView && isEquals((SearchView) obj));
	}

	/**
	 * Customized equals method to check if this object and the one passed
	 * in through the parameter are the same.
	 * 
	 * @param otherSv
	 *            The Search View instances that will be compared with this one.
	 * @return True if it is the case otherwise false.
	 */
	private boolean isEquals(SearchView otherSv) {
		// Only id, name, creation date and description decide equality. The query, flags, users
		// and columns are ignored, and this field set must match hashCode.
		return new EqualsBuilder().append(this._id, otherSv.getId())
				.append(this._name, otherSv.getName()).append(this._dateCreated, otherSv.getDateCreated())
				.append(this._description, otherSv.getDescription()).isEquals();
	}

	/**
	 * Overridden hashCode method.
	 * 
	 * @return hashcode built from id, name, creation date and description.
	 */
	@Override
	public final int hashCode() {
		// Uses the same four fields as isEquals, so equal views always hash equally.
		return new HashCodeBuilder().append(this._id).append(this._name).append(this._dateCreated)
				.append(this._description).toHashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(Object o) {
		// Equal views compare as 0, others by id, then name, creation date and description, with
		// nulls first. Any non-SearchView argument gives -1.
		if (o instanceof SearchView) {
			SearchView compareObject = (SearchView) o;

			if (this.equals(compareObject)) {
				return 0;
			}
			return new CompareToBuilder().append(this._id, compareObject.getId())
					.append(this._name, compareObject.getName())
					.append(this._dateCreated, compareObject.getDateCreated())
					.append(this._description, compareObject.getDescription()).toComparison();
		}
		return -1;
	}

	/**
	 * Clones DTO object (deep clone) which includes object's properties
	 * including its id properties. The show fields list is rebuilt with
	 * clones of its columns.
	 * 
	 * @return The copied object.
	 */
	@Override
	public SearchView clone() {
		SearchView searchView = null;
		try {
			// Object.clone copies fields shallowly. Replacing the column list with column clones
			// keeps edits to the copy's columns away from the original, while the query and users
			// stay shared.
			searchView = (SearchView) super.clone();
			List<SearchColumn> searchColumns = Lists.newArrayList();
			for (SearchColumn searchColumn : searchView.getShowFields()) {
				searchColumns.add(searchColumn.clone());
			}
			searchView.setShowFields(searchColumns);
		} catch (CloneNotSupportedException ex) {
			// Object.clone throws this only for non-Cloneable classes, and this class implements
			// Cloneable. If it were thrown, null would be returned.
			LOG.debug("clone not supported");
		}
		return searchView;
	}

	/**
	 * Clones DTO object (deep clone) and sets ids (main and child) of the created 
	 * object to null so that this object can be re-saved as a new row into the database.
	 * 
	 * @return The copied object.
	 */
	public SearchView cloneWithNullIds() {
		SearchView searchView = null;
		try {
			searchView = (SearchView) super.clone();
			// Clearing the ids lets the copy be saved as a new row instead of overwriting the
			// original. Column ids are cleared for the same reason.
			searchView.setId(null);

			List<SearchColumn> searchColumns = Lists.newArrayList();
			for (SearchColumn searchColumn : searchView.getShowFields()) {
				SearchColumn columnClone = searchColumn.clone();
				columnClone.setId(null);
				searchColumns.add(columnClone);
			}
			searchView.setShowFields(searchColumns);
		} catch (CloneNotSupportedException ex) {
			LOG.debug("clone not supported");
		}
		return searchView;
	}
}
