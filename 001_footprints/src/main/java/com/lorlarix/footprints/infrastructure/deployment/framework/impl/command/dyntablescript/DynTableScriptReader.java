/*
 * Turns one dynamic-script XML file into rows for the dyn_table_script table. startTableReading
 * parses the file into DynTableScriptXML entries, builds table metadata and loads three name-to-id
 * lookups from dictionary tables; it must run before getRecord, whose iterator and lookups it sets
 * up. Each getRecord call then maps the next entry's text names to ids, reads the referenced SQL
 * file as UTF-8 and builds a DbRecord. Once the entries run out, getRecord returns null. Values it
 * cannot supply are passed as the "{NULL}" marker string.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command.dyntablescript;

import com.lorlarix.footprints.infrastructure.deployment.database.io.DataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads dynamic scripts data from dynamic script xml file
 */
public class DynTableScriptReader implements DataReader	{

	public static final String TABLE_NAME = "dyn_table_script";
	/**
	 * Placeholder replaced by plain text substitution in the lookup queries; every occurrence is
	 * replaced.
	 */
	public static final String SCHEMA_NAME_VAR = ":schema";
	
	/**
	 * Each lookup query aliases its columns to "name" and "id" so that queryNameIdDictionary can
	 * read all three tables the same way.
	 */
	private static final String DEFN_SUBTYPE_NAME_ID_QUERY = 
			"SELECT defn_subtype_name as name, defn_subtype_id as id FROM :schema.defn_subtype";
	
	private static final String DBMS_NAME_ID_QUERY = 
			"SELECT target_dbms_name as name, target_dbms_id as id FROM :schema.target_dbms";
	
	private static final String SCRIPT_TYPE_NAME_ID_QUERY = 
			"SELECT dyn_table_script_type_name as name, dyn_table_script_type_id as id FROM :schema.dyn_table_script_type";
	
	/**
	 * Column names of the target table, public because the writer looks fields up by the same
	 * names.
	 */
	public static final String QUERY_COLUMN_ID = "id";
	private static final String QUERY_COLUMN_NAME = "name";
	
	/**
	 * Column names of the target table, public because the writer looks fields up by the same
	 * names.
	 */
	public static final String COLUMN_ID = "dyn_table_script_id";
	public static final String COLUMN_DEFN_SUBTYPE_ID = "defn_subtype_id";
	public static final String COLUMN_DBMS_ID = "target_dbms_id";
	public static final String COLUMN_SCRIPT_NAME = "dyn_table_script_name";
	public static final String COLUMN_SCRIPT_TYPE_ID = "script_type_id";
	public static final String COLUMN_SQL_SCRIPT = "sql_script";
	public static final String COLUMN_IS_ACTIVE = "is_active";
	public static final String COLUMN_SORT_ORDER = "script_sort_order";
	public static final String COLUMN_RUN_AS_PROXY = "run_as_proxy";

	private Connection _conn;
	private String _schemaName;
	private TableMetaData _tableMetaData;
	private File _dynamicScriptXml;
	private List<DynTableScriptXML> _dynamicScriptList;
	private Iterator<DynTableScriptXML> _dynamicScriptListIter;
	
	/**
	 * Keyed by the name column of each lookup table; if a name appears twice, the row read later
	 * wins.
	 */
	private Map<String, Number> _defnSybtypeDictionary;
	private Map<String, Number> _dbmsDictionary;
	private Map<String, Number> _scriptTypeDictionary;

	/**
	 * Creates new instance of DynTableScriptReader
	 * @param conn Database connection to read dictionary data from
	 * @param schemaName Schema name containing script data
	 * @param dynamicScriptXml File containing dynamic script xml
	 */
	public DynTableScriptReader(Connection conn, String schemaName, File dynamicScriptXml) {
		_conn = conn;
		_schemaName = schemaName;
		_dynamicScriptXml = dynamicScriptXml;
	}

	@Override
	public List<String> getTableNames() throws DeploymentException {
		// This reader only ever serves this single table.
		return Arrays.asList(new String[] {TABLE_NAME});
	}

