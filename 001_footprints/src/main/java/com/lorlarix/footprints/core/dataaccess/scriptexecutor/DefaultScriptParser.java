package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Splits a script into statements after putting the parameter values in: a statement ends with ";" at the end of a
 * line (for SQL Server also at a line holding only "GO"); a function body between lines holding only "$BODY$" is
 * kept whole; lines starting with "--" are left out.
 */
@Component
public class DefaultScriptParser implements ScriptParser {

    private static final String BODY = "$BODY$";

    @Override
    public List<String> parseScript(String script, Map<String, String> params, DatabaseVendorType vendor) {
        String text = StringUtils.defaultString(script);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                text = StringUtils.replace(text, param.getKey(), StringUtils.defaultString(param.getValue()));
            }
        }
        List<String> statements = new ArrayList<String>();
        StringBuilder statement = new StringBuilder();
        boolean inBody = false;
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            if (!inBody && (trimmed.startsWith("--") || trimmed.isEmpty())) {
                continue;
            }
            if (trimmed.equals(BODY)) {
                inBody = !inBody;
            }
            if (!inBody && vendor == DatabaseVendorType.SQLSERVER && trimmed.equalsIgnoreCase("GO")) {
                add(statements, statement);
                continue;
            }
            statement.append(line).append('\n');
            if (!inBody && trimmed.endsWith(";")) {
                add(statements, statement);
            }
        }
        add(statements, statement);
        return statements;
    }

    private static void add(List<String> statements, StringBuilder statement) {
        String text = StringUtils.removeEnd(statement.toString().trim(), ";").trim();
        if (!text.isEmpty()) {
            statements.add(text);
        }
        statement.setLength(0);
    }
}
