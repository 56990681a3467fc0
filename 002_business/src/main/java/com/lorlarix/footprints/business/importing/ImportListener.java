/*
 * A step-scoped Spring Batch listener that reports read, process and write errors against the
 * import operation being run. The operation is loaded from the importOperationId job parameter
 * when the bean is created. Each error hook passes its exception to logError, which logs it
 * through ImportLoggingHelper with the operation as context. The other item hooks do nothing, and
 * no hook rethrows.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Listener for the read, process, write and step phases of an import step.
 * Errors raised in any phase are logged against the import operation.
 */
@Component(value = "importListener")
@Scope("step")
public class ImportListener<T, S> implements ItemReadListener<T>, ItemProcessListener<T, S>, ItemWriteListener<S>, StepExecutionListener {

    /**
     * The import operation being executed.
     */
    private ImportOperation _importOperation;

    /**
     * This must be injected before setImportOperation runs, since that setter uses it to load the
     * operation.
     */
    @Autowired
    private ImportingService _importService;

    /**
     * Captured in beforeStep from the running step.
     */
    private ExecutionContext _executionContext;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    public ImportOperation getImportContactOperation() {
        return _importOperation;
    }

    /**
     * Resolved from the current job's parameters. An unknown ID throws IMPORT_NOT_FOUND, so the
     * listener is never left without an operation.
     */
    @Value("#{jobParameters['importOperationId']}")
    public void setImportOperation(Long importOperationId) {
        this._importOperation = _importService.findImportOperationById(importOperationId);
        if (_importOperation == null) {
            throw new ImportingServiceException(ImportingServiceErrorCode.IMPORT_NOT_FOUND);
        }
    }

    @Override
    public void beforeWrite(List<? extends S> items) {
        NopUtils.unused(new Object[]{items});
    }

    @Override
    public void afterWrite(List<? extends S> items) {
        NopUtils.unused(new Object[]{items});
    }

    @Override
    public void onWriteError(Exception exception, List<? extends S> items) {
        // Only the exception is logged; the failed items are not included in the message.
        NopUtils.unused(new Object[]{items});
        logError(exception);
    }

    @Override
    public void beforeProcess(T item) {
        NopUtils.unused(new Object[]{item});
    }

    @Override
    public void afterProcess(T item, S result) {
        NopUtils.unused(new Object[]{item, result});
    }

    @Override
    public void onProcessError(T item, Exception ex) {
        NopUtils.unused(new Object[]{item});
        logError(ex);
    }

    @Override
    public void beforeRead() {
        // do nothing
    }

    @Override
    public void afterRead(T item) {
        NopUtils.unused(new Object[]{item});
    }

    @Override
    public void onReadError(Exception ex) {
        logError(ex);
    }

    /**
     * All three error hooks route here, so every logged error carries the loaded operation's ID
     * prefix.
     */
    public void logError(Exception ex) {
        _importLoggingHelper.error(ex, _importOperation, "Error during import execution");
    }

    @Override
    public void beforeStep(StepExecution stepExecution) {
        // keep the Spring Batch step execution context
        _executionContext = stepExecution.getExecutionContext();
    }

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        NopUtils.unused(new Object[]{stepExecution});
        // Returning null leaves the step's exit status as Spring Batch already set it.
        return null;
    }
}