	@Override
	public TableMetaData startTableReading(String tableName) throws DeploymentException {
		try {
			// The XML is parsed here rather than in the constructor, so file errors surface as a
			// DeploymentException when reading starts.
			_dynamicScriptList = new DynamicScriptDOMReader().readDynamicScriptList(_dynamicScriptXml);
			_dynamicScriptListIter = _dynamicScriptList.iterator();
			_tableMetaData = new TableMetaData(_schemaName, tableName, _conn);
		} catch (IOException ex){
			throw new DeploymentException("Could not read dynamic script from file " + _dynamicScriptXml, ex);
		} catch (SQLException ex) {
			throw new DeploymentException("Could not create table[" + tableName + "] metadata", ex);
		}
		
		// The schema comes from the table metadata, and it is substituted for ":schema" before
		// each query runs.
		try {
			_defnSybtypeDictionary = queryNameIdDictionary(
					resolveSchemaName(DEFN_SUBTYPE_NAME_ID_QUERY, _tableMetaData.getSchemaName()));
		
			_dbmsDictionary = queryNameIdDictionary(
					resolveSchemaName(DBMS_NAME_ID_QUERY, _tableMetaData.getSchemaName()));
			
			_scriptTypeDictionary = queryNameIdDictionary(
					resolveSchemaName(SCRIPT_TYPE_NAME_ID_QUERY, _tableMetaData.getSchemaName()));
			
		}
		catch (SQLException ex) {
			throw new DeploymentException("Could not load dictionary tables", ex);
		}
		
		return _tableMetaData;
	}

	@Override
	public void stopTableReading() throws DeploymentException {
	}

