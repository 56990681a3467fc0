/*
 * Turns one staging-table row of a CI relationship import into a RelationshipExternalObject
 * holding two ImportDataRecord instances. One is keyed by the source columns of the "from"
 * external mapping and the other by those of the "to" mapping. Both mappings are fetched as active
 * definition versions, and each mapped field's value is read from the staging column found through
 * the field's target name. Extra source columns and four general properties are then added to both
 * records through the same value holder objects, so the two maps share those entries. Both records
 * take their row number from the staging_row_id column.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicColumnSpecification;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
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
 * Spring JDBC calls mapRow once per result row. The fields are set only in the constructor, so one
 * instance can serve a whole query.
 */
public class ImportCIRelationshipStagingAreaRowMapper implements RowMapper<Object> {
    private ImportDynamicTableSpecification _stagingTableSpecification;
    /**
     * Used here only for its extra source columns; the mapping definitions come from the operation
     * held by the table specification.
     */
    private ImportOperation _importOperation;
    private ContainerDefinitionService _containerDefinitionService;

    public ImportCIRelationshipStagingAreaRowMapper(ImportDynamicTableSpecification stagingTableSpecification, ImportOperation importOperation, ContainerDefinitionService containerDefinitionService) {
        _stagingTableSpecification = stagingTableSpecification;
        _importOperation = importOperation;
        _containerDefinitionService = containerDefinitionService;
    }

    @Override
    public RelationshipExternalObject mapRow(final ResultSet resultSet, final int rowNum) throws SQLException {
        NopUtils.unused(rowNum);

        RelationshipExternalObject relationshipsExternalObject = new RelationshipExternalObject();
        // The cast fails if the table specification holds any operation other than a CI
        // relationship operation.
        ImportCIRelationshipsOperation ciRelationshipOperation = (ImportCIRelationshipsOperation) _stagingTableSpecification.getImportOperation();

        // Both mapping definitions are fetched again for every row, so each row costs two
        // definition lookups.
        ExternalMappingDefinitionVersion fromExternalMapping = getExternalMappingDefinitionVersion(ciRelationshipOperation.getFromExternalMappingDefinition().getId());
        ExternalMappingDefinitionVersion toExternalMapping = getExternalMappingDefinitionVersion(ciRelationshipOperation.getToExternalMappingDefinition().getId());
        ImportDataRecord fromMappingImportDataRecord = new ImportDataRecord();
        Map<String, ImportValueHolder> fromMappingValuesBySourceColumnName = prepareMappingValuesBySourceColumnName(fromExternalMapping, resultSet);
        ImportDataRecord toMappingImportDataRecord = new ImportDataRecord();
        Map<String, ImportValueHolder> toMappingValuesBySourceColumnName = prepareMappingValuesBySourceColumnName(toExternalMapping, resultSet);

        // Each extra column's holder is stored under its keyword in both maps. It replaces any
        // mapped field whose source column name equals that keyword.
        if (MapUtils.isNotEmpty(_importOperation.getExtraColumnsFromSourceByKeyword())) {
            for (Map.Entry<String, String> extraColumnByKeyword : _importOperation.getExtraColumnsFromSourceByKeyword().entrySet()) {
                ImportValueHolder importValueHolder = new ImportValueHolder();
                ImportDynamicColumnSpecification columnSpecification = _stagingTableSpecification.getColumnSpecificationByOriginalFieldName(extraColumnByKeyword.getValue());
                // The staging column is located by its normalized name, and findColumn throws
                // SQLException if the result set has no such column.
                importValueHolder.setColumnIndex(resultSet.findColumn(columnSpecification.getNormalizedFieldName()));
                importValueHolder.setColumnName(extraColumnByKeyword.getKey());
                importValueHolder.setRowNumber(resultSet.getInt("staging_row_id"));
                importValueHolder.setValue(resultSet.getString(columnSpecification.getNormalizedFieldName()));
                importValueHolder.setFieldNameInSource(extraColumnByKeyword.getValue());
                fromMappingValuesBySourceColumnName.put(extraColumnByKeyword.getKey(), importValueHolder);
                toMappingValuesBySourceColumnName.put(extraColumnByKeyword.getKey(), importValueHolder);
            }
        }
        // These four properties are read straight from staging columns of the same name and are
        // put in both maps after the extra columns, so they replace any earlier entry with that
        // name. Their holders carry no column index or row number.
        addValueHolderForGeneralProperty("update_id_from", toMappingValuesBySourceColumnName, fromMappingValuesBySourceColumnName, resultSet);
        addValueHolderForGeneralProperty("update_id_to", toMappingValuesBySourceColumnName, fromMappingValuesBySourceColumnName, resultSet);
        addValueHolderForGeneralProperty("number_of_matches_from", toMappingValuesBySourceColumnName, fromMappingValuesBySourceColumnName, resultSet);
        addValueHolderForGeneralProperty("number_of_matches_to", toMappingValuesBySourceColumnName, fromMappingValuesBySourceColumnName, resultSet);

        fromMappingImportDataRecord.setValuesBySourceColumnName(fromMappingValuesBySourceColumnName);
        // Row numbers are read as long here but as int for the value holders.
        fromMappingImportDataRecord.setRowNumber(resultSet.getLong("staging_row_id"));

        toMappingImportDataRecord.setValuesBySourceColumnName(toMappingValuesBySourceColumnName);
        toMappingImportDataRecord.setRowNumber(resultSet.getLong("staging_row_id"));

        relationshipsExternalObject.setFromRelationship(fromMappingImportDataRecord);
        relationshipsExternalObject.setToRelationship(toMappingImportDataRecord);
        // The from record also serves as the object's general import record.
        relationshipsExternalObject.setImportDataRecord(fromMappingImportDataRecord);

        return relationshipsExternalObject;
    }

