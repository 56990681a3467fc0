/*
 * Resolves a table name to one of four transformers, all built once per locator from the same
 * config, and falls back to the default transformer when no specific one is registered.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataWriterTableTransformerLocatorImpl implements DataWriterTableTransformerLocator {

    private Map<String, DataWriterTableTransformer> _transformersMap = new HashMap<>();

    public DataWriterTableTransformerLocatorImpl(final DataWriterConfig config) {
        // HashMap permits a null key, so the default is stored under null and lookup ends with
        // get(null).
        _transformersMap.put(null, new DefaultDataWriterTableTransformer(config)); // this is the default table transformer
        _transformersMap.put(IdGeneratorTableTransformer.TABLE_NAME, new IdGeneratorTableTransformer(config));
        _transformersMap.put(DynTableSpecTableTransformer.TABLE_NAME, new DynTableSpecTableTransformer(config));
        _transformersMap.put(CfgSettingsValueTableTransformer.TABLE_NAME, new CfgSettingsValueTableTransformer(config));
    }

    @Override
    public DataWriterTableTransformer lookup(final String fullTableName) {
        // Tries the exact name first, then the part after the first dot, so
        // "acme_system.id_generator" resolves to the id generator transformer; a null name hits
        // the null key directly.
        DataWriterTableTransformer result = _transformersMap.get(fullTableName);
        if (result == null) {
            String tableName = fullTableName;
            if (fullTableName.contains(".")) {
                tableName = StringUtils.substringAfter(fullTableName, ".");
            }
            result = _transformersMap.get(tableName);
        }
        if (result == null) {
            result = _transformersMap.get(null);
        }
        return result;
    }

}
