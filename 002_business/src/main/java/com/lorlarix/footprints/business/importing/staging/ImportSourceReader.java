/*
 * Step-scoped Spring Batch reader that hands the step one ImportSourceRegister per read call by
 * delegating to an inner reader. Before the step starts, the inner reader is built according to
 * the import source: SQL gets a JDBC reader, LDAP gets an LDAP reader and every other source gets
 * a CSV reader, and readers that are streams are opened with an empty execution context. For asset
 * core sources the first row is read at once and its values become the CSV reader's headers. After
 * the step, the inner reader is closed if it is a stream.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.business.importing.AbstractImportStep;
import com.lorlarix.footprints.business.importing.CSVItemReader;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemStream;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("importSourceReader")
@Scope("step")
public class ImportSourceReader extends AbstractImportStep<ImportOperation> implements ItemReader<ImportSourceRegister> {

	@Autowired
	private ImportSourceReaderHelper _readerHelper;

	@Autowired
	private ImportLoggingHelper _importLoggingHelper;

	private ItemReader<ImportSourceRegister> _sourceReader;

	/**
	 * These job parameters are resolved for each step instance and are passed only to CSV reader
	 * creation.
	 */
	@Value("#{jobParameters['assetCoreImportFileName']}")
	private String _assetCoreImportFileName;

	@Value("#{jobParameters['assetCoreImportFileUrl']}")
	private String _assetCoreImportFileUrl;

	@Override
	public ImportSourceRegister read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
		return _sourceReader.read();
	}

	@BeforeStep
	protected void initialize() {
		// A fresh ExecutionContext carries no saved position, so the reader always starts at the
		// beginning of the source.
		_sourceReader = createReader(new ExecutionContext());

		// Headers must be read after createReader because readAssetCoreCsvHeaders reads through
		// _sourceReader.
		if (getImportOperation().isFromSource(ImportSource.ASSET_CORE)) {
			readAssetCoreCsvHeaders();
		}
	}

	/**
	 * <p>
	 * Uses manually the source reader to read the first row of the BMC CSV file and get the headers from the result set
	 * </p>
	 */
	private void readAssetCoreCsvHeaders() {
		_importLoggingHelper.debug(getImportOperation(), "Reading BMC CSV headers");

		// For any other reader type nothing happens here, and the first row stays in the data.
		if (_sourceReader instanceof CSVItemReader) {
			ImportSourceRegister dataRecord;
			try {
				// This read consumes the first row, so the step's own reads start at the second
				// row. An empty source returns null and fails Validate. That failure and any other
				// Throwable are wrapped with COULD_NOT_EXTRACT_HEADERS_FROM_BMC_RESULTS.
				dataRecord = read();
				Validate.notNull(dataRecord, "No header row found in CSV file");
			} catch (Throwable ex) {
				throw new ImportingServiceException(ImportingServiceErrorCode.COULD_NOT_EXTRACT_HEADERS_FROM_BMC_RESULTS, ex);
			}
			List<String> headers = new ArrayList<>();
			// Header order follows the iteration order of the returned map, and a value that is
			// not a String throws ClassCastException.
			for (Object value : dataRecord.getValuesByColumnName().values()) {
				headers.add((String) value);
			}
			((CSVItemReader) _sourceReader).setHeaders(headers.toArray(new String[headers.size()]));

		}
	}

	private ItemReader<ImportSourceRegister> createReader(ExecutionContext executionContext) {
		ImportOperation importOperation = getImportOperation();
		_importLoggingHelper.debug(importOperation, "Creating source reader for import operation");
		// A missing source stops here with a NullPointerException before the switch.
		Validate.notNull(importOperation.getImportSource());
		ItemReader<ImportSourceRegister> reader = null;

		ImportSource sourceForImport = importOperation.getImportSource();
		switch (sourceForImport) {
			case SQL:
				reader = createSqlSourceReader();
				break;

			case LDAP:
				reader = _readerHelper.createLDAPReader(importOperation);
				break;

			// Every source other than SQL and LDAP, including ASSET_CORE, is read as CSV using the
			// file URL and name taken from the job parameters.
			default:
				reader = _readerHelper.createCSVReader(executionContext, importOperation, _assetCoreImportFileUrl, _assetCoreImportFileName);
				break;
		}

		// Only ItemStream readers need opening. A failure to open is logged and rethrown as
		// COULD_NOT_ESTABLISH_CONNECTION_OR_READ_FILE, which stops initialize.
		if (shouldOpenReader(reader)) {
			try {
				((ItemStream) reader).open(executionContext);
			} catch (Throwable t) {
				_importLoggingHelper.error(t, importOperation, "Error while establishing connection or reading file");
				throw new ImportingServiceException(ImportingServiceErrorCode.COULD_NOT_ESTABLISH_CONNECTION_OR_READ_FILE, t);
			}
		}
		return reader;
	}

	private ItemReader<ImportSourceRegister> createSqlSourceReader() {
		ItemReader<ImportSourceRegister> reader = null;

		List<Long> externalMappingIds = new ArrayList<>();
		ImportOperation importOperation = getImportOperation();
		List<String> additionalColumnsToRead = new ArrayList<>();
		// A relationship import reads the columns of both endpoint mappings, plus the relationship
		// column when one is set. Every other import reads one mapping.
		if (importOperation instanceof ImportCIRelationshipsOperation) {
			externalMappingIds.add(((ImportCIRelationshipsOperation) importOperation).getFromExternalMappingDefinition().getId());
			externalMappingIds.add(((ImportCIRelationshipsOperation) importOperation).getToExternalMappingDefinition().getId());

			String relationshipColumnName = ((ImportCIRelationshipsOperation) importOperation).getRelationshipInSourceField();
			if (!StringUtils.isEmpty(relationshipColumnName)) {
				additionalColumnsToRead.add(relationshipColumnName);
			}
		} else {
			externalMappingIds.add(importOperation.getExternalMappingDefinition().getId());
		}

		reader = _readerHelper.createJDBCReader(importOperation, externalMappingIds, false, additionalColumnsToRead.toArray(new String[additionalColumnsToRead.size()]));
		return reader;
	}

	private boolean shouldOpenReader(ItemReader<ImportSourceRegister> reader) {
		return (reader instanceof ItemStream);
	}

	@AfterStep
	public void close() {
		_importLoggingHelper.debug(getImportOperation(), "Closing source reader for import operation");

		// If initialize failed before it assigned the reader, _sourceReader is null, instanceof is
		// false and nothing is closed.
		if (_sourceReader instanceof ItemStream) {
			ItemStream reader = (ItemStream) _sourceReader;
			reader.close();
		}
	}
}
