/*
 * Loads backup-info.properties from a backup's root directory once, in the constructor, then
 * answers questions about that backup from those properties and from the folder tree under its
 * dbbackup subfolder. An empty or absent schema name selects one of two layouts. With no schema
 * name, each subfolder of dbbackup other than the static database is treated as dynamic data. With
 * a schema name, dynamic data is each schema folder inside the static database's folder other than
 * that schema. The size methods add up the matching folders with FileUtils.sizeOf.
 */
package com.lorlarix.footprints.infrastructure.deployment.application.move.config;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/*
 * this class works as value object. It contains useful information about 
 * the backup.
 * */
public class BackupInfo {
	
	/**
	 * Subfolder of the root directory that holds one folder per database, each holding its schema
	 * folders.
	 */
	private static final String DBBACKUP_FOLDER_NAME = "dbbackup";

	private static final String INNER_PROPERITES_FILE_NAME = "backup-info.properties";
	
	//property names in properties file
	private final static String  TENANT_ID = "tenant_id";
	private final static String  DATABASE_TYPE = "dbms_type";
	private final static String  DATABASE_NAME = "database_name";
	private final static String  SCHEMA_NAME = "schema_name";
	private final static String  APP_DATABASE_VERSION = "app_db_version";
	private final static String  APP_FILESYSTEM_VERSION = "app_filesystem_version";	
	private final static String  APP_ADMIN = "app_admin";
	private final static String  APP_ADMIN_PASSWORD_HASH = "app_admin_password";
	
	private File _rootDirectory = null;
	/**
	 * Filled once by the constructor and never reloaded; each getter reads a key from it and
	 * returns null when the key is absent.
	 */
	private Properties _innerProperties;
	
	/**
	 * Throws FileNotFoundException if backup-info.properties is not directly inside rootDirectory.
	 * The stream is closed in the finally block even when load fails.
	 */
	public BackupInfo(File rootDirectory) throws FileNotFoundException, IOException {
		this._rootDirectory = rootDirectory;
		InputStream in = null;
		try {
			in = new FileInputStream(new File(this._rootDirectory, INNER_PROPERITES_FILE_NAME));
			_innerProperties = new Properties();
			_innerProperties.load(in);
		}
		finally {
			if(in != null) {
				in.close();
			}
		}
	}
	
	public String getTenantId() {
		return this.getInnerProperty(TENANT_ID);
	}
	public String getDatabaseType() {
		return this.getInnerProperty(DATABASE_TYPE);
	}
	public String getDatabaseName() {
		return this.getInnerProperty(DATABASE_NAME);
	}
	public String getSchemaName() {
		return this.getInnerProperty(SCHEMA_NAME);
	}
	public String getApplicationDatabaseVersion() {
		return this.getInnerProperty(APP_DATABASE_VERSION);
	}
	public String getApplicationFilesystemVersion() {
		return this.getInnerProperty(APP_FILESYSTEM_VERSION);
	}
	public String getApplicationAdmin() {
		return this.getInnerProperty(APP_ADMIN);
	}
	public String getApplicationAdminPassword() {
		return this.getInnerProperty(APP_ADMIN_PASSWORD_HASH);
	}
	
	public String[] getDynamicDatabases() {
		if(!this.isDynamicDataInSeparateDatabase()) {
			return new String[0];
		}
		else {
			final String staticDb = this.getDatabaseName();
			File dbBackupFolder = this.getDBBackupRootFolder();
			// Every entry under dbbackup except the static database name is kept, files as well as
			// folders. For example, with database_name "fp" and entries "fp" and "fp_t1", the
			// result is ["fp_t1"].
			String[] result = dbBackupFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File rootDir, String name) {
					return !staticDb.equals(name);
				}
			});
			// File.list returns null when the folder is missing or cannot be read; callers get an
			// empty array instead.
			return result != null ? result : new String[0];
		}
	}
	
	public String[] getSchemas(String dbName) {
		File dbBackupFolder = this.getDBBackupFolder(dbName);
		// Only subdirectories count as schemas, so loose files in the database folder are skipped.
		File[] schemaFiles = dbBackupFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if(file.isDirectory()) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		String[] result = null;
		if(schemaFiles != null) {
			result = new String[schemaFiles.length];
			for(int i = 0 ; i < schemaFiles.length ; i++) {
				result[i] = schemaFiles[i].getName();
			}
		}
		else {
			result = new String[0];
		}
		
		return result;
	}
	
	public String[] getDynamicSchemas() {
		if(this.isDynamicDataInSeparateDatabase()) {
			return new String[0];
		}
		else {
			List<String> result = new ArrayList<String>();
			// For example, with schema_name "t1_system" and schema folders "t1_system" and "t2",
			// only "t2" is returned.
			String[] allSchemasInDb = this.getSchemas(this.getDatabaseName());
			for(String schema : allSchemasInDb) {
				if(!this.isStaticSchema(schema)) {
					result.add(schema);
				}
			}
			return result.toArray(new String[result.size()]);
		}
	}

	public long getDynamicDataLength() {
		long result = 0;
		if(this.isDynamicDataInSeparateDatabase()) {
			for(String db : this.getDynamicDatabases()) {
				result += FileUtils.sizeOf(this.getDBBackupFolder(db));
			}
		}
		else {
			String[] schemas = this.getDynamicSchemas();
			for(String schema : schemas) {
				File dataFolder = new File(this.getDBBackupFolder(this.getDatabaseName()), schema);
				result += FileUtils.sizeOf(dataFolder);
			}
		}
		return result;
	}
	
	public long getStaticDataLength() {
		String db = this.getDatabaseName();
		File dbFolder = this.getDBBackupFolder(db);
		File staticDataFolder = dbFolder;
		// In the separate-database layout the whole static database folder is measured. Otherwise
		// only the static schema's folder inside it is measured.
		if(!this.isDynamicDataInSeparateDatabase()) {
			staticDataFolder = new File(staticDataFolder, this.getSchemaName());
		}
		return FileUtils.sizeOf(staticDataFolder);
	}
	
	
	public boolean isDynamicDataInSeparateDatabase() {
		// True for both a null and an empty schema_name, so a missing key also selects the
		// separate-database layout.
		return StringUtils.isEmpty(this.getSchemaName());
	}
	
	public boolean isStaticSchema(String schema) {
		// StringUtils.equals is null-safe, so a null argument matches only when schema_name is
		// also absent.
		return StringUtils.equals(this.getSchemaName(), schema);
	}
	
	private String getInnerProperty(String key) {
		return this._innerProperties.getProperty(key);
	}
	
	private File getDBBackupRootFolder() {
		return new File(this._rootDirectory, DBBACKUP_FOLDER_NAME);
	}

	private File getDBBackupFolder(String dbName) {
		return new File(this.getDBBackupRootFolder(), dbName);
	}
}
