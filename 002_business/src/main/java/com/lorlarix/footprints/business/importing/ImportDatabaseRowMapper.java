/*
 * Turns each row of a JDBC result set into an ImportSourceRegister that holds the row number and
 * every column's value as a string, keyed by column name in the order the result set reports the
 * columns; Spring calls mapRow once per row.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ImportDatabaseRowMapper implements RowMapper<ImportSourceRegister>
{
	@Override
    public ImportSourceRegister mapRow(ResultSet resultSet, int rowNum) throws SQLException
    {
		NopUtils.unused(rowNum);

		ImportSourceRegister record = new ImportSourceRegister();
		record.setRowNumber(rowNum);
		Map<String, Object> valuesbyColumnName = new LinkedHashMap<String, Object>();
		final ResultSetMetaData rsMetaData = resultSet.getMetaData();
		final int numberOfColumns = rsMetaData.getColumnCount();
		// JDBC column indexes are 1-based, so the loop runs from 1 up to and including the column
		// count.
		for (int i = 1; i <= numberOfColumns; ++i)
		{
			final String columnName = rsMetaData.getColumnName(i);
		    valuesbyColumnName.put(columnName, resultSet.getString(columnName));
		}
		record.setValuesByColumnName(valuesbyColumnName);
	    return record;
    }
}
