package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The parameters of a script: %SCHEMA% is the static schema; the given parameters are added (and win).
 */
@Component
public class DefaultParameterValueProvider implements ParameterValueProvider {

    /** The static schema (tenant + "_system"). */
    public static final String SCHEMA = "%SCHEMA%";

    @Autowired
    private DatabaseProvider _databaseProvider;

    @Override
    public Map<String, String> buildMap() {
        Map<String, String> values = new HashMap<String, String>();
        values.put(SCHEMA, _databaseProvider.getSchemaName());
        return values;
    }

    @Override
    public Map<String, String> buildMap(ParameterToValue... params) {
        Map<String, String> values = buildMap();
        if (params != null) {
            for (ParameterToValue param : params) {
                values.put(param.getKey(), param.getValue());
            }
        }
        return values;
    }
}