	@Override
	public DbRecord getRecord() throws DeploymentException {
		// Stays null when the iterator is exhausted, which signals the end of data.
		DbRecord result = null;
		try	{
			if (_dynamicScriptListIter.hasNext()) {
				DynTableScriptXML script = _dynamicScriptListIter.next();
				
				// create new record and its fields, add record fields
				List<DbField> fieldList = new ArrayList<DbField>(_tableMetaData.getNumberOfColumns()); 
				
				String defnSyptypeIdString = null;
				String targetDbmsIdString = null;
				String scriptTypeIdString = null;
				// This runs before the id lookups, so a missing SQL file fails the record right
				// away; the IllegalArgumentException is wrapped below.
				String sqlFileContent = getSqlFileContent(script);
				String isActiveString = null;
				
				// find defn subtype id, dmbs id and script type id
				Number defnSybtypeId = _defnSybtypeDictionary.get(script.getDefnSybtype());
				// A name missing from its lookup gives null here, so the column gets "{NULL}"
				// instead of an id.
				Number targetDbmsId = _dbmsDictionary.get(script.getTargetDBMS());
				Number scriptTypeId = _scriptTypeDictionary.get(script.getDynTableScriptType());
				
				if (defnSybtypeId != null) defnSyptypeIdString = defnSybtypeId.toString();
				if (targetDbmsId != null) targetDbmsIdString = targetDbmsId.toString();
				if (scriptTypeId != null) scriptTypeIdString = scriptTypeId.toString();
				
				if (script.getIsActive() != null) {
					DbFieldInfo isActiveFieldInfo = _tableMetaData.getFieldInfoByName(COLUMN_IS_ACTIVE);
					// Text such as "yes" or "true" becomes true, and any other text becomes false;
					// for a numeric column that is stored as "1" or "0", otherwise as "true" or
					// "false".
					boolean isActive = BooleanUtils.toBoolean(script.getIsActive());
					if (DbFieldType.INTEGER.equals(isActiveFieldInfo.getType()) || 
							DbFieldType.BIGDECIMAL.equals(isActiveFieldInfo.getType())) { // val is integer in db
						isActiveString = String.valueOf(BooleanUtils.toInteger(isActive)); 
					} else {
						isActiveString = String.valueOf(isActive); 
					}
				}
				
				// The id must stay the first field, because the writer overwrites field index 0
				// with the next generated id.
				fieldList.add(
						DbFieldFactory.getField("{NULL}", 
								COLUMN_ID, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(targetDbmsIdString, "{NULL}"), 
								COLUMN_DBMS_ID, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(script.getScriptFileName(), "{NULL}"), 
								COLUMN_SCRIPT_NAME, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(
								StringUtils.defaultString(scriptTypeIdString, "{NULL}"), 
								COLUMN_SCRIPT_TYPE_ID, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(sqlFileContent, "{NULL}"), 
								COLUMN_SQL_SCRIPT, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(isActiveString, "{NULL}"), 
								COLUMN_IS_ACTIVE, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(script.getScriptSortOrder(), "{NULL}"), 
								COLUMN_SORT_ORDER, 
								_tableMetaData));

				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(defnSyptypeIdString, "{NULL}"), 
								COLUMN_DEFN_SUBTYPE_ID, 
								_tableMetaData));
				
				fieldList.add(
						DbFieldFactory.getField(StringUtils.defaultString(script.getRunAsProxy(), "{NULL}"), 
								COLUMN_RUN_AS_PROXY, 
								_tableMetaData));
				// The fields follow this fixed order, not the column order of the metadata.
				result = new DbRecord(_tableMetaData, fieldList);
			}
		
			return result;
		}
		catch (Throwable e) {
			throw new DeploymentException(e.getMessage(), e);
		}
	}

	
	/**
	 * Executes provided SQL query and result with following structure:
	 * 		- column "name" - names
	 *      - column "id" - corresponding id
	 * 
	 * @param nameIdSQLQuery
	 * @return Map<String, Number>
	 * @throws SQLException
	 */
	private Map<String, Number> queryNameIdDictionary(String nameIdSQLQuery) throws SQLException {
		// For a query returning ("postgres", 2) the map holds "postgres" -> 2; an empty table
		// gives an empty map.
		Map<String, Number> result = new HashMap<String, Number>();
		Statement stmt = null;
		try {
			stmt = _conn.createStatement();
			ResultSet resultSet = stmt.executeQuery(nameIdSQLQuery);
			while (resultSet.next()) {
				String key = resultSet.getString(QUERY_COLUMN_NAME);
				// The id column must come back as a numeric type, or the cast throws
				// ClassCastException.
				Number value = (Number) resultSet.getObject(QUERY_COLUMN_ID);
				result.put(key, value);
			}
			
			return result;
		}
		finally {
			// Closing the statement also closes its result set.
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Replaces Schema Name in given SqlString.
	 * 
	 * @param SqlString 
	 * @param schema name
	 * @return Schema applied String
	 */
	private String resolveSchemaName(String SqlString, String schema) {
		// With schema "fp", the text ":schema.target_dbms" becomes "fp.target_dbms".
		return StringUtils.replace(SqlString, SCHEMA_NAME_VAR, schema);
	}
	
	private String getSqlFileContent(DynTableScriptXML script) throws DeploymentException {
		String content = null;
		// An entry without a script file name yields null content and therefore "{NULL}" in
		// sql_script.
		if (script.getScriptFileName() != null) {
			File sqlFile = new File(convertToAbsolutePath(script.getScriptFileName()));
			if (!sqlFile.exists())
				throw new IllegalArgumentException("SQL file[" + sqlFile.getAbsolutePath() + "] isn't existent");

			try {
				content = readFileContentAsString(sqlFile.getAbsolutePath());
			}
			catch (IOException ex) {
				throw new DeploymentException("Could not read content from file[" + sqlFile.getAbsolutePath() + "]", ex);
			}
		}
		
		return content;
	}
	
	// converts relative path to absolute using dynamic-scripts-xml
	// folder as default
	private String convertToAbsolutePath(String path) {
		// A path like "sql/a.sql" next to "/opt/x/scripts.xml" resolves to "/opt/x/sql/a.sql";
		// absolute paths are returned unchanged.
		if (!new File(path).isAbsolute()) // convert file name to absolute path
			return new File(_dynamicScriptXml.getParentFile(), path).getAbsolutePath();
		else
			return path;
	}
	
	private String readFileContentAsString(String path) throws IOException {
		FileInputStream stream = new FileInputStream(new File(path));
	    try {
	      FileChannel fc = stream.getChannel();
	      // Maps the whole file read-only in one buffer, so the file size must fit in an int.
	      MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	      // Bytes that are not valid UTF-8 are replaced rather than raising an error.
	      return Charset.forName("UTF-8").decode(bb).toString();
	    }
	    finally {
	      stream.close();
	    }
	}
}
