/*
 * Turns each staging-table row into an ImportDataRecord whose values are keyed by column name, for
 * import code that looks values up by name. The mapping definition lists the fields, and the
 * staging table specification translates each mapped target name into the normalized column
 * actually present in the result set. Mapped fields are added first, then any extra columns the
 * import operation asks for by keyword, then the update_id and max_row_id columns when the
 * operation needs them. A later entry with an existing key replaces the earlier value but keeps
 * its first position in the LinkedHashMap. The four collaborators are fixed at construction and
 * only read while mapping rows.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportDynamicColumnSpecification;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.RowMapper;

/**
 * RowMapper instance that transforms rows into import records. It is useful
 * when querying the staging tables of import that can't be
 * directly mapped into a Java class (because of its dynamic nature).
 */
public class ImportStagingAreaRowMapper implements RowMapper<Object> {

	private ExternalMappingDefinitionVersion _mappingDefinitionVersion;
	private ImportDynamicTableSpecification _stagingTableSpecification;
	private ImportOperation _importOperation;
	private Definition _definitionToUse;

	/**
	 * Creates a new instance of {@link ImportStagingAreaRowMapper}
	 *
	 * @param mappingDefinitionVersion
	 *            (required) connection mapping
	 * @param stagingTableSpecification
	 *            (required) specification of the table
	 * @param importOperation
	 *            (required) the import operation being executed
	 * @param definitionToUse
	 *            definition set on every mapped record
	 */
	public ImportStagingAreaRowMapper(ExternalMappingDefinitionVersion mappingDefinitionVersion,
			ImportDynamicTableSpecification stagingTableSpecification, ImportOperation importOperation,
			Definition definitionToUse) {
		_mappingDefinitionVersion = mappingDefinitionVersion;
		_stagingTableSpecification = stagingTableSpecification;
		_importOperation = importOperation;
		_definitionToUse = definitionToUse;
	}

	@Override
	public ImportDataRecord mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		// The JDBC row index is not used; the record's row number comes from the staging_row_id
		// column instead.
		NopUtils.unused(rowNum);

		ImportDataRecord importDataRecord = new ImportDataRecord();
		// Insertion order is kept, so values stay in mapping order for consumers that iterate
		// them.
		Map<String, ImportValueHolder> valuesBySourceColumnName = new LinkedHashMap<>();

		for (ExternalMappingFieldDefinitionVersion fieldMapping : _mappingDefinitionVersion
				.getExternalMappingFieldDefinitionVersions()) {
			ImportValueHolder importValueHolder = new ImportValueHolder();
			// Staging columns are looked up by the mapping's target field name, the name the
			// column had before it was normalized for the table.
			ImportDynamicColumnSpecification columnSpecification = _stagingTableSpecification
					.getColumnSpecificationByOriginalFieldName(fieldMapping.getTargetFieldName());
			// findColumn throws SQLException when the normalized column is not in the result set,
			// which fails the whole row.
			importValueHolder.setColumnIndex(resultSet.findColumn(columnSpecification.getNormalizedFieldName()));
			importValueHolder.setColumnName(fieldMapping.getSourceFieldName());
			// When the source field name is empty the GUID becomes the key, which
			// ImportSearchHelper resolves by definition GUID after the internal-name lookup fails.
			if (StringUtils.isEmpty(fieldMapping.getSourceFieldName())) {
				// sometimes the source field is empty and we should rely on the GUID
				importValueHolder.setColumnName(fieldMapping.getSourceFieldGuid());
			}
			// Every holder of a row carries the same staging_row_id.
			importValueHolder.setRowNumber(resultSet.getInt("staging_row_id"));
			importValueHolder.setFieldNameInSource(fieldMapping.getTargetFieldName());
			importValueHolder.setValue(resultSet.getString(columnSpecification.getNormalizedFieldName()));

			valuesBySourceColumnName.put(importValueHolder.getColumnName(), importValueHolder);
		}

		// Extra columns map a keyword, used as the key, to the original staging field name; a
		// keyword equal to a mapped column name replaces that mapped value.
		if (MapUtils.isNotEmpty(_importOperation.getExtraColumnsFromSourceByKeyword())) {
			for (Map.Entry<String, String> extraColumnByKeyword : _importOperation.getExtraColumnsFromSourceByKeyword().entrySet()) {
				ImportValueHolder importValueHolder = new ImportValueHolder();
				ImportDynamicColumnSpecification columnSpecification = _stagingTableSpecification
						.getColumnSpecificationByOriginalFieldName(extraColumnByKeyword.getValue());

				importValueHolder.setColumnIndex(resultSet.findColumn(columnSpecification.getNormalizedFieldName()));
				importValueHolder.setColumnName(extraColumnByKeyword.getKey());
				importValueHolder.setRowNumber(resultSet.getInt("staging_row_id"));
				importValueHolder.setValue(resultSet.getString(columnSpecification.getNormalizedFieldName()));
				importValueHolder.setFieldNameInSource(extraColumnByKeyword.getValue());

				valuesBySourceColumnName.put(extraColumnByKeyword.getKey(), importValueHolder);
			}
		}

		// passes the update id from the join operation
		if (_importOperation.doesSupportJoinForFetchingStagingTable()) {
			ImportValueHolder updateIdValueHolder = new ImportValueHolder();
			updateIdValueHolder.setColumnName("update_id");
			updateIdValueHolder.setValue(resultSet.getString("update_id"));
			updateIdValueHolder.setFieldNameInSource("update_id");
			valuesBySourceColumnName.put("update_id", updateIdValueHolder);
		}

		// contact and CI operations also carry the max_row_id column
		if ((_importOperation instanceof ImportContactOperation)
				|| (_importOperation instanceof ImportCIOperation)) {
			ImportValueHolder maxRowIdValueHolder = new ImportValueHolder();
			maxRowIdValueHolder.setColumnName("max_row_id");
			maxRowIdValueHolder.setValue(resultSet.getString("max_row_id"));
			maxRowIdValueHolder.setFieldNameInSource("max_row_id");
			valuesBySourceColumnName.put("max_row_id", maxRowIdValueHolder);
		}

		importDataRecord.setValuesBySourceColumnName(valuesBySourceColumnName);
		importDataRecord.setRowNumber(resultSet.getLong("staging_row_id"));
		// Each record gets the same definition passed to the constructor, which may be null.
		importDataRecord.setDefinitionToUse(_definitionToUse);
		return importDataRecord;
	}

}
