package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Schema names of containers: the tenant (the static schema name without "_system"), the subtype name in lower case
 * and a number from the id blocks, e.g. "fp_workspace_1000000".
 */
@Component
public class DefaultSchemaNameGenerator implements SchemaNameGenerator {

    private static final String SYSTEM_SUFFIX = "_system";

    private static final String SEQUENCE_NAME = "container_schema";

    @Autowired
    private DataAccessService _dataAccessService;

    @Override
    public String getNextSchemaName(DefinitionSubtype definitionSubtype) {
        Validate.notNull(definitionSubtype);
        String tenant = StringUtils.removeEnd(_dataAccessService.getDatabaseProvider().getSchemaName(), SYSTEM_SUFFIX);
        Long number = _dataAccessService.getNextId(SEQUENCE_NAME);
        return (tenant + "_" + definitionSubtype.getName() + "_" + number).toLowerCase();
    }
}
