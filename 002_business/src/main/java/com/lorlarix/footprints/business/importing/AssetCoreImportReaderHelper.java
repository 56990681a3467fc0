/*
 * Builds Spring Batch readers for CSV result files fetched over HTTP from Asset Core. A CI
 * operation with the DEVICE view type expects two semicolon-separated URLs and file names: a
 * device file and a financial file. Both are read fully, joined on the DEVICEID column, and served
 * from memory by an IteratorItemReader. Every other operation gets a single CSVItemReader opened
 * on its one file. Each file fetch also marks the operation as having no CSV header row.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.core.domain.business.importing.AssetCoreImportDataViewType;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.support.IteratorItemReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Provides helper methods around Asset Core Import readers.
 */
@Component
public class AssetCoreImportReaderHelper {

	// ======================================= INSTANCE FIELDS =========================================

    @Autowired
    private ImportResourceLocatorHelper _importResourceLocatorHelper;

    /**
     * Logs each step against the import operation, and logs the fetch failure before it is
     * rethrown.
     */
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    // ======================================= BUSINESS METHODS =========================================

    /**
     * Configures and creates an ItemReader for a CSV file.
     * 
     * @param executionContext The execution context to use.
     * @param importOperation The import operation
     * @return An initialized ItemReader to be used within StepScope.
     */
    public ItemReader<ImportSourceRegister> createCSVReaderForAssetCoreImport(ExecutionContext executionContext,
        ImportOperation importOperation, String assetCoreImportFileUrl, String assetCoreImportFileName) {
    	
    	
        // Only the DEVICE path reads and closes its files here. The single-file path returns a
        // reader that is already open, and the caller must close it.
        if(shouldImportDevicesAndFinancialData(importOperation))
        {
        	_importLoggingHelper.debug(importOperation, "Creating BCM file reader for devices and financial data");
        	return createAssetCoreReaderForDevicesAndFinancialData(executionContext, importOperation, assetCoreImportFileUrl, assetCoreImportFileName);
        }
        
        _importLoggingHelper.debug(importOperation, "Creating BCM file reader");
        Resource fileResource = null;
        fileResource = createAssetCoreFileResource(importOperation, assetCoreImportFileUrl,assetCoreImportFileName);

        // Always built with the BCM flag set to true, for both paths.
        CSVItemReader csvReader = createCSVReaderFromFileResource(fileResource,true);
        csvReader.open(executionContext);
        return csvReader;

    }

	/**
	 * Wraps the resource's stream in a buffer, maps an IOException to
	 * INVALID_RESOURCE_CONFIGURATION, and returns a reader that is not yet open.
	 */
	private CSVItemReader createCSVReaderFromFileResource(Resource fileResource,boolean isBcmImport) {
		
		BufferedInputStream inputStream = null;
        
        try {
            inputStream = new BufferedInputStream(fileResource.getInputStream());
        } catch (IOException ex) {
            throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_RESOURCE_CONFIGURATION, ex);
        }
        
