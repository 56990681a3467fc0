/*
 * Stores one import error: the offending row text, the message, the line number, a parameters
 * string and the owning ImportExecutionRecord.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

public class ImportErrorResult implements DomainObject {

	/**
	 * Upper bound on the stored parameters length, enforced by setParameters.
	 */
	private static final int PARAMETERS_STRING_MAX_LENGTH = 255;

	private static final long serialVersionUID = 146514289305592023L;

	public static final String FIND_BY_IMPORT_EXECUTION_RECORD_ID = "ImportErrorResult.findByImportExecutionRecordId";

	public static final String COUNT_ALL_ERRORS = "ImportErrorResult.countErrorsByImportExecutionId";

	private Long _id;

	private String _row;

	private String _errorMessage;

	private int _lineNumber;

	private ImportExecutionRecord _importExecutionRecord;

	private String _parameters;

	/**
	 * Stores parameters as given, without the length cap that setParameters applies.
	 */
	public ImportErrorResult(String row, String errorMessage, int lineNumber, String parameters) {
		this._row = row;
		this._errorMessage = errorMessage;
		this._lineNumber = lineNumber;
		this._parameters = parameters;
	}

	public ImportErrorResult() {
		super();
	}

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public String getRow() {
		return _row;
	}

	public void setRow(String row) {
		_row = row;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public int getLineNumber() {
		return _lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		_lineNumber = lineNumber;
	}

	public ImportExecutionRecord getImportExecutionRecord() {
		return _importExecutionRecord;
	}

	public void setImportExecutionRecord(ImportExecutionRecord importExecutionRecord) {
		_importExecutionRecord = importExecutionRecord;
	}

	public String getParameters() {
		return _parameters;
	}

	public void setParameters(String parameters) {
		// A null argument leaves the current value unchanged rather than clearing it.
		if (parameters != null) {
			// Longer strings are cut to their first 255 characters, so a 300-character string
			// keeps characters 0 to 254.
			if (parameters.length() > PARAMETERS_STRING_MAX_LENGTH) {
				_parameters = parameters.substring(0, PARAMETERS_STRING_MAX_LENGTH);
			} else {
				_parameters = parameters;
			}
		}
	}

}
