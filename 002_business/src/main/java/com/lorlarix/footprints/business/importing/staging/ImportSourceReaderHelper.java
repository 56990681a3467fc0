/*
 * Builds Spring Batch readers that turn an external database, a CSV file or an LDAP source into
 * ImportSourceRegister items; the LDAP reader is returned untyped. For databases, createJDBCReader
 * loads the active connection definition and merges the fields of every listed mapping into the
 * first one. It attaches that mapping to the connection and passes it to
 * initializeJdbcCursorItemReader, which pairs a driver-based DataSource with a SELECT from the
 * external data service. buildUrl fills the engine's URL pattern and adds SQL Server suffixes. CSV
 * imports go to the asset-core helper or to a resource found by upload, network path or HTTP.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.importing.AssetCoreImportReaderHelper;
import com.lorlarix.footprints.business.importing.CSVItemReader;
import com.lorlarix.footprints.business.importing.ImportDatabaseRowMapper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportResourceLocatorHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.business.importing.LdapItemReader;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.ExternalDatabase;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportCsvResourceType;
import com.lorlarix.footprints.core.domain.business.importing.ImportDefinitionRule;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.externaldata.ExternalDataService;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceErrorCode;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceException;
import com.lorlarix.footprints.infrastructure.utility.net.DatabaseSecurityType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.stereotype.Component;

@Component
public class ImportSourceReaderHelper {

  /**
   * Followed by the second element of getSplittedServerAddress(), and only for SQL Server when
   * that array has more than one element.
   */
  private static final String DATABASE_INSTANCE_TOKEN = ";instance=";
  /**
   * Appended only for SQL Server when the security type is set and differs from NONE's type name. The value
   * is the security type in lower case.
   */
  private static final String SQL_SERVER_ENCRYPTED_CONNECTION = ";ssl=";

  @Autowired
  private ContainerDefinitionService _containerDefinitionService;
  @Autowired
  private ExternalDataService _externalDataService;
  @Autowired
  private ImportResourceLocatorHelper _importResourceLocatorHelper;
  @Autowired
  private AssetCoreImportReaderHelper _assetCoreReaderHelper;
  @Autowired
  private ImportLoggingHelper _importLoggingHelper;

  /**
   * Maps a connection's database engine type to the JDBC driver class name that createDataSource
   * loads; an engine type absent from this map makes driver loading fail.
   */
  @Resource(name = "driversByDriverClassName")
  private Map<String, String> _driversByDriverClassName;

  protected ImportSourceReaderHelper() {
  }

  /**
   * Returns a cursor reader over the external source of the operation's active connection
   * definition, shaped by the given mappings.
   */
  public ItemReader<ImportSourceRegister> createJDBCReader(final ImportOperation importOperation, final List<Long> externalMappingIds,
      final boolean mapAllColumns, final String... additionalColumnsToRead) {
    // A null or empty id list fails here, before any definition lookup.
    Validate.notEmpty(externalMappingIds);
    final Long externalDBConnectionId = importOperation.getExternalSourceDefinition().getId();
    final ExternalDBConnectionDefinitionVersion connectionDefinition = _containerDefinitionService
        .getDefinitionVersionByDefinitionIdAndStatus(externalDBConnectionId, ExternalDBConnectionDefinitionVersion.class,
            DefinitionVersionStatus.ACTIVE);

    // The first mapping is the base whose field list is replaced below; the loop also starts at
    // index 0, so its own fields are the first ones appended.
    ExternalMappingDefinitionVersion externalMapping = getExternalMappingDefinitionVersion(externalMappingIds.get(0));
    List<ExternalMappingFieldDefinitionVersion> externalMappingFieldDefinitionVersionList = new ArrayList<ExternalMappingFieldDefinitionVersion>();
    // Fields are gathered in id order, so ids [7, 9] give mapping 7's fields followed by mapping
    // 9's; duplicate field definitions across mappings are kept.
    for (Long externalMappingDefinitionId : externalMappingIds) {
      ExternalMappingDefinitionVersion externalMappingToAppend = getExternalMappingDefinitionVersion(externalMappingDefinitionId);
      externalMappingFieldDefinitionVersionList.addAll(externalMappingToAppend.getExternalMappingFieldDefinitionVersions());
    }
    externalMapping.setExternalMappingFieldDefinitionVersionList(externalMappingFieldDefinitionVersionList);

    // The merged mapping travels with the connection definition, the only mapping-bearing argument
    // handed on to initializeJdbcCursorItemReader.
    connectionDefinition.setExternalMappingDefinitionVersion(externalMapping);

    // An exact class match is used, so a subclass of ImportCIOperation takes the generic branch
    // below.
    if (importOperation.getClass().equals(ImportCIOperation.class)) {
      ImportCIOperation importCi = (ImportCIOperation) importOperation;

      // The HashSet drops repeated names, such as a rule column that is also a mapped target
      // field, but keeps no order.
      Set<String> columnsToSelect = new HashSet<String>();
      String addressBookMappingColumnKey = importCi.getAddressBookMappingColumnKey();
      // Columns are collected only when rules exist; with no rules the set stays empty, and the
      // reader falls back to the mapAllColumns path with the address book key, possibly null, as
      // its one extra column.
      if (CollectionUtils.isNotEmpty(importCi.getImportDefinitionRules())) {
        for (ExternalMappingFieldDefinitionVersion fieldDefVersion : externalMapping.getExternalMappingFieldDefinitionVersions()) {
          columnsToSelect.add(fieldDefVersion.getTargetFieldName());
        }
        for (ImportDefinitionRule rule : importCi.getImportDefinitionRules()) {
          columnsToSelect.add(rule.getColumnIndex());
        }
        if (StringUtils.isNotBlank(addressBookMappingColumnKey)) {
          columnsToSelect.add(addressBookMappingColumnKey);
        }
      }

      // The address book key is passed again as an extra column, but
      // initializeJdbcCursorItemReader uses it only when columnsToSelect is empty.
      return initializeJdbcCursorItemReader(connectionDefinition, mapAllColumns, new ArrayList<String>(columnsToSelect),
          addressBookMappingColumnKey);
    } else {
      // A null column list forces the mapAllColumns path with the caller's extra columns.
      return initializeJdbcCursorItemReader(connectionDefinition, mapAllColumns, null, additionalColumnsToRead);
    }
  }

  /**
   * Returns a external Mapping Definition Version using the Definition
   * 
   * @param defintionID : The id of the needed definition ID
   * @return externalMappingDefinitionVersion: Mapping Definition Version
   */
  public ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(Long defintionID) {
    return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
        defintionID, ExternalMappingDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
  }

  /**
   * Asset-core imports are delegated with the execution context, file URL and name; every other
   * operation reads the CSV resource it names itself and ignores those three arguments.
   */
  public ItemReader<ImportSourceRegister> createCSVReader(final ExecutionContext executionContext, final ImportOperation importOperation,
      final String assetCoreImportFileUrl, final String assetCoreImportFileName) {
    ItemReader<ImportSourceRegister> csvReader;
    if (isImportFromAssetCore(importOperation)) {
      csvReader = _assetCoreReaderHelper.createCSVReaderForAssetCoreImport(executionContext, importOperation, assetCoreImportFileUrl,
          assetCoreImportFileName);
    } else {
      csvReader = createCSVReaderForFileImport(importOperation);
    }
    return csvReader;
  }

  private ItemReader<ImportSourceRegister> createCSVReaderForFileImport(final ImportOperation importOperation) {
    return createCSVReaderFromResource(createCSVFileResource(importOperation));
  }

  /**
   * The stream is opened here, so an unreadable resource fails when the reader is created, with
   * INVALID_RESOURCE_CONFIGURATION, not on the first read.
   */
  private CSVItemReader createCSVReaderFromResource(final org.springframework.core.io.Resource fileResource) {
    BufferedInputStream inputStream = null;
    try {
      inputStream = new BufferedInputStream(fileResource.getInputStream());
    } catch (final IOException ex) {
      throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_RESOURCE_CONFIGURATION, ex);
    }

    return createCSVReaderFromInputStream(inputStream);
  }

  private CSVItemReader createCSVReaderFromInputStream(final InputStream inputStream) {
    final CSVItemReader csvReader = new CSVItemReader(false);
    csvReader.setResource(new InputStreamResource(inputStream));
    return csvReader;
  }

  /**
   * Picks the locator by CSV resource type: UPLOADED uses the uploaded-file lookup,
   * NETWORK_RESOURCE the file system, and any other value, null included, goes over HTTP. Each
   * failure is logged against the operation and rethrown with the error code for that source.
   */
  public org.springframework.core.io.Resource createCSVFileResource(final ImportOperation importOperation) {
    if (importOperation.getCsvResourceType() == ImportCsvResourceType.UPLOADED) {
      try {
        return _importResourceLocatorHelper.findUploadedFile(importOperation.getCsvFilePath());
      } catch (final URISyntaxException ex) {
        _importLoggingHelper.error(importOperation, ImportingServiceErrorCode.FILE_NOT_FOUND.getDefaultMessage(), ex);
        throw new ImportingServiceException(ImportingServiceErrorCode.FILE_NOT_FOUND, ex);
      }
    }
    else if (importOperation.getCsvResourceType() == ImportCsvResourceType.NETWORK_RESOURCE) {
      // Any Throwable from the file system lookup, errors included, is logged and wrapped as
      // NETWORK_FILE_NOT_FOUND.
      try {
        return _importResourceLocatorHelper.findFileUsingFileSystem(importOperation.getCsvFilePath());
      } catch (final Throwable e) {
        _importLoggingHelper.error(importOperation, ImportingServiceErrorCode.NETWORK_FILE_NOT_FOUND.getDefaultMessage(), e);
        throw new ImportingServiceException(ImportingServiceErrorCode.NETWORK_FILE_NOT_FOUND, e);
      }
    } else {
      try {
        return _importResourceLocatorHelper.findFileUsingHttp(importOperation.getCsvFilePath());
      } catch (final IOException ex) {
        _importLoggingHelper.error(importOperation, ImportingServiceErrorCode.HTTP_FILE_NOT_FOUND.getDefaultMessage(), ex);
        throw new ImportingServiceException(ImportingServiceErrorCode.HTTP_FILE_NOT_FOUND, ex);
      }
    }
  }

  /**
   * A non-empty explicit column list wins; only otherwise are mapAllColumns and the extra columns
   * used. No connection is made here; the reader gets one from its data source when it is opened.
   */
  private JdbcCursorItemReader<ImportSourceRegister> initializeJdbcCursorItemReader(
      final ExternalDBConnectionDefinitionVersion connectionDefinition, final boolean mapAllColumns, final List<String> columnsToSelect,
      final String... additionalColumnsToSelect) {
    final JdbcCursorItemReader<ImportSourceRegister> jdbcCursorItemReader = new JdbcCursorItemReader<ImportSourceRegister>();
    jdbcCursorItemReader.setDataSource(createDataSource(connectionDefinition));
    String sql = null;
    if (CollectionUtils.isEmpty(columnsToSelect)) {
      sql = _externalDataService.generateSqlSelectAndFromClause(connectionDefinition, mapAllColumns, additionalColumnsToSelect);
    } else {
      sql = _externalDataService.generateSqlSelectAndFromClause(connectionDefinition, columnsToSelect);
    }
    jdbcCursorItemReader.setSql(sql);
    jdbcCursorItemReader.setRowMapper(new ImportDatabaseRowMapper());
    return jdbcCursorItemReader;
  }

  /**
   * SimpleDriverDataSource asks the driver for a new connection each time, with no pooling, using
   * the URL from buildUrl and the stored user name and password.
   */
  private DataSource createDataSource(final ExternalDBConnectionDefinitionVersion externalDbConnectionDefinitionVersion) {
    final SimpleDriverDataSource simpleDataSource = new SimpleDriverDataSource();
    try {
      // An engine type missing from the map hands null to Class.forName, which throws; a class
      // that is not a java.sql.Driver fails in asSubclass. Both are caught below.
      simpleDataSource.setDriverClass(Class.forName(_driversByDriverClassName.get(externalDbConnectionDefinitionVersion
          .getDatabaseEngineType())).asSubclass(Driver.class));
    } catch (final Throwable ex) {
      // No operation is at hand here, so the error is logged without one and rethrown as
      // INVALID_DRIVER_CLASS_NAME.
      _importLoggingHelper.error(ExternalDataServiceErrorCode.INVALID_DRIVER_CLASS_NAME.getDefaultMessage(), ex);
      throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_DRIVER_CLASS_NAME, ex);
    }

    simpleDataSource.setUrl(buildUrl(externalDbConnectionDefinitionVersion));
    simpleDataSource.setUsername(externalDbConnectionDefinitionVersion.getUserName());
    simpleDataSource.setPassword(externalDbConnectionDefinitionVersion.getPassword());
    return simpleDataSource;
  }

  /**
   * Server address, port and schema are the first, second and third format arguments. For SQL
   * Server with split address [h, i] and a security type X other than NONE's type name, the result
   * is the formatted URL plus ";instance=i;ssl=x", the instance suffix always first.
   */
  public String buildUrl(ExternalDBConnectionDefinitionVersion externalDbConnectionDefinitionVersion) {
    final String url = ExternalDatabase.getSqlDatabaseTypeEnum(externalDbConnectionDefinitionVersion.getDatabaseEngineType())
        .getDatabaseUrl();
    List<String> list = new ArrayList<String>();

    list.add(extractServerAddress(externalDbConnectionDefinitionVersion));
    list.add(externalDbConnectionDefinitionVersion.getServerPort());
    list.add(externalDbConnectionDefinitionVersion.getServerSchema());

    // The engine's pattern decides which of the three values appear; String.format ignores surplus
    // arguments.
    String formattedUrl = String.format(url, list.toArray());
    if (shouldAddInstanceParameter(externalDbConnectionDefinitionVersion)) {
      formattedUrl = formattedUrl + DATABASE_INSTANCE_TOKEN + extractServerInstance(externalDbConnectionDefinitionVersion);
    }
    if (isEncryptedConnection(externalDbConnectionDefinitionVersion)) {
      formattedUrl = formattedUrl + SQL_SERVER_ENCRYPTED_CONNECTION + externalDbConnectionDefinitionVersion.getSecurityType().toLowerCase();
    }
    return formattedUrl;
  }

  private boolean isEncryptedConnection(final ExternalDBConnectionDefinitionVersion externalDBConnectionDefinition) {
    // Compares the stored security type with NONE's type name exactly, so any other non-null
    // value counts as encrypted. A null security type counts as not encrypted.
    return isSqlServer(externalDBConnectionDefinition) && externalDBConnectionDefinition.getSecurityType() != null
        && !DatabaseSecurityType.NONE.getTypeName().equals(externalDBConnectionDefinition.getSecurityType());
  }

  private boolean isSqlServer(final ExternalDBConnectionDefinitionVersion externalDBConnectionDefinition) {
    return ExternalDatabase.SQL_SERVER.getDatabaseInternalName().equals(externalDBConnectionDefinition.getDatabaseEngineType());
  }

  public ItemReader createLDAPReader(ImportOperation importOperation) {
    return new LdapItemReader(importOperation);
  }

  /**
   * Only the first element goes into the host part of the URL; a second element, if present,
   * becomes the SQL Server instance.
   */
  private String extractServerAddress(final ExternalDBConnectionDefinitionVersion externalDbConnectionDefinitionVersion) {
    return externalDbConnectionDefinitionVersion.getSplittedServerAddress()[0];
  }

  /**
   * True only for SQL Server with at least two address elements, which is what lets
   * extractServerInstance read index 1.
   */
  private boolean shouldAddInstanceParameter(final ExternalDBConnectionDefinitionVersion externalDbConnectionDefinitionVersion) {
    final ExternalDatabase dbType = ExternalDatabase.getSqlDatabaseTypeEnum(externalDbConnectionDefinitionVersion.getDatabaseEngineType());
    return dbType == ExternalDatabase.SQL_SERVER && externalDbConnectionDefinitionVersion.getSplittedServerAddress().length > 1;
  }

  private String extractServerInstance(final ExternalDBConnectionDefinitionVersion externalDbConnectionDefinitionVersion) {
    return externalDbConnectionDefinitionVersion.getSplittedServerAddress()[1];
  }

  /**
   * A null import source counts as not asset-core, so such operations use the regular file import.
   */
  public boolean isImportFromAssetCore(ImportOperation importOperation) {
    ImportSource importSource = importOperation.getImportSource();
    if (importSource == null) {
      return false;
    }
    return ImportSource.ASSET_CORE.equals(importSource);
  }

}