        return createCSVReaderFromInputStream(inputStream,isBcmImport);
        
	}

	private Resource createAssetCoreFileResource(ImportOperation importOperation, String assetCoreImportFileUrl,String assetCoreImportFileName) {
		// Set as a side effect on every fetch, including both fetches of the DEVICE path.
		importOperation.setIsCsvHeaderPresent(false);
        // get the underlying resource on Asset Core service. 
        try {
          
            return _importResourceLocatorHelper.findFileUsingHttpFromAssetCore(assetCoreImportFileUrl,assetCoreImportFileName);

        } catch (IOException ex) {
            _importLoggingHelper.error(importOperation, ImportingServiceErrorCode.HTTP_FILE_NOT_FOUND.getDefaultMessage(), ex);
            // The IOException is logged first and then rethrown as HTTP_FILE_NOT_FOUND.
            throw new ImportingServiceException(ImportingServiceErrorCode.HTTP_FILE_NOT_FOUND, ex);
        } 
	}

	private boolean shouldImportDevicesAndFinancialData(
			ImportOperation importOperation) {
    	// True only for an ImportCIOperation whose data view type is DEVICE. Any other operation
    	// type is false.
    	if(importOperation instanceof ImportCIOperation)
    	{
    		ImportCIOperation ciOperation = (ImportCIOperation) importOperation;
    		if(ciOperation.getAssetCoreDataViewType() == AssetCoreImportDataViewType.DEVICE)
    		{
    			return true;
    		}
    	}
		return false;
	}

	private ItemReader<ImportSourceRegister> createAssetCoreReaderForDevicesAndFinancialData(
			ExecutionContext executionContext,
			ImportOperation importOperation, String assetCoreImportFileUrl,String assetCoreImportFileName) {
		
		// String.split drops trailing empty pieces, so "u1;u2" and "d.csv;f.csv" give device
		// u1/d.csv and financial u2/f.csv, while "u1;" gives one piece and fails the check below.
		String[] urls = assetCoreImportFileUrl.split(";");
		String[] fileNames = assetCoreImportFileName.split(";");
		
		if(urls.length == 2 && fileNames.length == 2)
		{
			String deviceUrl = urls[0];
			String deviceFileName = fileNames[0];
			String financialUrl = urls[1];
			String financialFileName = fileNames[1];
			
			Resource deviceResource = null;
	        // The device reader is opened before the try, so a failure to fetch the financial file
	        // still closes it in the finally block.
	        deviceResource = createAssetCoreFileResource(importOperation, deviceUrl,deviceFileName);
	        CSVItemReader deviceReader = createCSVReaderFromFileResource(deviceResource,true);
	        deviceReader.open(executionContext);
			CSVItemReader financialReader = null;
			try {
			Resource financialResource = null;
			financialResource = createAssetCoreFileResource(importOperation, financialUrl,financialFileName);
			financialReader = createCSVReaderFromFileResource(financialResource,true);
			financialReader.open(executionContext);
		
			// HashMap gives no fixed row order, and a repeated DEVICEID in the device file keeps
			// only the last row.
			Map<String,ImportSourceRegister> recordsByDeviceId = new HashMap<String,ImportSourceRegister>();
			
			
			_importLoggingHelper.debug(importOperation,"Reading devices from BMC CSV result file");
			// Devices must be read first, so financial rows find their entries. Financial rows
			// with no matching device are dropped.
			readIntoMap(deviceReader,recordsByDeviceId,true);
			
			
			_importLoggingHelper.debug(importOperation,"Reading financial data for the devices from the BCM CSV result file");
			readIntoMap(financialReader,recordsByDeviceId,false);
			
			// Every row is already in memory, so both file readers can be closed before this
			// reader is used.
			return new IteratorItemReader<ImportSourceRegister>(recordsByDeviceId.values());	
			} finally {
				// The nested finally still closes the financial reader when closing the device
				// reader throws.
				try {
					deviceReader.close();
				} finally {
					if (financialReader != null) {
						financialReader.close();
					}
				}
			}
			
		}
		else
		{
			_importLoggingHelper.debug(importOperation,"Incomplete number of CSV result files from BCM");
			// Raised when either list does not have exactly two entries.
			throw new ImportingServiceException(ImportingServiceErrorCode.ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR);
		}
		
		
	}


	
	
	private ImportSourceRegister readIntoMap(CSVItemReader reader,
			Map<String,ImportSourceRegister> recordsByDeviceId,boolean isDeviceData) {
		// The first line is consumed as header names before the data loop starts.
		loadAssetCoreHeaderInfo(reader);
		
		ImportSourceRegister dataRecord = null;
		// Reads until the reader returns null. Rows without a DEVICEID value are skipped, and any
		// read failure becomes ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR.
		do{
			
			
			try {
				dataRecord = reader.read();
			} catch (Throwable ex) {
				 throw new ImportingServiceException(ImportingServiceErrorCode.ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR,ex);
			}
			
			if(dataRecord != null)
			{
				
			Object importValue = dataRecord.getValue("DEVICEID");
			
				if(importValue != null)
				{
					if(isDeviceData)
					{
						recordsByDeviceId.put((String)importValue, dataRecord);
					}
					else
					{
						String deviceId = (String)importValue;
						if(recordsByDeviceId.get(deviceId) != null)
						{
							ImportSourceRegister deviceDataRecord = recordsByDeviceId.get(deviceId);
							mergeDataRecords(deviceDataRecord,dataRecord);
							
						}
					}
						
				}
			}
		}while(dataRecord != null);
		
		return dataRecord;
		
	}

	
	
	private String convertToCSVString(
			Map<String, ImportSourceRegister> recordsByDeviceId) {
		
		String fieldSeparator = ",";
		Appendable finalString = new StringBuffer();
		List<ImportSourceRegister> records = new ArrayList<ImportSourceRegister>(recordsByDeviceId.values());
		int i = 0;
		while(i<records.size())
		{
			try{
			ImportSourceRegister record = records.get(i);
			
			if(i==0)
			{
				finalString.append(getHeadersCSV(fieldSeparator, record));	
			}
			Collection<Object> valueList = record.getValuesByColumnName().values();
			finalString.append(StringUtils.collectionToDelimitedString(valueList, fieldSeparator, "\"", "\""));
			finalString.append("\n");
			i++;
			}
			catch(IOException ex)
			{
				throw new ImportingServiceException(ImportingServiceErrorCode.ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR,ex);	
			}
		}
		
 
		return finalString.toString();
	}

	private String getHeadersCSV(String fieldSeparator,
			ImportSourceRegister record) {
		Appendable finalString = new StringBuffer();
		Set<String> valueList = record.getValuesByColumnName().keySet();
		try{
		finalString.append(StringUtils.collectionToDelimitedString(valueList, fieldSeparator, "\"", "\""));
		finalString.append("\n");
		}
		catch(IOException ex)
		{
			throw new ImportingServiceException(ImportingServiceErrorCode.ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR,ex);
		}
		
		return finalString.toString();
	}


	private void mergeDataRecords(ImportSourceRegister deviceDataRecord,
			ImportSourceRegister financialDataRecord) {
		
		// Copies every financial column except DEVICEID into the device record, so the key column
		// is not touched.
		for (Map.Entry<String, Object> financialData : financialDataRecord.getValuesByColumnName().entrySet()) {
			
			if( ! "DEVICEID".equals(financialData.getKey()))
			{
				deviceDataRecord.addValue(financialData.getKey(), financialData.getValue());
			}
		}
		
	}

	private void loadAssetCoreHeaderInfo(CSVItemReader reader) {
		// Fill the header information from the first line
        ImportSourceRegister dataRecord;
        
        try {
        	// This first row is mapped by the line mapper set up before any headers exist, and its
        	// values become the header names in iteration order.
        	dataRecord = reader.read();
		} catch (Throwable ex) {
			throw new ImportingServiceException(ImportingServiceErrorCode.ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR,ex);
		}
        
        // An empty file has no header row and fails with ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR.
        if (dataRecord == null) {
            throw new ImportingServiceException(ImportingServiceErrorCode.ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR);
        }
        
        List<String> headers = new ArrayList<String>();
        for (Object value : dataRecord.getValuesByColumnName().values()) {
            headers.add((String) value);
        }

        
        // setHeaders installs a new line mapper, so every later row is keyed by these names.
        reader.setHeaders(headers.toArray(new String[headers.size()]));
	}

	private CSVItemReader createCSVReaderFromInputStream(InputStream inputStream, boolean isBcmImport) {
		
		// The reader is returned unopened, and its resource is the given stream.
		CSVItemReader csvReader = new CSVItemReader(isBcmImport);
        csvReader.setResource(new InputStreamResource(inputStream));
        return csvReader;
	}


	
}
