/*
 * Tracks the outcome of one import execution: five per-row counters (created, updated, rejected,
 * unchanged, validated but not created), a derived total, a status, an error code and a list of
 * error results. Each add method raises one counter and then calls recalculateTotals, so the total
 * stays the sum of the five as long as only those methods change the counters. Those methods and
 * the error-list accessors are synchronized on the record, which makes each increment-and-recount
 * step atomic with respect to the others. The volatile fields let plain getters see the latest
 * values written by other threads. The plain setters are not synchronized and do not recompute the
 * total.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Defines a Domain Object which represent the import execution record
 *
 */
public class ImportExecutionRecord implements DomainObject {

	private static final long serialVersionUID = -5312002652250421687L;

	public static final String FIND_BY_IMPORT_OPERATION_ID = "ImportExecutionRecord.findByImportOperationId";

	public static final String COUNT_ALL_EXECUTIONS = "ImportExecutionRecord.countExecutionsByImportId";

	private volatile boolean _importIsClosed;

	private volatile DateTime _executionDate;

	/**
	 * Set by recalculateTotals; a value set directly is replaced by the next add or addError call.
	 */
	private volatile int _totalRecords;

	private volatile int _createdRecords;

	private volatile int _updatedRecords;

	private volatile int _rejectedRecords;

	private volatile int _unchangedRecords;

	private volatile int _validatedNotCreated;

	private volatile ImportStatus _importStatus;

	private volatile String _errorCode;
	
	public boolean getImportIsClosed() {
		return _importIsClosed;
	}

	public void setImportIsClosed(boolean importClosed) {
		this._importIsClosed = importClosed;
	}

	public DateTime getExecutionDate() {
		return _executionDate;
	}

	public void setExecutionDate(DateTime executionDate) {
		this._executionDate = executionDate;
	}

	public int getTotalRecords() {
		return _totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this._totalRecords = totalRecords;
	}

	public int getCreatedRecords() {
		return _createdRecords;
	}

	public void setCreatedRecords(int createdRecords) {
		this._createdRecords = createdRecords;
	}

	public int getUpdatedRecords() {
		return _updatedRecords;
	}

	public void setUpdatedRecords(int updatedRecords) {
		this._updatedRecords = updatedRecords;
	}

	public int getRejectedRecords() {
		return _rejectedRecords;
	}

	public void setRejectedRecords(int rejectedRecords) {
		this._rejectedRecords = rejectedRecords;
	}

	public int getUnchangedRecords() {
		return _unchangedRecords;
	}

	public void setUnchangedRecords(int unchangedRecords) {
		this._unchangedRecords = unchangedRecords;
	}

	public int getValidatedNotCreated() {
		return _validatedNotCreated;
	}

	public void setValidatedNotCreated(int validatedNotCreated) {
		this._validatedNotCreated = validatedNotCreated;
	}

	public ImportStatus getImportStatus() {
		return _importStatus;
	}

	public void setImportStatus(ImportStatus importStatus) {
		this._importStatus = importStatus;
	}
	
	public String getErrorCode() {
		return _errorCode;
	}

	public void setErrorCode(String errorCode) {
		this._errorCode = errorCode;
	}
	
	/**
	 * Starts as an empty ArrayList so addError and updateError can append on a new record. A list
	 * passed to the setter must also accept additions, since both methods add into it in place.
	 */
	private volatile List<ImportErrorResult> _importErrorResults = new ArrayList<ImportErrorResult>();

	private ImportOperation _importOperation;

	private Long _id;

	private volatile boolean _hasGeneralException;

	public synchronized List<ImportErrorResult> getImportErrorResults() {
		return _importErrorResults;
	}

	public synchronized void setImportErrorResults(List<ImportErrorResult> importErrorResults) {
		this._importErrorResults = importErrorResults;
	}

	public ImportOperation getImportOperation() {
		return _importOperation;
	}

	public void setImportOperation(ImportOperation importOperation) {
		this._importOperation = importOperation;
	}

	@Override
	public Long getId() {
		return this._id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public boolean hasGeneralException() {
		return _hasGeneralException;
	}

	public void setHasGeneralException(boolean hasGeneralException) {
		_hasGeneralException = hasGeneralException;
	}

	/**
	 * Read, increment and write all happen under the record's lock, so each concurrent call counts
	 * once; for example, created 3 becomes 4 and the total rises by one.
	 */
	public synchronized void addNewCreatedRecord() {
		setCreatedRecords(getCreatedRecords() + 1);
		recalculateTotals();
	}

	public synchronized void addUpdatedRecord() {
		setUpdatedRecords(getUpdatedRecords() + 1);
		recalculateTotals();
	}

	public synchronized void addUnchangedRecord() {
		setUnchangedRecords(getUnchangedRecords() + 1);
		recalculateTotals();
	}

	/**
	 * Adds quantityToAdd as given, with no range check: zero leaves the counts unchanged and a
	 * negative number lowers them.
	 */
	public synchronized void addUnchangedRecords(int quantityToAdd) {
		setUnchangedRecords(getUnchangedRecords() + quantityToAdd);
		recalculateTotals();
	}

	public synchronized void addValidatedButNotCreatedRecord() {
		setValidatedNotCreated(getValidatedNotCreated() + 1);
		recalculateTotals();
	}

	/**
	 * Example: created 3, rejected 1, updated 2, unchanged 0 and validated-not-created 1 give a
	 * total of 7.
	 */
	public synchronized void recalculateTotals() {
		setTotalRecords(getCreatedRecords() + getRejectedRecords() + getUpdatedRecords() + getUnchangedRecords() + getValidatedNotCreated());
	}

	/**
	 * Counts one rejected row per call, however many results are passed: addError(a, b) appends
	 * two results but raises rejected by one, and a call with no results still raises it.
	 */
	public synchronized void addError(ImportErrorResult... errorResults) {
		List<ImportErrorResult> results = Arrays.asList(errorResults);
		this.getImportErrorResults().addAll(results);
		this.setRejectedRecords(getRejectedRecords() + 1);
		recalculateTotals();
	}

	/**
	 * Adds another error for a row that is already counted as rejected, so the counters stay as
	 * they are.
	 */
	public synchronized void updateError(ImportErrorResult errorResult) {
		this.getImportErrorResults().add(errorResult);
	}
}
