/*
 * Turns one comma-separated line into an ImportSourceRegister whose values are keyed either by
 * header name or by column position, and returns null for null or blank lines. Header keys are
 * used only when the isBcmImport flag is set and setHeaders has already been called; otherwise
 * keys are "0", "1" and so on.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.batch.item.file.LineMapper;
import org.springframework.batch.item.file.transform.DelimitedLineTokenizer;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.LineTokenizer;

public class ImportCSVLineMapper implements LineMapper<ImportSourceRegister> {

    /**
     * DelimitedLineTokenizer applies its default double-quote character, so a quoted field can
     * contain commas.
     */
    private LineTokenizer _tokenizer = new DelimitedLineTokenizer(",");
    private String[] _headers;
    private boolean _isBcmImport;

    public ImportCSVLineMapper(boolean isBcmImport) {
        _isBcmImport = isBcmImport;
    }

    @Override
    public ImportSourceRegister mapLine(String line, int lineNumber) throws Exception {
        NopUtils.unused(lineNumber);
        if (line == null) {
            return null;
        }
        if (line.trim().equals("")) {
            return null;
        }
        FieldSet fieldSet = _tokenizer.tokenize(line);

        ImportSourceRegister record = new ImportSourceRegister();

        record.setRowNumber(lineNumber);

        String[] values = fieldSet.getValues();
        Map<String, Object> valuesByColumnName = new LinkedHashMap<String, Object>();
        for (int index = 0; index < values.length; index++) {
            String value = values[index];
            // A line with more values than headers indexes past the header array and throws
            // ArrayIndexOutOfBoundsException; with 3 headers, a line of 4 values fails on the
            // fourth.
            if (_isBcmImport && _headers != null) {
                valuesByColumnName.put(_headers[index], value);
            } else {
                valuesByColumnName.put(String.valueOf(index), value);
            }
        }
        record.setValuesByColumnName(valuesByColumnName);
        // The raw line is kept alongside the split values.
        record.setCompleteCsvLine(line);
        return record;
    }

    /**
     * Headers only affect lines mapped after this call. The array reference is stored as given.
     */
    public void setHeaders(String[] headers) {
        this._headers = headers;
    }

}
