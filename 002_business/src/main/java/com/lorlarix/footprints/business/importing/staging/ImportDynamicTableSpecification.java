/*
 * Builds the description of the staging table for one import operation from a mapping version. The
 * constructor computes the table name, the tenant's staging schema and the column set. Building
 * the columns also sets the single index over the id column. The columns are staging_row_id (LONG
 * with an id constraint), row_status, full_row_content, one column for each mapped target field
 * and one for each extra source column, and source names are normalized to at most 64 characters.
 * The other methods derive qualified names for the new table and its backup table and look up
 * columns by their original name.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;
import com.lorlarix.footprints.core.dataaccess.DynamicIndexSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicTableSpecification;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.InternalNameUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ImportDynamicTableSpecification implements DynamicTableSpecification, Serializable {

	private static final long serialVersionUID = 7395421083647633059L;
	private static final int MAX_LENGTH_FOR_COLUMN_NAMES = 64;
	private String _name;
	private String _schema;
	/**
	 * Because column equality uses only the normalized name, a later column whose normalized name
	 * matches an earlier one is not added.
	 */
	private Set<ImportDynamicColumnSpecification> _columns;
	private ImportOperation _importOperation;
	private ImportDynamicIndexSpecification _indexSpecification;

	public ImportOperation getImportOperation() {
		return _importOperation;
	}

	public ImportDynamicTableSpecification(final ImportOperation importOperation, final ExternalMappingDefinitionVersion mapping) {
		super();
		// The helpers take the operation as a parameter because _importOperation is assigned only
		// after they run.
		_name = getTableName(importOperation);
		_schema = calculateSchemaName(importOperation);
		_columns = calculateColumnsSpecification(mapping, importOperation);
		_importOperation = importOperation;
	}

	private String getTableName(final ImportOperation importOperation) {
		// An operation with id 42 gives "import_42_new".
		return "import_" + importOperation.getId() + "_new";
	}

	private String calculateSchemaName(final ImportOperation importOperation) {
		NopUtils.unused(importOperation);
		// The operation is ignored and the schema depends only on the tenant: tenant "t1" gives
		// "t1_staging".
		return BootstrapUtils.getTenantId() + "_staging";
	}

	private Set<ImportDynamicColumnSpecification> calculateColumnsSpecification(final ExternalMappingDefinitionVersion mapping,
			final ImportOperation importOperation) {
		Set<ImportDynamicColumnSpecification> columnsSpecification = new HashSet<>();

		// Names handed to InternalNameUtils.generateInternalName together with each source name.
		// The list starts with staging_row_id and row_status; full_row_content is not added to it.
		List<String> normalizedNamesList = new ArrayList<>();

		// Add Id column
		ImportDynamicColumnSpecification idColumnSpecification = getIdColumnSpecification();
		// This assigns the _indexSpecification field as a side effect, so the index refers to the
		// same column object that goes into the set.
		_indexSpecification = buildIndexSpecification(idColumnSpecification, importOperation);
		normalizedNamesList.add("staging_row_id");
		columnsSpecification.add(idColumnSpecification);

		// Add row status column
		ImportDynamicColumnSpecification statusColumnSpecification = getStatusColumnSpecification();
		normalizedNamesList.add("row_status");
		columnsSpecification.add(statusColumnSpecification);

		// Add full_row_content column
		ImportDynamicColumnSpecification csvFullRowColumnSpecification = getCsvFullRowColumnSpecification();
		columnsSpecification.add(csvFullRowColumnSpecification);

		// Add other columns for mapped attributes

		for (ExternalMappingFieldDefinitionVersion fieldMapping : mapping.getExternalMappingFieldDefinitionVersions()) {

			String originalSourceColumn = fieldMapping.getTargetFieldName();
			// Any name NumberUtils can parse as a number gets a prefix before it is normalized; a
			// target name "7" becomes "column_7".
			if (NumberUtils.isCreatable(originalSourceColumn)) {
				originalSourceColumn = "column_" + originalSourceColumn;
			}
			String normalizedColumnName = InternalNameUtils.generateInternalName(originalSourceColumn, originalSourceColumn, normalizedNamesList,
					MAX_LENGTH_FOR_COLUMN_NAMES);

			// The unprefixed target name is kept as the original name, so
			// getColumnSpecificationByOriginalFieldName matches the name as it appears in the
			// mapping.
			final ImportDynamicColumnSpecification column = new ImportDynamicColumnSpecification(fieldMapping.getTargetFieldName(),
					normalizedColumnName);
			columnsSpecification.add(column);

		}

		// Only the values of this map become columns; its keys are not used here.
		if (MapUtils.isNotEmpty(importOperation.getExtraColumnsFromSourceByKeyword())) {
			for (Map.Entry<String, String> extraColumnToAdd : importOperation.getExtraColumnsFromSourceByKeyword().entrySet()) {
				String originalSourceColumn = extraColumnToAdd.getValue();
				if (NumberUtils.isCreatable(originalSourceColumn)) {
					originalSourceColumn = "column_" + originalSourceColumn;
				}
				String normalizedColumnName = InternalNameUtils.generateInternalName(originalSourceColumn, originalSourceColumn, normalizedNamesList,
						MAX_LENGTH_FOR_COLUMN_NAMES);

				final ImportDynamicColumnSpecification column = new ImportDynamicColumnSpecification(extraColumnToAdd.getValue(), normalizedColumnName);
				columnsSpecification.add(column);
			}
		}

		return columnsSpecification;
	}

	private ImportDynamicColumnSpecification getCsvFullRowColumnSpecification() {
		return new ImportDynamicColumnSpecification("full_row_content", "full_row_content");
	}

	private ImportDynamicColumnSpecification getStatusColumnSpecification() {
		return new ImportDynamicColumnSpecification("row_status", "row_status");
	}

	private ImportDynamicIndexSpecification buildIndexSpecification(final ImportDynamicColumnSpecification idColumnSpecification,
			final ImportOperation importOperation) {

		return new ImportDynamicIndexSpecification(importOperation.getId(), idColumnSpecification);
	}

	private ImportDynamicColumnSpecification getIdColumnSpecification() {
		return new ImportDynamicColumnSpecification("staging_row_id", "staging_row_id", LogicalDataType.LONG,
				new StagingTableIdConstraintSpecification());
	}

	@Override
	public String getName() {

		return _name;
	}

	@Override
	public String getSchemaName() {

		return _schema;
	}

	@Override
	public Set<ImportDynamicColumnSpecification> getDynamicColumnSpecifications() {

		return _columns;
	}

	@Override
	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications() {

		// A new one-element set is returned on each call.
		return Sets.newHashSet(_indexSpecification);
	}

	@Override
	public Long getReferenceId() {

		return null;
	}

	@Override
	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications(final DatabaseProvider databaseProvider) {

		NopUtils.unused(databaseProvider);
		return Sets.newHashSet(_indexSpecification);
	}

	@Override
	public boolean shouldIncludePrimaryKey() {

		// The table itself declares no primary key; the only primary declaration is the PRIMARY
		// index over staging_row_id.
		return false;
	}

	public Collection<String> getColumnsNames() {
		// These are normalized names collected into a set, so no column order is kept.
		Set<String> columnNames = Sets.newHashSetWithExpectedSize(getDynamicColumnSpecifications().size());
		for (ImportDynamicColumnSpecification columnSpecification : getDynamicColumnSpecifications()) {
			columnNames.add(columnSpecification.getNormalizedFieldName());
		}
		return columnNames;
	}

	public String getCompleteTableName() {
		// Tenant "t1" and operation 42 give "t1_staging.import_42_new".
		return getSchemaName() + "." + getName();
	}

	public String getCompleteBackupTableNameIncludingSchema() {
		// The backup table uses the same schema with the suffix "_backup", for example
		// "t1_staging.import_42_backup".
		return getSchemaName() + ".import_" + _importOperation.getId() + "_backup";
	}

	public String getBackupTableName() {
		return "import_" + _importOperation.getId() + "_backup";
	}

	/**
	 * This is a linear search over the column set. If two columns share an original name, hash-set
	 * iteration order decides which one is returned. A null argument throws NullPointerException,
	 * and a name with no match throws ImportingServiceException with UNEXPECTED_ERROR.
	 */
	public ImportDynamicColumnSpecification getColumnSpecificationByOriginalFieldName(String originalFieldName) {
		for (ImportDynamicColumnSpecification columnSpecification : getDynamicColumnSpecifications()) {
			if (originalFieldName.equals(columnSpecification.getOriginalFieldName())) {
				return columnSpecification;
			}
		}

		throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR, "Unable to find column specification");

	}
}
