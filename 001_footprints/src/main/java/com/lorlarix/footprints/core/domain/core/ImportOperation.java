package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.importing.ImportCsvResourceType;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Defines a Domain Object which represent the generic import operation
 *
 */
public abstract class ImportOperation extends ConfigurableEntity implements ScheduledTask {

	private static final long serialVersionUID = -881399038863803763L;

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-']+(\\.[_A-Za-z0-9-']+)*@[A-Za-z0-9-']+(\\.[A-Za-z0-9-']+)*(\\.[A-Za-z']{2,})$";

	private static final String STRING_SEPARATOR = ";";

	public static final String FIND_IMPORT_OPERATIONS_TO_VALIDATE = "ImportOperation.findImportOperationsToValidate";

	public static final String FIND_ALL = "ImportOperation.findAll";

	public static final String WARNING_ICON = "WARNING";

	public static final String COMPLETED_ICON = "COMPLETED";

	public static final String WAITING_ICON = "WAITING";

	private Long _id;

	private Definition _importRecordAddressBook;

	private Definition _externalSourceDefinition;

	private volatile DateTime _scheduleDate;

	private DateTime _lastScheduledDate;

	private Long _createdBy;

	private DateTime _creationDate;

	private ImportStatus _importStatus;

	private List<ImportExecutionRecord> _importExecutionRecords;

	private Definition _externalMappingDefinition;
	
	private String _errorCode;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public Definition getImportRecordAddressBook() {
		return _importRecordAddressBook;
	}

	public void setImportRecordAddressBook(Definition importRecordAddressBook) {
		this._importRecordAddressBook = importRecordAddressBook;
	}

	public ImportSource getImportSource() {
		final String result = getRequiredValue("importSource", String.class);
		return EnumTranslationHelper.getEnumById(result, ImportSource.class);
	}

	public void setImportSource(ImportSource importSource) {
		// importSource must not be null. Its id is stored and read back through
		// EnumTranslationHelper.
		updateValue("importSource", importSource.getId());
	}

	/**
	 * Null returns false without reading the stored source.
	 */
	public boolean isFromSource(ImportSource importSource) {
		if (importSource == null) {
			return false;
		} else {
			return importSource.equals(getImportSource());
		}
	}

	public Definition getExternalSourceDefinition() {
		return _externalSourceDefinition;
	}

	public void setExternalSourceDefinition(Definition externalSourceDefinition) {
		this._externalSourceDefinition = externalSourceDefinition;
	}

	public DateTime getScheduleDate() {
		return _scheduleDate;
	}

	public void setScheduleDate(DateTime scheduleDate) {
		this._scheduleDate = scheduleDate;
	}

	public DateTime getLastScheduledDate() {
		return _lastScheduledDate;
	}

	public void setLastScheduledDate(DateTime lastScheduledDate) {
		this._lastScheduledDate = lastScheduledDate;
	}

	@Override
	public Long getCreatedBy() {
		return _createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this._createdBy = createdBy;
	}

	@Override
	public DateTime getCreationDate() {
		return _creationDate;
	}

	public void setCreationDate(DateTime creationDate) {
		this._creationDate = creationDate;
	}

	public String getCsvFilePath() {
		return getValue("importFileUri", String.class);
	}

	public void setCsvFilePath(String csvFilePath) {
		updateValue("importFileUri", csvFilePath);
	}

	public ImportStatus getImportStatus() {
		return _importStatus;
	}

	public void setImportStatus(ImportStatus importStatus) {
		this._importStatus = importStatus;
	}

	public List<ImportExecutionRecord> getImportExecutionRecords() {
		return _importExecutionRecords;
	}

	public void setImportExecutionRecords(List<ImportExecutionRecord> importExecutionRecords) {
		this._importExecutionRecords = importExecutionRecords;
	}

	/**
	 * Stored as the enum constant name by the setter and read back as the enum type. The value is
	 * required.
	 */
	public ImportScheduleType getImportScheduleType() {
		return getRequiredValue("importScheduleType", ImportScheduleType.class);
	}

	public void setImportScheduleType(ImportScheduleType importScheduleType) {
		updateValue("importScheduleType", importScheduleType.name());
	}

	public Definition getExternalMappingDefinition() {
		return _externalMappingDefinition;
	}

	public void setExternalMappingDefinition(Definition externalMappingDefinition) {
		this._externalMappingDefinition = externalMappingDefinition;
	}

	/**
	 * Always null here, so compareTo takes its null-name path for these operations.
	 */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public abstract ScheduledTaskType getTypeName();

	/**
	 * The scheduler's next and previous run times come from the schedule date and the last
	 * scheduled date.
	 */
	@Override
	public DateTime getNextRunTime() {
		return getScheduleDate();
	}

	@Override
	public DateTime getPreviousRunTime() {
		return getLastScheduledDate();
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Getter and setter share the key "isCsvHeaderDisabled" and pass the value through unchanged.
	 */
	public Boolean getIsCsvHeaderPresent() {
		return getValue("isCsvHeaderDisabled", Boolean.class);
	}

	public void setIsCsvHeaderPresent(Boolean isCsvHeaderPresent) {
		updateValue("isCsvHeaderDisabled", isCsvHeaderPresent);
	}

	public String getCsvEncoding() {
		return getValue("importCsvEncoding", String.class);
	}

	public void setCsvEncoding(String csvEncoding) {
		updateValue("importCsvEncoding", csvEncoding);
	}

	public Boolean isRecurrent() {
		return getValue("isRecurrent", Boolean.class);
	}

	public void setIsRecurrent(Boolean isRecurrent) {
		updateValue("isRecurrent", isRecurrent);
	}

	public abstract boolean shouldKeepBackupTableInStagingArea();

	/**
	 * This method defines if we are able to do an SQL inner join to fetch the
	 * staging table content and the DB's table, or do we need to use JAVA logic
	 * 
	 * @return true if the join can be done in SQL, false if it needs to be done in JAVA.
	 */
	public abstract boolean doesSupportJoinForFetchingStagingTable();

	@Override
	public String getRestUrl() {
		return getTypeName().getRestUrl();
	}

	@Override
	public Boolean getIsRecurring() {
		return isRecurrent();
	}

	/**
	 * Task id and owner id are both the entity id.
	 */
	@Override
	public Long getTaskId() {
		return getId();
	}

	public String getErrorCode() {
		return _errorCode;
	}

	public void setErrorCode(String errorCode) {
		this._errorCode = errorCode;
	}

	/**
	 * This method defines the extra columns from source that the flow might use,
	 * the result map consists of a pair where the key is the name of the context
	 * association to be used (if existent) and if it non existent, the value is
	 * used because it is a unique keyword
	 * 
	 * @return a map containing the extra columns from source to be read from the
	 *         source and how they need to be called in the flow
	 */
	public abstract Map<String, String> getExtraColumnsFromSourceByKeyword();

	/**
	 * Returns null when unset. valueOf throws IllegalArgumentException if the stored name matches
	 * no constant.
	 */
	public ImportCsvResourceType getCsvResourceType() {
		final String result = getValue("csvResourceType", String.class);
		if (result != null) {
			return ImportCsvResourceType.valueOf(result);
		} else {
			return null;
		}
	}

	/**
	 * Null leaves the previously stored value in place, so this setter cannot clear it.
	 */
	public void setCsvResourceType(ImportCsvResourceType csvResourceType) {
		if (csvResourceType != null) {
			updateValue("csvResourceType", csvResourceType.name());
		}
	}

	@Override
	public ConfigurationOwnerType getOwnerType() {
		return ConfigurationOwnerType.IMPORTS;
	}

	@Override
	public ScheduledTaskType getSource() {
		return getTypeName();
	}

	@Override
	public String getStatus() {
		return EnumTranslationHelper.getTranslatedName(getImportStatus());
	}

	/**
	 * An unset counter reads as 0.
	 */
	public int getNextExecutionCounter() {
		final Integer executionCounter = getValue("executionCounter", Integer.class);
		if (executionCounter == null) {
			return 0;
		} else {
			return executionCounter;
		}
	}

	/**
	 * True with an unset or zero counter stores 1; true with n > 0 stores n + 1. False
	 * subtracts one, e.g. 2 becomes 1 and 0 becomes -1. Passing false requires a counter to be
	 * stored already.
	 */
	public void setDoNextExecution(boolean doNextExecution) {
		Integer executionCounter = getValue("executionCounter", Integer.class);
		if (doNextExecution) {
			if (executionCounter == null || executionCounter == 0) {
				executionCounter = 1;
			} else {
				executionCounter++;
			}
		} else {
			executionCounter--;
		}
		updateValue("executionCounter", executionCounter);
	}

	/**
	 * The import status must be set, since switching on null throws. Pending states show waiting,
	 * CREATED_AND_VERIFIED and COMPLETED show completed, error states show a warning, and any
	 * other status gives an empty string.
	 */
	@Override
	public String getIconStatus() {
		String icon;
		switch (getImportStatus()) {
		case CREATED:
			icon = WAITING_ICON;
			break;
		case READY_FOR_VALIDATION:
			icon = WAITING_ICON;
			break;
		case VALIDATING:
			icon = WAITING_ICON;
			break;
		case CREATED_AND_VERIFIED:
			icon = COMPLETED_ICON;
			break;
		case FILE_VALIDATION_ERRORS:
			icon = WARNING_ICON;
			break;
		case READY_FOR_IMPORT:
			icon = WAITING_ICON;
			break;
		case IN_PROGRESS:
			icon = WAITING_ICON;
			break;
		case COMPLETED:
			icon = COMPLETED_ICON;
			break;
		case COMPLETED_WITH_ERRORS:
			icon = WARNING_ICON;
			break;
		default:
			icon = "";
			break;
		}
		return icon;
	}

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_IMPORTING;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Long getOwnerId() {
		return getId();
	}

	/**
	 * Names present on both sides compare alphabetically. Two null names compare equal. Otherwise
	 * a null name on this side returns 1, so this entry sorts after the other.
	 */
	@Override
	public int compareTo(ScheduledTask o) {
		if (getName() != null && o.getName() != null) {
			return getName().compareTo(o.getName());
		} else {
			if (getName() == null) {
				return o.getName() == null ? 0 : 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Null or empty input returns false before the pattern is compiled, and the pattern is
	 * compiled again on every call.
	 */
	public static boolean validateEmailAddress(String email) {
		if (StringUtils.isEmpty(email)) {
			return false;
		}
		final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		final Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * For example, id 42 gives "Imports_42_cache", and a null id gives "Imports_null_cache".
	 */
	public String getCacheName() {
		return "Imports_" + this.getId() + "_cache";
	}
}
