/*
 * Writes ImportSourceRegister items into the operation's staging table, one INSERT per item.
 * Before the step runs, initialize has the staging area handler create the table and stores its
 * specification. Each write reads that specification to build the column list and values.
 * Statements run through a NamedParameterJdbcTemplate on the "dataSource" bean.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.business.importing.AbstractImportStep;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own writer instance and so its own staging table
 * specification.
 */
@Component("importStagingAreaWriter")
@Scope("step")
public class ImportStagingAreaWriter extends AbstractImportStep<ImportOperation> implements ItemWriter<ImportSourceRegister> {

  public static final String INSERT_TABLE = "INSERT INTO ";
  public static final String INSERT_VALUES = " VALUES";
  public static final String COMMA = ",";
  public static final String POINT = ".";
  public static final String BEGIN_BRACKET = "(";
  public static final String END_BRACKET = ")";
  public static final String POSITIONAL_PARAMETER = "?";

  @Autowired
  private ImportStagingAreaHandler _stagingTableHandler;

  private NamedParameterJdbcTemplate _namedParameterJdbcTemplate;

  @Override
  public void write(final List<? extends ImportSourceRegister> items) throws Exception {
    for (final ImportSourceRegister dataRecord : items) {
      insertRegisterInStagingTable(getImportStagingTableSpecification(), dataRecord);
    }

  }

  private void insertRegisterInStagingTable(final ImportDynamicTableSpecification importStagingTableSpecification,
      final ImportSourceRegister sourceRegister) {
    // A LinkedHashMap keeps column order, so the column list and the parameter list built from the
    // same key set line up; two columns with the same normalized name would collapse into one
    // entry.
    final Map<String, Object> data = new LinkedHashMap<String, Object>();
    for (final ImportDynamicColumnSpecification columnSpecification : importStagingTableSpecification
        .getDynamicColumnSpecifications()) {
      final String columnName = columnSpecification.getNormalizedFieldName();
      // Three bookkeeping columns come from the register itself: its row number, a fixed VALID
      // status, and the complete CSV line, which stays null for registers that never set it.
      if (columnName.equals("staging_row_id")) {
        data.put(columnName, sourceRegister.getRowNumber());
      } else if (columnName.equals("row_status")) {
        data.put(columnName, "VALID");
      } else if (columnName.equals("full_row_content")) {
        data.put(columnName, sourceRegister.getCompleteCsvLine());
      } else {
        // The source register is keyed by the original field name, while the
        // staging column uses the normalized field name.
        Object value = sourceRegister.getValue(columnSpecification.getOriginalFieldName());
        // Empty strings are stored as SQL NULL; values of other types pass through unchanged.
        if (value instanceof String && value.equals("")) {
          value = null;
        }
        data.put(columnName, value);
      }
    }

    final String schemaName = importStagingTableSpecification.getSchemaName();
    final StringBuilder builder = new StringBuilder();
    builder.append(INSERT_TABLE);
    builder.append(schemaName);
    builder.append(POINT);
    builder.append(importStagingTableSpecification.getName());
    builder.append(BEGIN_BRACKET);
    // For schema s, table t and columns a, b this builds "INSERT INTO s.t(a,b) VALUES(:a,:b)", and
    // the map supplies each named parameter.
    builder.append(StringUtils.join(data.keySet(), COMMA));
    builder.append(END_BRACKET);
    builder.append(INSERT_VALUES);
    builder.append(BEGIN_BRACKET);
    for (final Iterator<String> i = data.keySet().iterator(); i.hasNext();) {
      builder.append(":");
      builder.append(i.next());
      if (i.hasNext()) {
        builder.append(COMMA);
      }
    }
    builder.append(END_BRACKET);
    _namedParameterJdbcTemplate.update(builder.toString(), data);
  }

  /**
   * Runs before the step's first write; write depends on the specification stored here.
   */
  @BeforeStep
  protected void initialize() {
    ImportDynamicTableSpecification stagingTable = _stagingTableHandler.createStagingTable(getImportOperation());
    setImportStagingTableSpecification(stagingTable);
  }

  @Autowired
  @Qualifier("dataSource")
  public void setDataSource(final DataSource dataSource) {
    _namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
  }
}
