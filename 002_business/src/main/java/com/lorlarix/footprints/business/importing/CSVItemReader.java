/*
 * Reads CSV lines into ImportSourceRegister rows through ImportCSVLineMapper, on top of
 * FlatFileItemReader. Setting headers after construction replaces the line mapper, so later lines
 * are keyed by those names. The resource is kept for its getter, and a guard makes repeated open
 * calls log instead of reopening.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.separator.DefaultRecordSeparatorPolicy;
import org.springframework.core.io.Resource;

/**
 * Customization of FlatFileItemReader to customize import
 * 
 */
public class CSVItemReader extends FlatFileItemReader<ImportSourceRegister>  {

    
    // ==================================== CONSTANTS ========================================= 

    private static final Log LOG = LogFactory.getLog();
    
    // ======================================== INSTANCE FIELDS =========================================

    private String[] _headers;
    
    /**
     * Kept alongside the superclass copy so getResource can return it.
     */
    private Resource _resource;
    
    /**
     * Passed to every ImportCSVLineMapper built in setHeaders.
     */
    private boolean _isBcmImport;

    /**
     * Set on the first open and not cleared anywhere in this class.
     */
    private boolean _isOpen;

    // ======================================== PUBLIC ====================================

    /**
     * @return the headers
     */
    public String[] getHeaders() {
        return _headers;
    }

    /**
     * @param headers the headers to set
     */
    public void setHeaders(String[] headers) {
        _headers = headers;

        // A fresh mapper replaces the current one, so headers affect only lines read after this
        // call.
        ImportCSVLineMapper lineMapper = new ImportCSVLineMapper(_isBcmImport);
        lineMapper.setHeaders(_headers);
        setLineMapper(lineMapper);
    }

    // ============================= CONSTRUCTOR =======================================
    
	public CSVItemReader(boolean isBcmImport) {
        initialize();
        _isBcmImport = isBcmImport;
    }
    
    /**
     * Creates and configures the line mapper for this item reader.
     */
    private void initialize() {
        ImportCSVLineMapper lineMapper = new ImportCSVLineMapper(_isBcmImport);
        setLineMapper(lineMapper);
        // The default policy keeps a quoted field that spans several physical lines within one
        // record.
        setRecordSeparatorPolicy(new DefaultRecordSeparatorPolicy());
    }
    
    
    // =========================================== OVERRIDES =======================================================

    @Override
    public void setResource(Resource resource) {
        _resource = resource;
        // Also handed to FlatFileItemReader, which reads from it when opened.
        super.setResource(resource);
    }
    
    /**
     * @return the _resource
     */
    public Resource getResource() {
        return _resource;
    }
    
    
    /**
     * Only open the underlying FlatFileItemReader if the CSVItemReader has not been opened.
     */
    @Override
    protected void doOpen() throws Exception {
        
        // A second open on the same instance only logs, so the stream is not opened again.
        if (!_isOpen) {
            super.doOpen();
            _isOpen = true;
        } else {
            LOG.debug("Trying to open an already opened reader.");
        }
    }


}
