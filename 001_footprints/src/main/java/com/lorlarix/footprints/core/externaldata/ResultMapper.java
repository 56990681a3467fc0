/*
 * Turns each row of a query result, a map from column name to value, into one ExternalObject,
 * keeping the rows' order. A column is kept only when some field definition of the mapping names
 * it as its target field. Its value is then stored under that definition's source field name, and
 * columns that match no definition are dropped.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultMapper {

    public List<ExternalObject> buildObjects(ExternalMappingDefinitionVersion mapping, List<Map<String, Object>> queryResult) {
        List<ExternalObject> result = new ArrayList<ExternalObject>();
        for (Map<String, Object> row : queryResult) {
            ExternalObject object = new ExternalObject();
            Map<String, Object> externalFieldValues = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                String key = entry.getKey();
                // Definitions are scanned in list order and the break keeps only the first match.
                // For example, a row {"NAME": "Ann"} and a definition with target NAME and source
                // S give the object {S: "Ann"}.
                for (ExternalMappingFieldDefinitionVersion field : mapping.getExternalMappingFieldDefinitionVersions()) {
                    if (key.equals(field.getTargetFieldName())) {
                        externalFieldValues.put(field.getSourceFieldName(), entry.getValue());
                        break;
                    }
                }
            }
            object.setExternalFieldValuesByDefinitionGuid(externalFieldValues);
            result.add(object);
        }
        return result;
    }

}