    private void addValueHolderForGeneralProperty(String property, Map<String, ImportValueHolder> toMappingValuesBySourceColumnName, Map<String, ImportValueHolder> fromMappingValuesBySourceColumnName, final ResultSet resultSet) throws SQLException {
        ImportValueHolder updateIdFromValueHolder = new ImportValueHolder();
        updateIdFromValueHolder.setColumnName(property);
        updateIdFromValueHolder.setValue(resultSet.getString(property));
        updateIdFromValueHolder.setFieldNameInSource(property);
        toMappingValuesBySourceColumnName.put(property, updateIdFromValueHolder);
        fromMappingValuesBySourceColumnName.put(property, updateIdFromValueHolder);
    }

    /**
     * Builds an insertion-ordered map keyed by each field mapping's source field name, or by its
     * source field GUID when that name is empty. If two mappings produce the same key, only the
     * later one is kept.
     */
    private Map<String, ImportValueHolder> prepareMappingValuesBySourceColumnName(ExternalMappingDefinitionVersion mappingDefinitionVersion, final ResultSet resultSet) throws SQLException {
        Map<String, ImportValueHolder> mappingValuesBySourceColumnName = new LinkedHashMap<>();
        for (ExternalMappingFieldDefinitionVersion fieldMapping : mappingDefinitionVersion.getExternalMappingFieldDefinitionVersions()) {
            ImportValueHolder importValueHolder = new ImportValueHolder();
            // The staging column is found through the mapping's target field name, which is also
            // kept as fieldNameInSource.
            ImportDynamicColumnSpecification columnSpecification = _stagingTableSpecification.getColumnSpecificationByOriginalFieldName(fieldMapping.getTargetFieldName());
            importValueHolder.setColumnIndex(resultSet.findColumn(columnSpecification.getNormalizedFieldName()));
            importValueHolder.setColumnName(fieldMapping.getSourceFieldName());
            if (StringUtils.isEmpty(fieldMapping.getSourceFieldName())) {
                importValueHolder.setColumnName(fieldMapping.getSourceFieldGuid());
            }
            importValueHolder.setRowNumber(resultSet.getInt("staging_row_id"));
            importValueHolder.setFieldNameInSource(fieldMapping.getTargetFieldName());
            importValueHolder.setValue(resultSet.getString(columnSpecification.getNormalizedFieldName()));
            mappingValuesBySourceColumnName.put(importValueHolder.getColumnName(), importValueHolder);
        }
        return mappingValuesBySourceColumnName;
    }

    private ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(Long definitionId) {
        // Only the version with ACTIVE status is requested.
        return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(definitionId, ExternalMappingDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    }
}
