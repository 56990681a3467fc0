/*
 * Turns failures raised while one item is imported into ImportErrorResult entries on the
 * ImportExecutionRecord stored in the operation's cache under IMPORT_EXECUTION_RECORD. addRowError
 * chooses a handler by exception type. A rule failure adds one result per rule message. An
 * importing-service failure adds one result with its error code and comma-joined parameters. Any
 * other throwable adds one unexpected-error result. handleImportExecutionGeneralException records
 * a failure that belongs to no row and flags the record. The record must already be cached;
 * ImportExecutionStrategy.processImport puts a fresh one there before the job is launched.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.rule.RuleExecutionMessage;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImportExecutionErrorManager
{
    @Autowired
    private ImportErrorLogHelper _importErrorLogHelper;
    @Autowired
    private CachingService _cachingService;
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * Logs at debug level first, then dispatches. The checks run in order and the first match
     * wins, so an exception that passes both instanceof tests is handled as a rule exception.
     */
    public void addRowError(Throwable ex, ImportOperation importOperation, Object item)
    {
        ImportDataRecord importDataRecord = _importErrorLogHelper.getImportDataRecordFromProcessedItem(item);
        if(ex instanceof ImportingServiceRuleException)
        {
            _importLoggingHelper.debug(ex, importOperation, importDataRecord, "ImportingServiceRuleException on import Execution. rowNumber={0}", getRowNumber(importDataRecord));
            handleRulesException((ImportingServiceRuleException)ex, importOperation, item);
        }
        else if(ex instanceof ImportingServiceException)
        {
            _importLoggingHelper.debug(ex, importOperation, importDataRecord, "ImportingServiceRuleException on import Execution. rowNumber={0}", getRowNumber(importDataRecord));
            handleImportingException((ImportingServiceException)ex, importOperation, item);
        }
        else
        {
            _importLoggingHelper.debug(ex, importOperation, importDataRecord, "Exception on import Execution. rowNumber={0}", getRowNumber(importDataRecord));
            handleGeneralException(ex, importOperation, item);
        }
    }

    /**
     * Gives a null row number to the log messages when the item has no data record. The handlers
     * read the row number directly instead.
     */
    private Long getRowNumber(ImportDataRecord importDataRecord)
    {
        if(importDataRecord == null)
        {
            return null;
        }
        return importDataRecord.getRowNumber();
    }

    private void handleGeneralException(Throwable ex, ImportOperation importOperation, Object processedItem)
    {
        ImportDataRecord dataRecord = _importErrorLogHelper.getImportDataRecordFromProcessedItem(processedItem);
        int lineNumber = 0;
        if(dataRecord != null)
        {
            lineNumber = dataRecord.getRowNumber().intValue();
        }
        ImportErrorResult result = new ImportErrorResult();
        result.setLineNumber(lineNumber);
        result.setErrorMessage(ImportingServiceErrorCode.UNEXPECTED_ERROR.getCode());
        result.setParameters(ex.getMessage());
        result.setRow(_importErrorLogHelper.formatErrorLine(null, processedItem, importOperation, -1));
        getExecutionRecord(importOperation).addError(result);
    }

    /**
     * Looked up on each call rather than held in a field, because this singleton bean serves every
     * operation and each operation has its own cache name.
     */
    private ImportExecutionRecord getExecutionRecord(ImportOperation importOperation)
    {
        return (ImportExecutionRecord)_cachingService.getObject(importOperation.getCacheName(), "IMPORT_EXECUTION_RECORD");
    }

    private void handleImportingException(ImportingServiceException importException, ImportOperation importOperation,
            Object processedItem)
    {
        // Unlike handleGeneralException, this path expects the item to map to a data record that
        // has a row number.
        ImportDataRecord dataRecord = _importErrorLogHelper.getImportDataRecordFromProcessedItem(processedItem);
        ImportErrorResult result = new ImportErrorResult();
        result.setLineNumber(dataRecord.getRowNumber().intValue());
        result.setErrorMessage(importException.getErrorCode().getCode());
        Object[] parameters = importException.getParameters();
        // Example: parameters {"a", List.of("b","c")} become "a,b,c,".
        String parametersString = transformParametersString(parameters);
        result.setParameters(parametersString);
        result.setRow(_importErrorLogHelper.formatErrorLine(null, processedItem, importOperation, (Object[])importException.getErrorValueIndex()));
        getExecutionRecord(importOperation).addError(result);
    }

    private void handleRulesException(ImportingServiceRuleException ex, ImportOperation importOperation,
            Object processedItem)
    {
        ImportDataRecord dataRecord = _importErrorLogHelper.getImportDataRecordFromProcessedItem(processedItem);
        // Each rule message becomes a separate result, and all of them share the row's line
        // number.
        for (RuleExecutionMessage message : ex.getRuleMessages())
        {
            ImportErrorResult result = new ImportErrorResult();
            result.setLineNumber(dataRecord.getRowNumber().intValue());
            result.setErrorMessage(_importErrorLogHelper.getErrorMessageCode(message.getText()));
            result.setParameters(message.getItemFieldExternalName());
            result.setRow(_importErrorLogHelper.formatErrorLine(null, processedItem, importOperation, message.getItemField()));
            // With no results yet the result is simply added. Otherwise, if a result already
            // exists for this line, updateError is called instead of adding a second entry for the
            // same line.
            if(getExecutionRecord(importOperation).getImportErrorResults().isEmpty())
            {
                getExecutionRecord(importOperation).addError(result);
            }
            else
            {
                boolean hasError = containsLineNumber(getExecutionRecord(importOperation).getImportErrorResults(), dataRecord.getRowNumber().intValue());
                if(hasError)
                {
                    getExecutionRecord(importOperation).updateError(result);
                }
                else
                {
                    getExecutionRecord(importOperation).addError(result);
                }
            }
        }
    }

    /**
     * Returns true when any result has the given line number, and false for an empty list.
     */
    public boolean containsLineNumber(List<ImportErrorResult> importErrorResultlist, int lineNumber)
    {
        return importErrorResultlist.stream().filter(o -> o.getLineNumber() == lineNumber).findFirst().isPresent();
    }

    /**
     * Joins the parameters with commas. A null array gives an empty string, but an empty array
     * never sets parametersString and so returns null. Example: {"a", List.of("b","c")} first
     * gives "a", then "a," plus "b,c,", which is "a,b,c,".
     */
    protected String transformParametersString(Object[] parameters)
    {
        String parametersString = null;
        if(parameters == null)
        {
            return "";
        }
        for (Object o : parameters)
        {
            if(parametersString == null)
            {
                parametersString = extractValueAsString(o);
            }
            else
            {
                parametersString += "," + extractValueAsString(o);
            }
        }
        return parametersString;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private String extractValueAsString(Object o)
    {
        StringBuilder result = new StringBuilder();
        if(o instanceof Iterable)
        {
            Iterable iterable = (Iterable)o;
            for (Object element : iterable)
            {
                result.append(extractValueAsString(element));
                result.append(",");
            }
        }
        else
        {
            result.append(o.toString());
        }
        return result.toString();
    }

    public void handleImportExecutionGeneralException(ImportOperation importOperation, ErrorCode errorCode, String parameters)
    {
        ImportErrorResult result = new ImportErrorResult();
        result.setLineNumber(0);
        if(errorCode != null)
        {
            result.setErrorMessage(errorCode.getCode());
        }
        else
        {
            result.setErrorMessage(ErrorCode.UNEXPECTED_ERROR.getCode());
        }
        result.setParameters(parameters);
        getExecutionRecord(importOperation).setHasGeneralException(true);
        getExecutionRecord(importOperation).addError(result);
    }
}
