/*
 * Models one version of an item definition as a node in a graph of definition versions. Scalar
 * settings are written and read through keyed values (updateValue, getValue). Child versions such
 * as fields, views, rules, quick templates, relationships, lifecycle stages, notification
 * templates and external data sources are attached with addChildDefinitionVersion and found again
 * by type. Every field lookup goes through findFieldDefinitionVersions and scans it in a line. The
 * same fields double as the columns of a dynamic item table, and getDynamicIndexSpecifications
 * turns them, plus a soft delete column, into regular, reverse-key and chunked full-text index
 * specifications sized by the DatabaseProvider limits.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;
import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicIndexSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicIndexSpecificationRuntime;
import com.lorlarix.footprints.core.dataaccess.DynamicIndexType;
import com.lorlarix.footprints.core.dataaccess.DynamicTableSpecification;
import com.lorlarix.footprints.core.dataaccess.FunctionBasedIndexSupportType;
import com.lorlarix.footprints.core.dataaccess.SoftDeleteIdColumn;
import com.lorlarix.footprints.core.domain.business.analytics.CannedReportDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;
import com.lorlarix.footprints.core.domain.business.helper.RulesDefinitionHelper;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.ItemConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleSpecification;
import com.lorlarix.footprints.core.search.SearchingConstants;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Bound as a JAXB root element with XmlAccessType.NONE, so only members annotated for binding are
 * marshalled. The class also serves as a dynamic table specification, a rule specification and a
 * holder of relationships, and its internal name doubles as the table-level prefix of every
 * generated index name.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "itemDefinitionVersion")
public class ItemDefinitionVersion extends DefinitionVersion implements DynamicTableSpecification, RelationshipDefinitionVersionSupportable, RuleSpecification {

	private static final long serialVersionUID = -4496787072922617628L;

	/**
	 * The annotation registers this label for translation in the text validation namespace, and
	 * getExternalNameLabel returns this constant.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Item Name", usageType = StringUsageType.LABEL)
	public static final String ITEM_EXTERNAL_NAME_LABEL = "Item Name";

	/**
	 * This setter and getIsCapabilityUsefulnessEnabled must use the same key,
	 * "capabilityUsefulnessEnabled"; renaming it in only one place breaks the round trip.
	 */
	public void setCapabilityUsefulnessEnabled(java.lang.Boolean isEnabled) {
		updateValue("capabilityUsefulnessEnabled", isEnabled);
	}

	public java.lang.Boolean getIsCapabilityUsefulnessEnabled() {
		return getValue("capabilityUsefulnessEnabled", Boolean.class);
	}

	public void setPublishingGuid(String guid) {
		updateValue("publishingGuid", guid);
	}

	public String getPublishingGuid() {
		return getValue("publishingGuid", String.class);
	}

	/**
	 * Writes the key "isLockEnabled". isLockingEnabled reads it through getValueOrDefaultValue,
	 * unlike the other flag getters here, which use getValue.
	 */
	public void setIsLockingEnabled(java.lang.Boolean isEnabled) {
		updateValue("isLockEnabled", isEnabled);
	}

	public java.lang.Boolean isLockingEnabled() {
		return getValueOrDefaultValue("isLockEnabled", Boolean.class);
	}

	/**
	 * Gathers the three connection kinds linked from this version (LDAP, Salesforce, external
	 * database) into one HashSet. The result therefore has no defined order, and an object
	 * returned by more than one lookup is kept once.
	 */
	public Set<ExternalDataSourceDefinitionVersion> findExternalDataSourceDefinitionVersionList() {
		Set<LdapConnectionDefinitionVersion> ldapDataSources = findToDefinitionVersions(LdapConnectionDefinitionVersion.class);
		Set<SalesforceConnectionDefinitionVersion> salesforceDataSources = findToDefinitionVersions(SalesforceConnectionDefinitionVersion.class);
		Set<ExternalDBConnectionDefinitionVersion> externalDbDataSources = findToDefinitionVersions(ExternalDBConnectionDefinitionVersion.class);

		Set<ExternalDataSourceDefinitionVersion> resultSet = new HashSet<ExternalDataSourceDefinitionVersion>();
		resultSet.addAll(ldapDataSources);
		resultSet.addAll(salesforceDataSources);
		resultSet.addAll(externalDbDataSources);
		return resultSet;
	}

	/**
	 * Returns the first definition whose getIsActive is true in the set's iteration order. Returns
	 * null when none is active or no data source is linked.
	 */
	public ExternalDataSourceDefinitionVersion findActiveExternalDataSourceDefinitionVersion() {
		Set<ExternalDataSourceDefinitionVersion> definitions = findExternalDataSourceDefinitionVersionList();
		for (ExternalDataSourceDefinitionVersion definition : definitions) {
			if (definition.getIsActive()) {
				return definition;
			}
		}
		return null;
	}

	/**
	 * Attaches the source as a child. The list overload below repeats this single add for each
	 * element, in list order.
	 */
	public void addExternalDataSourceDefinitionVersion(ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion) {
		addChildDefinitionVersion(externalDataSourceDefinitionVersion);
	}

	public void addTimeTrackingDefinitionVersion(TimeTrackingDefinitionVersion timeTrackingDefinitionVersion) {
		addChildDefinitionVersion(timeTrackingDefinitionVersion);
	}

	public void addExternalDataSourceDefinitionVersion(List<ExternalDataSourceDefinitionVersion> externalDataSourceDefinitionVersionList) {
		for (ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion : externalDataSourceDefinitionVersionList) {
			addChildDefinitionVersion(externalDataSourceDefinitionVersion);
		}
	}

	/**
	 * Table columns are the soft delete column plus every field version except assignment fields.
	 * For example, fields {title, owner (ASSIGNMENTFIELD), status} give {soft delete, title,
	 * status}. The index builder derives all indexes from this set, so leaving a field out here
	 * also drops its indexes.
	 */
	@Override
	public Set<? extends DynamicColumnSpecification> getDynamicColumnSpecifications() {
		Set<DynamicColumnSpecification> result = Sets.newHashSet();

		// The soft delete column is always part of the item table
		result.add(SoftDeleteIdColumn.COLUMN_SPECIFICATION);

		Set<FieldDefinitionVersion> fields = findFieldDefinitionVersions();

		// Assignment fields are not columns of this table, remove them from this list
		Set<FieldDefinitionVersion> assignmentFields = findFieldsByFieldType(FieldType.ASSIGNMENTFIELD);
		fields.removeAll(assignmentFields);
		result.addAll(fields);
		return result;
	}

	/**
	 * Copies the linked views into a new list whose order follows the iteration order of the set
	 * from findToDefinitionVersions.
	 */
	public List<ViewDefinitionVersion> findViewDefinitionVersions() {
		Set<ViewDefinitionVersion> relatedViews = findToDefinitionVersions(ViewDefinitionVersion.class);
		return new ArrayList<ViewDefinitionVersion>(relatedViews);
	}

	public TimeTrackingDefinitionVersion getTimeTrackingDefinitionVersion() {
		return findToDefinitionVersion(TimeTrackingDefinitionVersion.class);
	}

	/**
	 * Covers only relationships reached in the "to" direction;
	 * findAllRelationshipDefinitionVersions adds the "from" direction as well.
	 */
	@Override
	public Collection<RelationshipDefinitionVersion> findRelationshipDefinitionVersions() {
		return this.<RelationshipDefinitionVersion> findToDefinitionVersions(RelationshipDefinitionVersion.class);
	}

	/**
	 * Collected into a list rather than a set, so a relationship linked in both directions appears
	 * twice.
	 */
	@Override
	public Collection<RelationshipDefinitionVersion> findAllRelationshipDefinitionVersions() {
		Collection<RelationshipDefinitionVersion> allRelations = Lists.newArrayList();
		allRelations.addAll(this.<RelationshipDefinitionVersion> findToDefinitionVersions(RelationshipDefinitionVersion.class));
		allRelations.addAll(this.<RelationshipDefinitionVersion> findFromDefinitionVersions(RelationshipDefinitionVersion.class));

		return allRelations;
	}

	/**
	 * Matches the link type version id among the outgoing relationships only. The first match
	 * wins, and null means none matched. equals is called on each relationship's link type id, so
	 * that id must be set.
	 */
	@Override
	public RelationshipDefinitionVersion findRelationshipDefinitionVersion(LinkTypeDefinitionVersion linkTypeVersion) {
		Collection<RelationshipDefinitionVersion> relationships = findRelationshipDefinitionVersions();
		for (RelationshipDefinitionVersion relationshipDefinitionVersion : relationships) {
			if (relationshipDefinitionVersion.getLinkTypeDefinitionVersionId().equals(linkTypeVersion.getId())) {
				return relationshipDefinitionVersion;
			}
		}
		return null;
	}

	public void addViewDefinitionVersion(ViewDefinitionVersion viewDefinitionVersion) {
		addChildDefinitionVersion(viewDefinitionVersion);
	}

	public void addViewDefinitionVersions(Iterable<ViewDefinitionVersion> viewDefinitionVersions) {
		for (ViewDefinitionVersion viewDefinitionVersion : viewDefinitionVersions) {
			addViewDefinitionVersion(viewDefinitionVersion);
		}
	}

	/**
	 * Field and rule membership is handled by FieldsDefinitionHelper and RulesDefinitionHelper.
	 * Every field lookup in this class reaches them through findFieldDefinitionVersions.
	 */
	public void addFieldDefinitionVersion(FieldDefinitionVersion fieldDefinitionVersion) {
		FieldsDefinitionHelper.addFieldDefinitionVersion(this, fieldDefinitionVersion);
	}

	public void addFieldDefinitionVersions(Iterable<FieldDefinitionVersion> fieldDefinitionVersions) {
		FieldsDefinitionHelper.addFieldDefinitionVersions(this, fieldDefinitionVersions);
	}

	public Set<FieldDefinitionVersion> findFieldDefinitionVersions() {
		return FieldsDefinitionHelper.findFieldDefinitionVersions(this);
	}

	/**
	 * Filters the full field set down to the fields flagged isOrgUnit. Returns an empty set when
	 * none match.
	 */
	public Set<FieldDefinitionVersion> findOrgUnitFieldDefinitionVersions() {
		Set<FieldDefinitionVersion> fieldDefinitionVersions = FieldsDefinitionHelper.findFieldDefinitionVersions(this);
		Set<FieldDefinitionVersion> orgUnitFieldDefinitionVersions = Sets.newHashSet();
		for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
			if (fieldDefinitionVersion.isOrgUnit()) {
				orgUnitFieldDefinitionVersions.add(fieldDefinitionVersion);
			}
		}
		return orgUnitFieldDefinitionVersions;
	}
	public Set<RuleDefinitionVersion> findRuleDefinitionVersions() {
		return RulesDefinitionHelper.findRuleDefinitionVersions(this);
	}

	public void addRuleDefinitionVersion(RuleDefinitionVersion businessRuleDefinitionVersion) {
		RulesDefinitionHelper.addRuleDefinitionVersion(this, businessRuleDefinitionVersion);
	}

	public void addRuleDefinitionVersions(Iterable<RuleDefinitionVersion> businessRuleDefinitionVersions) {
		RulesDefinitionHelper.addRuleDefinitionVersions(this, businessRuleDefinitionVersions);
	}

	public List<ItemStatusLifecycleDefinitionVersion> findItemStatusLifecycleDefinitionVersions() {
		return findItemStatusLifecycleDefinitionVersionsInternal();
	}

	/**
	 * Maps a lifecycle flag name to a predicate and returns the internal names of the lifecycle
	 * stage versions for which it holds. For example, with stages New, Done (closed) and Archived
	 * (closed), "itemStatusLifecycleClosedFlag" yields [Done, Archived] in list order. Any other
	 * key yields an empty list, as does having no lifecycle versions. A null key makes
	 * Validate.notNull throw NullPointerException.
	 */
	public List<String> findItemFieldNamesByLifecycleStage(String lifeCycleStage) {
		Validate.notNull(lifeCycleStage);
		List<ItemStatusLifecycleDefinitionVersion> lifecycleDefinitionVersions = findItemStatusLifecycleDefinitionVersionsInternal();
		if (lifecycleDefinitionVersions.isEmpty()) {
			return Lists.newArrayList();
		}

		Stream<ItemStatusLifecycleDefinitionVersion> stream = lifecycleDefinitionVersions.stream();

		switch (lifeCycleStage) {
		case "itemStatusLifecycleActivatedFlag":
			stream = stream.filter(ItemStatusLifecycleDefinitionVersion::isActivated);
			break;
		case "itemStatusLifecycleResolvedFlag":
			stream = stream.filter(ItemStatusLifecycleDefinitionVersion::isResolved);
			break;
		case "itemStatusLifecycleClosedFlag":
			stream = stream.filter(ItemStatusLifecycleDefinitionVersion::isClosed);
			break;
		default:
			return Lists.newArrayList();
		}

		return stream.map(ItemStatusLifecycleDefinitionVersion::getInternalName).collect(Collectors.toList());
	}

	/**
	 * Copies the linked lifecycle versions into a new mutable list, so each caller gets its own
	 * list.
	 */
	private List<ItemStatusLifecycleDefinitionVersion> findItemStatusLifecycleDefinitionVersionsInternal() {
		return new ArrayList<ItemStatusLifecycleDefinitionVersion>(this.<ItemStatusLifecycleDefinitionVersion> findToDefinitionVersions(ItemStatusLifecycleDefinitionVersion.class));
	}

	/**
	 * Returns the internal name, so every generated index name below begins with it.
	 */
	@Override
	public String getName() {
		return getInternalName();
	}

	/**
	 * Both getReferenceId and getItemDefinitionId return the id of the owning definition, not of
	 * this version, so all versions of one definition report the same id.
	 */
	@Override
	public Long getReferenceId() {
		return getDefinition().getId();
	}

	@Override
	public Class<ItemConfigurationSettings> getSettingKeyClass() {
		return ItemConfigurationSettings.class;
	}

	/**
	 * An item-specific schema name wins; otherwise the container's schema name is used. That
	 * fallback requires a container definition version to be present.
	 */
	@Override
	public String getSchemaName() {
		if (getItemSchemaName() != null) {
			return getItemSchemaName();
		}
		return getContainerDefinitionVersion().getContainerSchemaName();
	}

	/**
	 * The primary key field name is stored under "contactPrimaryFieldName". getPrimaryKeyField and
	 * both index builders read it through this getter.
	 */
	public String getPrimaryKeyFieldInternalName() {
		return getValue("contactPrimaryFieldName", String.class);
	}

	public void setPrimaryKeyFieldInternalName(String primaryKey) {
		updateValue("contactPrimaryFieldName", primaryKey);
	}

	/**
	 * Both this getter and isQuickTemplateFieldEnabled read the same key,
	 * "isQuickTemplateFieldEnabled".
	 */
	public Boolean getQuickTemplateFieldEnabled() {
		return getValue("isQuickTemplateFieldEnabled", Boolean.class);
	}

	public Boolean isQuickTemplateFieldEnabled() {
		return getValue("isQuickTemplateFieldEnabled", Boolean.class);
	}

	public void setQuickTemplateFieldEnabled(Boolean isQuickTemplateFieldEnabled) {
		updateValue("isQuickTemplateFieldEnabled", isQuickTemplateFieldEnabled);
	}

	public Boolean getIsConnectedToExternalSource() {
		return getValue("itemDefinitionConnectedToExternalSource", Boolean.class);
	}

	public void setIsConnectedToExternalSource(Boolean connectedToExternalSource) {
		updateValue("itemDefinitionConnectedToExternalSource", connectedToExternalSource);
	}

	public void setColor(String color) {
		updateValue("colorName", color);
	}

	public String getColor() {
		return getValue("colorName", String.class);
	}

	/**
	 * Read first by getSchemaName; leaving it null falls back to the container's schema.
	 */
	public String getItemSchemaName() {
		return getValue("itemSchemaName", String.class);
	}

	public void setItemSchemaName(String schemaName) {
		updateValue("itemSchemaName", schemaName);
	}

	/**
	 * Builds the string by reflection over the fields declared on this class and its superclasses.
	 */
	@Override
	public String toString() {
		ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
		return builder.toString();
	}

	/**
	 * Returns true as soon as one field is both a lookup field and set to trigger its lookup when
	 * saving. Returns false when no field qualifies or there are no fields.
	 */
	public Boolean containsLookupOnSaving() {
		for (FieldDefinitionVersion fieldDefVersion : findFieldDefinitionVersions()) {
			if (fieldDefVersion.getIsLookupField() && fieldDefVersion.getTriggerLookupWhenSaving()) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	public Set<QuickTemplateDefinitionVersion> findQuickTemplateDefinitionVersions() {
		return findToDefinitionVersions(QuickTemplateDefinitionVersion.class);
	}
	
	/**
	 * A null id skips the scan and returns null. Otherwise returns the first quick template whose
	 * id equals templateId, or null if none does.
	 */
	public QuickTemplateDefinitionVersion findQuickTemplateById(Long templateId) {
		QuickTemplateDefinitionVersion quickTemplate = null;
		if (templateId != null) {
			for (QuickTemplateDefinitionVersion template : findQuickTemplateDefinitionVersions()) {
				if (template.getId().equals(templateId)) {
					quickTemplate = template;
					break;
				}
			}
		}
		return quickTemplate;
	}
	
	public void addQuickTemplateDefinitionVersion(QuickTemplateDefinitionVersion templateDefinitionVersion) {
		addChildDefinitionVersion(templateDefinitionVersion);
	}

	public void addQuickTemplateDefinitionVersions(Iterable<QuickTemplateDefinitionVersion> templateDefinitionVersions) {
		for (QuickTemplateDefinitionVersion templateDefinitionVersion : templateDefinitionVersions) {
			addQuickTemplateDefinitionVersion(templateDefinitionVersion);
		}
	}

	/**
	 * A null list is accepted and does nothing. The other bulk adders iterate their argument
	 * directly.
	 */
	public void addItemStatusLifecycleDefinitionVersions(List<ItemStatusLifecycleDefinitionVersion> itemStatusLifecycleDefinitionVersions) {
		if (itemStatusLifecycleDefinitionVersions != null) {
			for (ItemStatusLifecycleDefinitionVersion itemStatusLifecycleDefinitionVersion : itemStatusLifecycleDefinitionVersions) {
				addChildDefinitionVersion(itemStatusLifecycleDefinitionVersion);
			}
		}
	}

	/**
	 * Builds the index specifications for the item table. Columns are visited in ascending
	 * reference id order, and the LinkedHashSet keeps indexes in the order they are created during
	 * that walk. Text columns are packed into full-text indexes, and a column may also get
	 * single-column indexes by role. Suffixes are _reg (primary key), _ix01/_fx01 (item number),
	 * _ix02 (soft delete), _ix03 to _ix05 (contact email, first and last name), _ix06 (created by)
	 * and _ix07 (global flag).
	 */
	@Override
	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications(DatabaseProvider dbProvider) {
		Set<? extends DynamicColumnSpecification> columns = getDynamicColumnSpecifications();
		List<DynamicColumnSpecification> sortedColumns = sortColumns(columns);

		Set<DynamicIndexSpecificationRuntime> indexes = Sets.newLinkedHashSet();

		String primaryKeyName = getPrimaryKeyFieldInternalName();
		String itemNumberFieldName = findFieldNameByRole(FieldRole.ITEM_NUMBER);
		String createdByFieldInternalName = findFieldNameByRole(FieldRole.ATTRIBUTE_CREATED_BY);
		String globalFieldInternalName = findFieldNameByRole(FieldRole.IS_GLOBAL);

		String emailFieldName = null;
		String firstFieldName = null;
		String lastFieldName = null;
		List<DynamicIndexSpecificationRuntime> fullTextIndexes = new ArrayList<DynamicIndexSpecificationRuntime>();
		int multipleIndexesColumnThreshold = dbProvider.getMultipleIndexesColumnThreshold();
		boolean fullTextEnabled = dbProvider.getFullTextEnabled();
		FunctionBasedIndexSupportType functionBasedIndexSupportType = dbProvider.getFunctionBasedIndexSupportType();
		DynamicIndexSpecificationRuntime fullTextIndex = null;
		// Counted before the loop because full-text indexing is all or nothing. If the provider
		// enables it but there are more text columns than getMaximumColumnsPerIndex, no full-text
		// index is built at all; for example, a maximum of 16 with 20 text columns turns it off.
		int textColumnCount = countTextFields(columns, fullTextEnabled);
		boolean isFullTextEnabled = (textColumnCount <= dbProvider.getMaximumColumnsPerIndex()) && fullTextEnabled;
		// Contact tables are recognised by the definition subtype name "CONTACT". Only then are
		// the email and display-name role fields looked up; for any other subtype they stay null,
		// and createContactIndexes adds nothing.
		boolean isContactDefinitionVersion = getDefinition().getDefinitionSubtype().getName().equals("CONTACT");

		// Find contact email, first and last names fields
		if (isContactDefinitionVersion) {
			emailFieldName = findFieldNameByRole(FieldRole.EMAIL);
			firstFieldName = findFieldNameByRole(FieldRole.DISPLAYNAME_FIRST);
			lastFieldName = findFieldNameByRole(FieldRole.DISPLAYNAME_LAST);
		}

		// Because columns are walked sorted by reference id, which text columns land in which
		// full-text chunk follows reference id order.
		for (DynamicColumnSpecification col : sortedColumns) {
			// Check to see if this is a text field which needs to be full text indexed
			if (isFullTextEnabled && col.getClass().isAssignableFrom(FieldDefinitionVersion.class) && SearchingConstants.isFromTextType((FieldDefinitionVersion) col)) {
				// Get index to add to
				int fullTextIndexSize = fullTextIndexes.size();
				if (fullTextIndexSize > 0) {
					fullTextIndex = fullTextIndexes.get(fullTextIndexSize - 1);
				}
				// The last full-text index is reused until it holds multipleIndexesColumnThreshold
				// columns; then a new one is opened. With a threshold of 2 and text columns a, b,
				// c, the walk yields _ft001 {a, b} and _ft002 {c}. The number is the 1-based count
				// of full-text indexes, padded to three digits.
				if (fullTextIndex == null || (fullTextIndex.getDynamicColumnSpecifications().size() == multipleIndexesColumnThreshold)) {
					fullTextIndexes.add(new DynamicIndexSpecificationRuntime());
					fullTextIndexSize = fullTextIndexes.size();
					fullTextIndex = fullTextIndexes.get(fullTextIndexSize - 1);
					fullTextIndex.setName(getName() + "_ft" + String.format("%03d", fullTextIndexSize));
					fullTextIndex.setIndexType(DynamicIndexType.FULL_TEXT);
					fullTextIndex.setDynamicColumnSpecifications(new ArrayList<DynamicColumnSpecification>());
					indexes.add(fullTextIndex);
				}
				// Add the field to index
				fullTextIndex.getDynamicColumnSpecifications().add(col);
			}

			// Check for the different indexes needed for item tables
			createItemIndexes(indexes, col, functionBasedIndexSupportType, primaryKeyName, itemNumberFieldName, createdByFieldInternalName, globalFieldInternalName);

			// Check for the different indexes needed for contact tables
			createContactIndexes(indexes, emailFieldName, firstFieldName, lastFieldName, primaryKeyName, isContactDefinitionVersion, col);
		}

		// After all columns are placed, each full-text index's columns are reordered by name.
		// Which columns form a chunk follows reference id order, but the order inside it follows
		// names; for example, {title, desc} becomes {desc, title}.
		if (fullTextIndexes.size() > 0) {
			// Sort the columns of each full text index by name
			for (DynamicIndexSpecificationRuntime sortIndex : fullTextIndexes) {
				Collections.sort(sortIndex.getDynamicColumnSpecifications(), new Comparator<DynamicColumnSpecification>() {
					@Override
					public int compare(DynamicColumnSpecification o1, DynamicColumnSpecification o2) {
						return o1.getName().compareTo(o2.getName());
					}
				});
			}
		}

		return indexes;
	}

	/**
	 * The primary key gets "_reg", soft_delete_id "_ix02", the created-by field "_ix06" and the
	 * global flag "_ix07". The soft delete column is matched by its literal name, not by a role.
	 * Blank role names are skipped so they never match a column, and item number indexes are left
	 * to createItemNumberKeys.
	 */
	private void createItemIndexes(Set<DynamicIndexSpecificationRuntime> indexes, DynamicColumnSpecification col, FunctionBasedIndexSupportType functionBasedIndexSupportType,
			String primaryKeyName, String itemNumberFieldName, String createdByFieldInternalName, String globalFieldInternalName) {

		if (StringUtils.isNotBlank(primaryKeyName) && col.getName().equals(primaryKeyName)) {
			indexes.add(createRegularIndex(col, "_reg"));
		}

		createItemNumberKeys(indexes, itemNumberFieldName, functionBasedIndexSupportType, col);
		if (col.getName().equals("soft_delete_id")) {
			indexes.add(createRegularIndex(col, "_ix02"));
		}
		if (StringUtils.isNotBlank(createdByFieldInternalName) && col.getName().equals(createdByFieldInternalName)) {
			indexes.add(createRegularIndex(col, "_ix06"));
		}
		if (StringUtils.isNotBlank(globalFieldInternalName) && col.getName().equals(globalFieldInternalName)) {
			indexes.add(createRegularIndex(col, "_ix07"));
		}
	}

	/**
	 * Adds contact indexes only for contact definitions, and never on the primary key column,
	 * which already got "_reg" in createItemIndexes. For example, an email field that is also the
	 * primary key gets "_reg" and no "_ix03". A null primary key name lets every column through.
	 */
	private void createContactIndexes(Set<DynamicIndexSpecificationRuntime> indexes, String emailFieldName, String firstFieldName, String lastFieldName, String primaryKeyName,
			boolean isContactDefinitionVersion, DynamicColumnSpecification col) {

		if (isContactDefinitionVersion) {
			if (primaryKeyName == null || !col.getName().equals(primaryKeyName)) {
				if (StringUtils.isNotBlank(emailFieldName) && col.getName().equals(emailFieldName)) {
					indexes.add(createRegularIndex(col, "_ix03"));
				}
				if (StringUtils.isNotBlank(firstFieldName) && col.getName().equals(firstFieldName)) {
					indexes.add(createRegularIndex(col, "_ix04"));
				}
				if (StringUtils.isNotBlank(lastFieldName) && col.getName().equals(lastFieldName)) {
					indexes.add(createRegularIndex(col, "_ix05"));
				}
			}
		}
	}

	/**
	 * Copies the set into a list and sorts it ascending by getReferenceId, giving a defined walk
	 * order for a HashSet input.
	 */
	private List<DynamicColumnSpecification> sortColumns(Set<? extends DynamicColumnSpecification> columns) {
		List<DynamicColumnSpecification> sortedColumns = new ArrayList<DynamicColumnSpecification>(columns);
		Collections.sort(sortedColumns, new Comparator<DynamicColumnSpecification>() {
			@Override
			public int compare(DynamicColumnSpecification o1, DynamicColumnSpecification o2) {
				return o1.getReferenceId().compareTo(o2.getReferenceId());
			}
		});
		return sortedColumns;
	}

	/**
	 * Each regular index covers exactly one column and is named from getName() plus the suffix;
	 * for example, internal name "incident" with "_ix06" gives "incident_ix06".
	 */
	private DynamicIndexSpecificationRuntime createRegularIndex(DynamicColumnSpecification col, String suffix) {
		DynamicIndexSpecificationRuntime regularKey = new DynamicIndexSpecificationRuntime();
		regularKey.setName(this.getName() + suffix);
		regularKey.setIndexType(DynamicIndexType.REGULAR);
		regularKey.setDynamicColumnSpecifications(Lists.newArrayList(col));
		return regularKey;
	}

	/**
	 * Returns 0 when full-text is disabled. The caller's maximum-columns check then passes, but
	 * isFullTextEnabled stays false because it also requires the flag.
	 */
	private int countTextFields(Set<? extends DynamicColumnSpecification> columns, boolean fullTextEnabled) {
		int textColumnCount = 0;
		if (fullTextEnabled) {
			for (DynamicColumnSpecification col : columns) {
				if (col.getClass().isAssignableFrom(FieldDefinitionVersion.class) && SearchingConstants.isFromTextType((FieldDefinitionVersion) col)) {
					textColumnCount++;
				}
			}
		}
		return textColumnCount;
	}

	/**
	 * The item number column always gets a regular "_ix01" index. With FUNCTION support it also
	 * gets a REVERSE_KEY "_fx01", and with COMPUTED_COLUMN a COMPUTED_REVERSE_KEY "_fx01". Any
	 * other support type, or null, adds no second index.
	 */
	private void createItemNumberKeys(Set<DynamicIndexSpecificationRuntime> indexes, String itemNumberFieldName, FunctionBasedIndexSupportType functionBasedIndexSupportType,
			DynamicColumnSpecification col) {

		if (StringUtils.isNotBlank(itemNumberFieldName) && col.getName().equals(itemNumberFieldName)) {
			indexes.add(createRegularIndex(col, "_ix01"));
			if (FunctionBasedIndexSupportType.FUNCTION.equals(functionBasedIndexSupportType)) {
				DynamicIndexSpecificationRuntime itemNumberReverseKey = new DynamicIndexSpecificationRuntime();
				itemNumberReverseKey.setName(this.getName() + "_fx01");
				itemNumberReverseKey.setIndexType(DynamicIndexType.REVERSE_KEY);
				itemNumberReverseKey.setDynamicColumnSpecifications(Lists.newArrayList(col));
				indexes.add(itemNumberReverseKey);
			}
			else if (FunctionBasedIndexSupportType.COMPUTED_COLUMN.equals(functionBasedIndexSupportType)) {
				DynamicIndexSpecificationRuntime itemNumberReverseKey = new DynamicIndexSpecificationRuntime();
				itemNumberReverseKey.setName(this.getName() + "_fx01");
				itemNumberReverseKey.setIndexType(DynamicIndexType.COMPUTED_REVERSE_KEY);
				itemNumberReverseKey.setDynamicColumnSpecifications(Lists.newArrayList(col));
				indexes.add(itemNumberReverseKey);
			}
		}
	}

	/**
	 * A null role and a role with no field both return null. The index builders treat that as "no
	 * such column" through their isNotBlank checks.
	 */
	private String findFieldNameByRole(FieldRole fieldRole) {
		if (fieldRole == null) {
			return null;
		}
		FieldDefinitionVersion field = findFieldByFieldRole(fieldRole);
		if (field == null)
			return null;
		return field.getName();
	}

	@Override
	public void addRelationshipDefinitionVersion(RelationshipDefinitionVersion relationDefinitionVersion) {
		addChildDefinitionVersion(relationDefinitionVersion);
	}

	public void addRelationshipDefinitionVersions(Iterable<RelationshipDefinitionVersion> relationDefinitionVersions) {
		for (RelationshipDefinitionVersion relationshipDefinitionVersion : relationDefinitionVersions) {
			addRelationshipDefinitionVersion(relationshipDefinitionVersion);
		}
	}

	/**
	 * Links another item definition version as master contact through an association of type
	 * MASTER_CONTACT, not as a child.
	 */
	public void addMasterContactDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion) {
		associateWithDefinitionVersion(itemDefinitionVersion, AssociationType.MASTER_CONTACT);
	}

	/**
	 * Returns the first element the association set yields when it is not empty, otherwise null.
	 */
	public Association findMasterContactAssociation() {
		Set<Association> masterContactAssociations = findAllAssociatedByType(AssociationType.MASTER_CONTACT);
		if (CollectionUtils.isNotEmpty(masterContactAssociations)) {
			return masterContactAssociations.iterator().next();
		}
		return null;
	}

	public Collection<NotificationTemplateDefinitionVersion> getNotificationTemplateDefinitionVersions() {
		return findNotificationTemplateDefinitionVersions();
	}

	/**
	 * Case-insensitive match on the external name; the first match in the field set's iteration
	 * order wins.
	 */
	public FieldDefinitionVersion findFieldByExternalName(String externalName) {
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getExternalName().equalsIgnoreCase(externalName)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Also case-insensitive, unlike getPrimaryKeyField, which compares internal names exactly.
	 */
	public FieldDefinitionVersion findFieldByInternalName(String internalName) {
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getInternalName().equalsIgnoreCase(internalName)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Compares the guid exactly against each field's definition guid; returns the first match or
	 * null.
	 */
	public FieldDefinitionVersion findFieldByDefinitionGuid(String guid) {
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getDefinition().getGuid().equals(guid)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Matches the definition id, which all versions of a field share, not the version id.
	 * getFieldByDefinitionId performs the same scan.
	 */
	public FieldDefinitionVersion findFieldByDefinitionId(Long definitionId) {
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getDefinition().getId().equals(definitionId)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Fields without a role are skipped. If several fields share the role, the first in the field
	 * set's iteration order is returned.
	 */
	public FieldDefinitionVersion findFieldByFieldRole(FieldRole fieldRole) {
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			FieldRole currentRole = field.getFieldRole();
			if (currentRole != null && currentRole.equals(fieldRole)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Collects every field of the given type into a new set. A null type matches nothing, because
	 * fields without a type are skipped and equals(null) is false.
	 */
	public Set<FieldDefinitionVersion> findFieldsByFieldType(FieldType fieldType) {
		Set<FieldDefinitionVersion> fields = new HashSet<FieldDefinitionVersion>();
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			FieldType currentType = field.getFieldType();
			if (currentType != null && currentType.equals(fieldType)) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Maps each non-blank shared field owner id to its field's name. If two fields share an owner
	 * id, the one visited later overwrites the earlier.
	 */
	public Map<String, String> getSharedFieldsOwnerIdsAndNames() {
		Map<String, String> sharedFields = new HashMap<String, String>();
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (StringUtils.isNotBlank(field.getSharedFieldOwnerId())) {
				sharedFields.put(field.getSharedFieldOwnerId(), field.getName());
			}
		}
		return sharedFields;
	}

	public RuleDefinitionVersion findRuleByDefinitionGuid(String guid) {
		for (RuleDefinitionVersion rule : findRuleDefinitionVersions()) {
			if (rule.getDefinition().getGuid().equals(guid)) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Returns null when no rule has that guid; otherwise the id of the matching rule's definition.
	 */
	public Long findRuleDefinitionIdByDefinitionGuid(String ruleGuid) {
		RuleDefinitionVersion rule = findRuleByDefinitionGuid(ruleGuid);
		Long ruleDefinitionId = null;
		if (rule != null) {
			ruleDefinitionId = rule.getDefinition().getId();
		}
		return ruleDefinitionId;
	}

	/**
	 * Compares exactly, with case, against the stored primary key name. When no name is stored,
	 * equals(null) is false for every field, so the result is null.
	 */
	public FieldDefinitionVersion getPrimaryKeyField() {
		FieldDefinitionVersion result = null;
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getInternalName().equals(getPrimaryKeyFieldInternalName())) {
				result = field;
				break;
			}
		}
		return result;
	}

	public Boolean getIsChildDependent() {
		return getValue("isChildDependent", Boolean.class);
	}

	public void setIsChildDependent(Boolean childDependent) {
		updateValue("isChildDependent", childDependent);
	}

	public Set<CannedReportDefinitionVersion> getCannedReportDefinitionVersions() {
		return this.<CannedReportDefinitionVersion> findToDefinitionVersions(CannedReportDefinitionVersion.class);
	}

	public Boolean getIsModifiableByUser() {
		return getValue("isModifiableByUser", Boolean.class);
	}

	public void setIsModifiableByUser(Boolean isModifiableByUser) {
		updateValue("isModifiableByUser", isModifiableByUser);
	}

	public void addNotificationTemplateDefinitionVersion(NotificationTemplateDefinitionVersion definitionVersion) {
		addChildDefinitionVersion(definitionVersion);
	}

	/**
	 * Delegates to the add method, so it attaches one more template alongside any already linked.
	 * The plural setter does the same for each element.
	 */
	public void setNotificationTemplateDefinitionVersion(NotificationTemplateDefinitionVersion definitionVersion) {
		addNotificationTemplateDefinitionVersion(definitionVersion);
	}

	public Collection<NotificationTemplateDefinitionVersion> findNotificationTemplateDefinitionVersions() {
		return this.<NotificationTemplateDefinitionVersion> findToDefinitionVersions(NotificationTemplateDefinitionVersion.class);
	}

	public void setNotificationTemplateDefinitionVersions(Collection<NotificationTemplateDefinitionVersion> definitionVersions) {
		for (NotificationTemplateDefinitionVersion notificationTemplateDefinitionVersion : definitionVersions) {
			addNotificationTemplateDefinitionVersion(notificationTemplateDefinitionVersion);
		}
	}

	public FieldDefinitionVersion getFieldByDefinitionId(Long fieldDefinitionId) {
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getDefinition().getId().equals(fieldDefinitionId)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Collects the fields whose journaling flag is set, in the field set's iteration order.
	 */
	public Collection<FieldDefinitionVersion> findJournalingFields() {
		Collection<FieldDefinitionVersion> journalingFields = new ArrayList<FieldDefinitionVersion>();
		for (FieldDefinitionVersion field : findFieldDefinitionVersions()) {
			if (field.getIsJournalingField()) {
				journalingFields.add(field);
			}
		}
		return journalingFields;
	}

	/**
	 * Searches every view's link controls for a holder whose link type version id equals the given
	 * version's id. Returns the first control found, or null.
	 */
	public LinkControlDefinitionVersion findLinkControlDefinitionVersionByLinkType(LinkTypeDefinitionVersion linkTypeVersion) {
		for (ViewDefinitionVersion viewVersion : findViewDefinitionVersions()) {
			for (LinkControlDefinitionVersion linkControlVersion : viewVersion.findLinkControlDefinitionVersions()) {
				Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControlVersion.getLinkTypeHolderDefinitionVersions();
				for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
					Long linkTypeDefinitionVersionId = linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId();
					if (linkTypeDefinitionVersionId.equals(linkTypeVersion.getId())) {
						return linkControlVersion;
					}
				}
			}
		}
		return null;
	}

	@Override
	public Long getItemDefinitionId() {
		return this.getDefinition().getId();
	}

	@Override
	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications() {
		return null;
	}

	@Override
	public String getExternalNameLabel() {
		return ITEM_EXTERNAL_NAME_LABEL;
	}

	@Override
	public boolean isValidationRequired() {
		return true;
	}

	/**
	 * Returns Guava's live filtered view over the field set, not a copy. Fields with a null
	 * validation type never match, and the type is compared by reference.
	 */
	public Set<FieldDefinitionVersion> findFieldsByValidationType(FieldValidationType fieldValidationType) {
		return Sets.filter(findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {

			@Override
			public boolean apply(FieldDefinitionVersion fieldDefinitionVersion) {
				if (fieldDefinitionVersion != null && fieldDefinitionVersion.getFieldValidationType() != null) {
					return fieldDefinitionVersion.getFieldValidationType() == fieldValidationType;
				}
				return false;
			}
		});
	}

	/**
	 * Matches the argument against each field's shared field owner id. A null argument throws
	 * NullPointerException because equals is called on it, and an empty Optional means no field
	 * matched.
	 */
	public Optional<FieldDefinitionVersion> getFieldByDefinitionGuid(String sharedFieldOwnerGuId) {
		return findFieldDefinitionVersions().stream().filter(p -> sharedFieldOwnerGuId.equals(p.getSharedFieldOwnerId())).findFirst();
	}

	@Override
	public boolean shouldIncludePrimaryKey() {
		return true;
	}

}
