/*
 * Turns one imported row, a map from column key to cell value, into an ExternalObject for the
 * import job. For item imports, it first picks the target definition by matching rule text against
 * the row's cells. It then copies each field mapping's value from the row, plus an optional
 * address-book link column named in the job variables. The caller's line map and column-index map
 * are filled as side effects, and the column-index map is put back into jobVariables under
 * MAPPING_BY_COLUMNS. isImportFromSql reports whether an operation's source is SQL.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportDefinitionRule;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
@Component(value = "importExternalObjectConverter")
public class ImportExternalObjectConverter {

    /**
     * Converts a row into ExternalObject.
     * @param rowAsMap the row
     * @param jobVariables global variables
     * @param currentLineNumber
     * @param completeLinePerLineNumber
     * @param importOperation
     * @param externalMapping
     * @param mappingValuesByColumnIndex
     * @return the external object
     */
    public ExternalObject convertToExternalObject(Map<String, Object> rowAsMap, Map<String, Object> jobVariables,
            int currentLineNumber, Map<Integer, Map<String, Object>> completeLinePerLineNumber, ImportOperation importOperation,
            ExternalMappingDefinitionVersion externalMapping, Map<String, Integer> mappingValuesByColumnIndex) {

        // A null row yields null before any of the caller's maps are touched.
        if (rowAsMap == null) {
            return null;
        }

        // The row is kept under the line number as passed in. The increment below changes only
        // this method's copy of the int, so the first-line check further down holds only when the
        // caller passes 0.
        completeLinePerLineNumber.put(currentLineNumber, rowAsMap);
        currentLineNumber += 1;
        ExternalObject externalObject = new ExternalObject();

        // Only item imports carry definition rules; for any other operation type no
        // IMPORT_MAPPING_DEFINITION value is set.
        if (importOperation instanceof ImportItemOperation) {

            Definition importDefinition = ((ImportItemOperation) importOperation).getItemDefinition();

            // determine if a particular row has to be imported into a specific definition
            List<ImportDefinitionRule> importDefinitionRuleList = ((ImportItemOperation) importOperation).getImportDefinitionRules();
            // first rule set valid is the one applied
            // iterate through the rules for scheduling the contact to a specific definition
            if (importDefinitionRuleList != null) {
                // Rules are tried in list order and the first match wins. A rule matches when the
                // cell under its column key, lowercased, contains its lowercased text. For
                // example, cell "North Office" and rule text "north" match, so that rule's
                // definition replaces the operation's default. A rule whose column cell is null is
                // skipped.
                for (ImportDefinitionRule importDefinitionRule : importDefinitionRuleList) {
                    String columnIndex = importDefinitionRule.getColumnIndex();

                    Object cellValue = rowAsMap.get(columnIndex);
                    if (cellValue == null) {
                        continue;
                    }
                    String defaultValue = cellValue.toString().toLowerCase();
                    String textToContain = importDefinitionRule.getTextToContain().toLowerCase();
                    if (defaultValue.contains(textToContain)) {
                        importDefinition = importDefinitionRule.getDefinition();
                        break;
                    }
                }
            }
            // This is set even when no rule matched, in which case it holds the operation's own
            // item definition.
            externalObject.setExternalFieldValue("IMPORT_MAPPING_DEFINITION", importDefinition);
        }


        Set<ExternalMappingFieldDefinitionVersion> externalFieldMappings = externalMapping
                .getExternalMappingFieldDefinitionVersions();
        // iterate through the field mappings
        for (ExternalMappingFieldDefinitionVersion fieldMapping : externalFieldMappings) {
            try {
                // The external object is keyed by the mapping's source field name, while the row
                // is read by the target field name, so the target name acts as the row's column
                // key.
                externalObject.setExternalFieldValue(fieldMapping.getSourceFieldName(), rowAsMap.get(fieldMapping.getTargetFieldName()));
                // On the first line, the target name is also parsed as a column index. A
                // non-numeric name throws, and the catch swallows it after the value above has
                // already been set.
                if (currentLineNumber == 1) {
                    // save the key and the column index
                    mappingValuesByColumnIndex.put(fieldMapping.getSourceFieldName(), Integer.parseInt(fieldMapping.getTargetFieldName()));
                }
            } catch (Throwable e) {
                // failures on a single field mapping are ignored
                fieldMapping.getTargetFieldName();
            }
        }

        // When the job names an address-book link column, that column's row value is copied under
        // the same key, even if the row holds nothing for it.
        if (jobVariables.get("ADDRESS_BOOK_LINK_COLUMN") != null) {
            String addressBookMappingColumnKey = jobVariables.get("ADDRESS_BOOK_LINK_COLUMN").toString();
            externalObject.setExternalFieldValue(addressBookMappingColumnKey, rowAsMap.get(addressBookMappingColumnKey));
        }

        // The same map instance is stored on every call, so jobVariables holds the column indexes
        // gathered so far.
        jobVariables.put("MAPPING_BY_COLUMNS", mappingValuesByColumnIndex);
        return externalObject;
    }

    /**
     * A null import source counts as not SQL; otherwise the source must equal ImportSource.SQL.
     */
    @SuppressWarnings("rawtypes")
    public boolean isImportFromSql(ImportOperation importOperation) {
        ImportSource importSource = importOperation.getImportSource();
        if (importSource == null) {
            return false;
        }
        return ImportSource.SQL.equals(importSource);
    }

}
